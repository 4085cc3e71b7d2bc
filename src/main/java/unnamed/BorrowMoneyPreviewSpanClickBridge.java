package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.BorrowMoneyPreviewActivity;

/**
 * AspectJ closure that runs the original click body of BorrowMoneyPreviewActivity.MyClickableSpan.
 */
public class BorrowMoneyPreviewSpanClickBridge extends AroundClosure {

    public BorrowMoneyPreviewSpanClickBridge(Object[] args) {
        super(args);
    }

    /**
     * For the clickable span rather than an activity: state[0] must be the span itself, followed
     * by the View and JoinPoint.
     */
    @Override
    public Object invoke(Object[] args) {
        BorrowMoneyPreviewActivity.MyClickableSpan span = (BorrowMoneyPreviewActivity.MyClickableSpan) this.state[0];
        BorrowMoneyPreviewActivity.MyClickableSpan.onClick_aroundBody0(span, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
