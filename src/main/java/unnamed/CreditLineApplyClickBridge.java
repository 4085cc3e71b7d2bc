package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.CreditLineApplyActivity;

/**
 * AspectJ closure that runs the original click body of CreditLineApplyActivity.
 */
public class CreditLineApplyClickBridge extends AroundClosure {

    public CreditLineApplyClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Ignores args; the casts require state to hold the activity, clicked View and JoinPoint, in
     * that order.
     */
    @Override
    public Object invoke(Object[] args) {
        CreditLineApplyActivity activity = (CreditLineApplyActivity) this.state[0];
        CreditLineApplyActivity.onNextButtonClicked(activity, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
