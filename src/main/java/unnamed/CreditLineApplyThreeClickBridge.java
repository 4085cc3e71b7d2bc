package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.CreditLineApplyActivity$3;

/**
 * AspectJ closure that runs the original click body of CreditLineApplyActivity$3.
 */
public class CreditLineApplyThreeClickBridge extends AroundClosure {

    public CreditLineApplyThreeClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Ignores args; state[0] must be the CreditLineApplyActivity$3 listener, then the clicked View
     * and JoinPoint, else casts throw.
     */
    @Override
    public Object invoke(Object[] args) {
        CreditLineApplyActivity$3 listener = (CreditLineApplyActivity$3) this.state[0];
        CreditLineApplyActivity$3.onProfileAddClicked(listener, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
