package unnamed;

import android.view.View;

import com.garlevel.loan.bill.v.activity.BillDetailActivity;

import unnamed.JoinPoint;
import unnamed.AroundClosure;

public class BillDetailClickHandler extends AroundClosure{
    public BillDetailClickHandler(Object[] args){super(args);}
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        BillDetailActivity.onClickBody((BillDetailActivity)state[0], (View) state[1], (JoinPoint)state[2]);
        return null;
    }
}
