/*
 * Loads the user's loan orders as soon as init runs and posts them under the same keys
 * HomePresenter uses. The status argument goes to the module unchanged, so the filtering is done
 * there.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.LoanOrder;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

/**
 * 借款订单presenter
 */
public class LoanRecordPresenter extends BasePresenter {
    private CreditService.CreditApi creditModule = new CreditModule();

    @Override
    public void doInitProcess() {
        // Passes an empty status, unlike HomePresenter's "4". Both post under
        // action_get_loan_order_result, so a listener cannot tell from the key which status was
        // requested.
        loadLoanOrders("");
    }

    public void loadLoanOrders(String orderStatus) {
        creditModule.getLoanOrderByUserId(orderStatus, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyLoanOrdersError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyLoanOrders((List<LoanOrder>) arg);
            }

            public void notifyLoanOrders(List<LoanOrder> result) {
                postEvent(result, "action_get_loan_order_result");
            }

            public void notifyLoanOrdersError(RxException ex) {
                postEvent(ex, "action_get_loan_order_error");
            }
        });
    }
}
