package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.RealNameConfirmActivity;

/**
 * AspectJ closure that runs the original click body of RealNameConfirmActivity.
 */
public class RealNameConfirmClickBridge extends AroundClosure {

    public RealNameConfirmClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Arguments come only from the captured state array; args is ignored and null is always
     * returned here.
     */
    @Override
    public Object invoke(Object[] args) {
        RealNameConfirmActivity activity = (RealNameConfirmActivity) this.state[0];
        RealNameConfirmActivity.dispatchClick(activity, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
