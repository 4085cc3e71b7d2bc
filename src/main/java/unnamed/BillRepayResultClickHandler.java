package unnamed;

import android.view.View;

import com.garlevel.loan.bill.v.activity.BillRepayResultActivity;

import unnamed.JoinPoint;
import unnamed.AroundClosure;

public class BillRepayResultClickHandler extends AroundClosure{
    public BillRepayResultClickHandler(Object[] args){super(args);}
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        BillRepayResultActivity.handleResultClick((BillRepayResultActivity)state[0], (View) state[1], (JoinPoint)state[2]);
        return null;
    }
}
