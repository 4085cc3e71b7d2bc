package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.LoanRecordDetailActivity;

/**
 * AspectJ closure that runs the original click body of LoanRecordDetailActivity.
 */
public class LoanRecordDetailClickBridge extends AroundClosure {

    public LoanRecordDetailClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Ignores args; state[0] must be the activity, then the clicked View and JoinPoint, or a cast
     * throws.
     */
    @Override
    public Object invoke(Object[] args) {
        LoanRecordDetailActivity activity = (LoanRecordDetailActivity) this.state[0];
        LoanRecordDetailActivity.handleClick(activity, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
