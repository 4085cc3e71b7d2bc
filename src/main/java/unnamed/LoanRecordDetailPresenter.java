/*
 * Fetches one loan order's details by user id and flow number, and posts the LoanInfo or the
 * RxException under the loan-detail keys.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.LoanInfo;
import com.garlevel.loan.network.retrofit.exception.RxException;

public class LoanRecordDetailPresenter extends BasePresenter {
    CreditService.CreditApi creditModule = new CreditModule();

    @Override
    public void doInitProcess() {

    }

    /**
     * Both ids go to the module unchanged; init is empty, so the view must call this method
     * itself.
     */
    public void queryLoanDetail(String userId, String flowNo){
        creditModule.queryLoanOrderByOrderId(userId, flowNo, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyLoanDetailError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyLoanDetail((LoanInfo) arg);
            }

            public void notifyLoanDetail(LoanInfo result){
                postEvent(result, "action_get_loan_detail_result");
            }

            public void notifyLoanDetailError(RxException ex){
                postEvent(ex, "action_get_loan_detail_error");
            }
        });
    }
}
