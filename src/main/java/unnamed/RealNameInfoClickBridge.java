package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.RealNameInfoActivity;

/**
 * AspectJ closure that runs the original click body of RealNameInfoActivity.
 */
public class RealNameInfoClickBridge extends AroundClosure {

    public RealNameInfoClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Ignores args; the casts require state to hold activity, clicked View and JoinPoint in that
     * order.
     */
    @Override
    public Object invoke(Object[] args) {
        RealNameInfoActivity activity = (RealNameInfoActivity) this.state[0];
        RealNameInfoActivity.handleViewClick(activity, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
