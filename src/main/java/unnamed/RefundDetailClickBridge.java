package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.RefundDetailActivity;

/**
 * AspectJ closure that runs the original click body of RefundDetailActivity.
 */
public class RefundDetailClickBridge extends AroundClosure {

    public RefundDetailClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Ignores args; the casts require state to hold activity, clicked View and JoinPoint in that
     * order.
     */
    @Override
    public Object invoke(Object[] args) {
        RefundDetailActivity activity = (RefundDetailActivity) this.state[0];
        RefundDetailActivity.handleViewClick(activity, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
