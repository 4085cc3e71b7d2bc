package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.RealNameInfoActivity;

/**
 * AspectJ closure that runs the original click body of RealNameInfoActivity.ProtocalClickableSpan.
 */
public class RealNameProtocolSpanClickBridge extends AroundClosure {

    public RealNameProtocolSpanClickBridge(Object[] args) {
        super(args);
    }

    /**
     * For the protocol span rather than an activity: state[0] must be the span itself, followed by
     * the View and JoinPoint.
     */
    @Override
    public Object invoke(Object[] args) {
        RealNameInfoActivity.ProtocalClickableSpan span = (RealNameInfoActivity.ProtocalClickableSpan) this.state[0];
        RealNameInfoActivity.ProtocalClickableSpan.onClick_aroundBody0(span, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
