package unnamed;

import android.view.View;

import com.garlevel.loan.login.v.LoginActivity;

// Runs the original click body woven around by the aspect.
public class MyClickableSpanClosure extends zl {
    public MyClickableSpanClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object a(Object[] args) {
        Object[] state = this.d;
        LoginActivity.MyClickableSpan.onClick_aroundBody0((LoginActivity.MyClickableSpan) state[0], (View) state[1], (ze) state[2]);
        return null;
    }
}
