/*
 * Fetches the details of one loan order and asks for its settlement, each only when the view calls
 * in, since init does nothing. Both methods pass the order number to the BillModule with an
 * anonymous observer. The observer casts the success model to LoanInfo or RepaymentSettleRsp and
 * posts it with postEvent under an action key. Errors are cast to RxException and posted under a
 * matching error key.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.bill.m.BillModule;
import com.garlevel.loan.bill.net.response.LoanInfo;
import com.garlevel.loan.bill.net.response.RepaymentSettleRsp;
import com.garlevel.loan.network.retrofit.exception.RxException;

public class LoanDetailPresenter extends BasePresenter {

    BillContract.IBillModule module = new BillModule();

    @Override
    public void doInitProcess() {

    }

    /**
     * The result is posted under "action_get_loan_detail_result"; a model that is not a LoanInfo
     * throws ClassCastException in the callback.
     */
    public void getLoanDetail(String applyNo) {
        module.queryLoanOrderByOrderId(applyNo, new IContract.IModule.IModelObserver() {

            @Override
            public void onNotify(Object model) {
                postLoanInfo((LoanInfo) model);
            }

            @Override
            public void onError(Throwable e) {
                // Only RxException errors reach the view; any other Throwable fails this cast.
                postError((RxException) e);
            }

            public void postLoanInfo(LoanInfo loanInfo) {
                postEvent(loanInfo, "action_get_loan_detail_result");
            }

            public void postError(RxException error) {
                postEvent(error, "action_get_loan_detail_error");
            }
        });
    }

    /**
     * Uses the same settle result and error keys as the other settling presenters, so a listener
     * on those keys reacts alike whichever presenter posted.
     */
    public void settleRepayment(String applyNo) {
        module.repaymentSettle(applyNo, new IContract.IModule.IModelObserver() {
            @Override
            public void onNotify(Object model) {
                postSettleResult((RepaymentSettleRsp) model);
            }

            @Override
            public void onError(Throwable e) {
                postError((RxException) e);
            }

            public void postSettleResult(RepaymentSettleRsp settleRetInfo) {
                postEvent(settleRetInfo, "action_repayment_settle_result");
            }

            public void postError(RxException error) {
                postEvent(error, "action_epayment_settle_error");
            }
        });
    }
}
