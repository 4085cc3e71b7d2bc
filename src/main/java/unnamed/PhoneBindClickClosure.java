package unnamed;

import android.view.View;

import com.garlevel.loan.login.v.PhoneBindActivity;

// Runs the original click body woven around by the aspect.
public class PhoneBindClickClosure extends zl {
    public PhoneBindClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object a(Object[] args) {
        Object[] state = this.d;
        PhoneBindActivity.handleClick((PhoneBindActivity) state[0], (View) state[1], (ze) state[2]);
        return null;
    }
}
