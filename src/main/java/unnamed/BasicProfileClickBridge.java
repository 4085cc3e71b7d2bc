package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.BasicProfileActivity1;

/**
 * AspectJ closure that runs the original click body of BasicProfileActivity1.
 */
public class BasicProfileClickBridge extends AroundClosure {

    public BasicProfileClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Ignores args; the casts require state to hold activity, clicked View and JoinPoint in
     * exactly this order.
     */
    @Override
    public Object invoke(Object[] args) {
        BasicProfileActivity1 activity = (BasicProfileActivity1) this.state[0];
        BasicProfileActivity1.onClickAdvice(activity, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
