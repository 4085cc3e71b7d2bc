package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.CreditLineApplyActivity$1;

/**
 * AspectJ closure that runs the original click body of CreditLineApplyActivity$1.
 */
public class CreditLineApplyOneClickBridge extends AroundClosure {

    public CreditLineApplyOneClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Ignores args; state[0] must be the CreditLineApplyActivity$1 listener, then the clicked View
     * and JoinPoint, else casts throw.
     */
    @Override
    public Object invoke(Object[] args) {
        CreditLineApplyActivity$1 listener = (CreditLineApplyActivity$1) this.state[0];
        CreditLineApplyActivity$1.onBankCardAddClicked(listener, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
