package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.view.CreditStateCard;

/**
 * AspectJ closure that runs the original click body of CreditStateCard.
 */
public class CreditStateCardClickBridge extends AroundClosure {

    public CreditStateCardClickBridge(Object[] args) {
        super(args);
    }

    @Override
    public Object invoke(Object[] args) {
        CreditStateCard card = (CreditStateCard) this.state[0];
        CreditStateCard.onGoBorrowClick(card, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
