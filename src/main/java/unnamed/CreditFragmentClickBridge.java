package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.widget.CreditFragment;

/**
 * AspectJ closure that runs the original click body of CreditFragment.
 */
public class CreditFragmentClickBridge extends AroundClosure {

    public CreditFragmentClickBridge(Object[] args) {
        super(args);
    }

    @Override
    public Object invoke(Object[] args) {
        CreditFragment fragment = (CreditFragment) this.state[0];
        CreditFragment.handleClick(fragment, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
