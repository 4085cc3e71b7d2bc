package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.AddBankCardActivity;

public class AddBankCardAction extends zl {
    public AddBankCardAction(Object[] args) {
        super(args);
    }

    @Override
    public Object a(Object[] args) {
        // The array must hold the activity, the clicked view and a ze, in that order. The result
        // is always null.
        Object[] state = this.d;
        AddBankCardActivity.handleClick((AddBankCardActivity) state[0], (View) state[1], (ze) state[2]);
        return null;
    }
}
