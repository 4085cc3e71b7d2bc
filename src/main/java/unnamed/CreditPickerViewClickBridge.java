package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.view.CreditPickerView;

/**
 * AspectJ closure that runs the original click body of CreditPickerView.
 */
public class CreditPickerViewClickBridge extends AroundClosure {

    public CreditPickerViewClickBridge(Object[] args) {
        super(args);
    }

    @Override
    public Object invoke(Object[] args) {
        CreditPickerView pickerView = (CreditPickerView) this.state[0];
        CreditPickerView.handleClick(pickerView, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
