package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.RealNameActivity;

/**
 * AspectJ closure that runs the original click body of RealNameActivity.
 */
public class RealNameClickBridge extends AroundClosure {

    public RealNameClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Ignores args; the casts require state to hold activity, clicked View and JoinPoint in that
     * order.
     */
    @Override
    public Object invoke(Object[] args) {
        RealNameActivity activity = (RealNameActivity) this.state[0];
        RealNameActivity.dispatchClick(activity, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
