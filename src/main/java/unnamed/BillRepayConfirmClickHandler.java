package unnamed;

import android.view.View;

import com.garlevel.loan.bill.v.activity.BillRepayConfirmActivity;

import unnamed.JoinPoint;
import unnamed.AroundClosure;

public class BillRepayConfirmClickHandler extends AroundClosure{
    public BillRepayConfirmClickHandler(Object[] args){super(args);}
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        BillRepayConfirmActivity.onClickBody((BillRepayConfirmActivity)state[0], (View) state[1], (JoinPoint)state[2]);
        return null;
    }
}
