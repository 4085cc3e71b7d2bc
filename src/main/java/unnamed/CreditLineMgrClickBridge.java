package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.CreditLineMgrActivity;

/**
 * AspectJ closure that runs the original click body of CreditLineMgrActivity.
 */
public class CreditLineMgrClickBridge extends AroundClosure {

    public CreditLineMgrClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Arguments come only from the captured state array; args is ignored and null is always
     * returned.
     */
    @Override
    public Object invoke(Object[] args) {
        CreditLineMgrActivity activity = (CreditLineMgrActivity) this.state[0];
        CreditLineMgrActivity.handleApplyNextClick(activity, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
