package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.BorrowMoneyPreviewActivity;

/**
 * AspectJ closure that runs the original click body of BorrowMoneyPreviewActivity.
 */
public class BorrowMoneyPreviewClickBridge extends AroundClosure {

    public BorrowMoneyPreviewClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Ignores args; state[0] must be the preview activity, then the View and JoinPoint, or a cast
     * throws.
     */
    @Override
    public Object invoke(Object[] args) {
        BorrowMoneyPreviewActivity activity = (BorrowMoneyPreviewActivity) this.state[0];
        BorrowMoneyPreviewActivity.handleClick(activity, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
