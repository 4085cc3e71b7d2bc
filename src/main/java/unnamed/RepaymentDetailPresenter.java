/*
 * Queries the repayment records of one order and posts them as a list, or posts the error, as
 * keyed events. Nothing is loaded at init; the view must call the query method.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.bill.m.BillModule;
import com.garlevel.loan.bill.net.response.RepaymentOrder;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

public class RepaymentDetailPresenter extends BasePresenter {

    private BillContract.IBillModule module = new BillModule();

    @Override public void doInitProcess() {

    }

    /**
     * The success model is cast to a List of RepaymentOrder; an error that is not an RxException
     * fails the cast in onError.
     */
    public void getRepaymentDetails(String orderId) {
        module.queryRepaymentDetails(orderId, new IContract.IModule.IModelObserver() {
            @Override public void onNotify(Object model) {
                postRepaymentDetails((List<RepaymentOrder>) model);
            }

            @Override public void onError(Throwable e) {
                postError((RxException) e);
            }

            public void postRepaymentDetails(List<RepaymentOrder> list) {
                postEvent(list, "action_repayment_detail_result");
            }

            public void postError(RxException error) {
                postEvent(error, "action_repayment_detail_error");
            }
        });
    }
}
