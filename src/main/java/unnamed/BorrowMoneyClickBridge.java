package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.BorrowMoneyActivity;

/**
 * AspectJ closure that runs the original click body of BorrowMoneyActivity.
 */
public class BorrowMoneyClickBridge extends AroundClosure {

    public BorrowMoneyClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Arguments come only from the captured state array; args is unused and the result is always
     * null.
     */
    @Override
    public Object invoke(Object[] args) {
        BorrowMoneyActivity activity = (BorrowMoneyActivity) this.state[0];
        BorrowMoneyActivity.handleClick(activity, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
