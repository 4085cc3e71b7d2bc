package unnamed;

import android.view.View;

import com.garlevel.loan.bill.v.activity.BillRepayPeriodsActivity;

import unnamed.JoinPoint;
import unnamed.AroundClosure;

public class BillRepayPeriodsClickHandler extends AroundClosure{
    public BillRepayPeriodsClickHandler(Object[] args){super(args);}
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        BillRepayPeriodsActivity.handleConfirmClick((BillRepayPeriodsActivity)state[0], (View) state[1], (JoinPoint)state[2]);
        return null;
    }
}
