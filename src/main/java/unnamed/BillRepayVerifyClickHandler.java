package unnamed;

import android.view.View;

import com.garlevel.loan.bill.v.activity.BillRepayVerifyActivity;

import unnamed.JoinPoint;
import unnamed.AroundClosure;

public class BillRepayVerifyClickHandler extends AroundClosure{
    public BillRepayVerifyClickHandler(Object[] args){super(args);}
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        BillRepayVerifyActivity.MyClickableSpan.onClick_aroundBody0((BillRepayVerifyActivity.MyClickableSpan)state[0], (View) state[1], (JoinPoint)state[2]);
        return null;
    }
}
