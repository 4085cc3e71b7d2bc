package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.CreditLineApplyActivity$2;

/**
 * AspectJ closure that runs the original click body of CreditLineApplyActivity$2.
 */
public class CreditLineApplyTwoClickBridge extends AroundClosure {

    public CreditLineApplyTwoClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Ignores args; state[0] must be the CreditLineApplyActivity$2 listener, then the clicked View
     * and JoinPoint, else casts throw.
     */
    @Override
    public Object invoke(Object[] args) {
        CreditLineApplyActivity$2 listener = (CreditLineApplyActivity$2) this.state[0];
        CreditLineApplyActivity$2.onProfileAddedClicked(listener, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
