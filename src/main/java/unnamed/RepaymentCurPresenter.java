/*
 * Fetches the current-period bill items of a loan order and requests its settlement, each on
 * demand, because init is empty. Both go through one BillModule with anonymous observers that cast
 * the model, post it with postEvent under an action key, and post RxException errors under a
 * separate key.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.bill.m.BillModule;
import com.garlevel.loan.bill.net.response.CurPeriods;
import com.garlevel.loan.bill.net.response.RepaymentSettleRsp;
import com.garlevel.loan.network.retrofit.exception.RxException;

public class RepaymentCurPresenter extends BasePresenter {

    private BillContract.IBillModule module = new BillModule();

    @Override
    public void doInitProcess() {
    }

    public void getCurrentRepayment(String applyNo) {
        // The module's model must be a CurPeriods; its curPeriods field, not the whole response,
        // becomes the event payload.
        module.repaymentCurr(applyNo, new IContract.IModule.IModelObserver() {
            @Override
            public void onNotify(Object model) {
                postCurPeriods((CurPeriods) model);
            }

            @Override
            public void onError(Throwable e) {
                postError((RxException) e);
            }

            /**
             * 当期账单项
             */
            public void postCurPeriods(CurPeriods cur) {
                // A null model passes the cast above but throws NullPointerException here when the
                // field is read.
                postEvent(cur.curPeriods, "action_repayment_cur_result");
            }

            public void postError(RxException error) {
                postEvent(error, "action_repayment_cur_error");
            }
        });
    }

    /**
     * Posts the same settle result and error keys as the other presenters that settle a repayment.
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
