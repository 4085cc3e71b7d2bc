package unnamed;

import android.view.View;

import com.garlevel.loan.login.v.LoginActivity;

// Runs the original click body woven around by the aspect.
public class LoginClickClosure extends zl {
    public LoginClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object a(Object[] args) {
        Object[] state = this.d;
        LoginActivity.handleClick((LoginActivity) state[0], (View) state[1], (ze) state[2]);
        return null;
    }
}
