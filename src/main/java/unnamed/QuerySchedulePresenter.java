/*
 * Queries an application's progress by its id and posts the LoanApplyShcheduleRsp or the
 * RxException under the query-schedule keys.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.LoanApplyShcheduleRsp;
import com.garlevel.loan.network.retrofit.exception.RxException;

public class QuerySchedulePresenter extends BasePresenter {

    private CreditService.CreditApi creditModule = new CreditModule();
    @Override
    public void doInitProcess() {

    }

    /**
     * Nothing is loaded at init; the view calls this with an application id, and each call sends a
     * new request.
     */
    public void querySchedule(String applyId) {
        creditModule.queryApplySchedule(applyId, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyScheduleError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifySchedule((LoanApplyShcheduleRsp) arg);
            }

            public void notifySchedule(LoanApplyShcheduleRsp result){
                postEvent(result, "action_query_schedule_result");
            }

            public void notifyScheduleError(RxException ex){
                postEvent(ex, "action_query_schedule_error");
            }
        });
    }

}
