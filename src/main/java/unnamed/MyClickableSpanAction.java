package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.AddBankCardActivity;

public class MyClickableSpanAction extends zl {
    public MyClickableSpanAction(Object[] args) {
        super(args);
    }

    @Override
    public Object a(Object[] args) {
        // Expects the span, the clicked view and a ze at indexes 0 to 2. The result is always
        // null.
        Object[] state = this.d;
        AddBankCardActivity.MyClickableSpan.onClick_aroundBody0((AddBankCardActivity.MyClickableSpan) state[0], (View) state[1], (ze) state[2]);
        return null;
    }
}
