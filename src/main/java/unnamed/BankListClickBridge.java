/*
 * Around-advice closure for a bank list click. When the aspect proceeds, run passes the stored
 * activity, clicked view and join point to BankListActivity.handleClickEvent.
 */
package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.BankListActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that runs the original click body of BankListActivity.
 */
public class BankListClickBridge extends AroundClosure {

    public BankListClickBridge(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The state order is fixed as activity, view, join point, and run ignores its own args
        // parameter.
        BankListActivity activity = (BankListActivity) this.state[0];
        BankListActivity.handleClickEvent(activity, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
