/*
 * Queries a user's loan orders and posts the list, or the error, as events keyed by action
 * strings. Initialization fires the query at once through the shared BillModule.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.bill.m.BillModule;
import com.garlevel.loan.bill.net.response.LoanOrder;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

public class LoanOrderPresenter extends BasePresenter{

    BillContract.IBillModule module = new BillModule();

    @Override public void doInitProcess() {
        // Init always queries with the literal user id "5" rather than a value supplied by the
        // caller.
        queryLoanOrders("5");
    }

    /**
     * The success model is cast to a List of LoanOrder and posted as is, with no filtering or
     * reordering.
     */
    public void queryLoanOrders(String userId) {
        module.getLoanOrderByUserId(userId, new IContract.IModule.IModelObserver() {
            @Override public void onNotify(Object model) {
                postLoanOrders((List<LoanOrder>) model);
            }

            @Override public void onError(Throwable e) {
                postError((RxException) e);
            }

            public void postLoanOrders(List<LoanOrder> list) {
                postEvent(list, "action_get_loan_order_result");
            }

            public void postError(RxException error) {
                postEvent(error, "action_get_loan_order_error");
            }
        });
    }
}
