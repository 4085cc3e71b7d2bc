/*
 * Backs the loan-application screen with four separate requests: a repayment-plan calculation, the
 * loan-out application, the contract list for the given application values, and the last
 * face-check time. Init does nothing, so each request starts only when the view calls it. Module
 * requests report through anonymous IModelObserver callbacks. The contract query calls
 * ICommonService directly through Retrofit and turns its errors with RxExceptionHandler. Every
 * outcome is posted under a fixed key.
 */
package unnamed;

import com.garlevel.loan.base.common.model.ContractInfo;
import com.garlevel.loan.base.common.net.ICommonService;
import com.garlevel.loan.base.common.net.Schedulers;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.LastFaceTimeRsp;
import com.garlevel.loan.credit.net.response.LoanOutApplyRsp;
import com.garlevel.loan.credit.net.response.RepaymentPlan;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请借款模块presenter
 */
public class LoanApplyPresenter extends BasePresenter {
    /**
     * One CreditModule instance handles the plan, apply and face-time requests.
     */
    CreditService.CreditApi creditModule = new CreditModule();

    @Override
    public void doInitProcess() {

    }

    /**
     * The loan period is an int here, while loanOutApply and queryContracts take it as a String;
     * callers convert it as needed.
     */
    public void calcRepaymentPlan(String loanAmount, int loanPeriod, String loanUsage) {
        creditModule.calcRepaymentPlan(loanAmount, loanPeriod, loanUsage, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyPlanError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                // The cast to List<RepaymentPlan> is not checked at run time; a mismatch shows up
                // only when elements are read.
                notifyPlan((List<RepaymentPlan>) arg);
            }

            public void notifyPlan(List<RepaymentPlan> result) {
                postEvent(result, "action_calc_repayment_plan_result");
            }

            public void notifyPlanError(RxException ex) {
                postEvent(ex, "action_calc_repayment_plan_error");
            }
        });
    }

    /**
     * The same six application values also feed queryContracts, so the contracts shown can match
     * what is submitted here.
     */
    public void loanOutApply(String contractModuleType, String bankName, String bankCardNo, String loanAmount, String loanPeriod, String loanUsage) {
        creditModule.loanOutApply(contractModuleType, bankName, bankCardNo, loanAmount, loanPeriod, loanUsage, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyApplyError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyApply((LoanOutApplyRsp) arg);
            }

            public void notifyApply(LoanOutApplyRsp result) {
                postEvent(result, "action_loan_out_apply_result");
            }

            public void notifyApplyError(RxException ex) {
                postEvent(ex, "action_loan_out_apply_error");
            }
        });
    }

    /**
     * The six values are put in the order the arguments come in, and the LinkedHashMap keeps that
     * order for the request.
     */
    public void queryContracts(String contractModuleType, String bankName, String bankCardNo, String loanAmount, String loanPeriod, String loanUsage) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("contractModuleType", contractModuleType);
        params.put("bankName", bankName);
        params.put("bankCardNo", bankCardNo);
        params.put("loanAmount", loanAmount);
        params.put("loanPeriod", loanPeriod);
        params.put("loanUsage", loanUsage);
        // Unlike the other calls, this one goes through the common service, with the
        // response_data2 and then io_main transformers applied before subscribing.
        RetrofitManager.getInstance().createService(ICommonService.class)
                .queryContractList(params)
                .compose(Schedulers.response_data2())
                .compose(Schedulers.io_main())
                .subscribe(new RxObserver() {
                    @Override
                    public void onHandleSuccess(Object t) {
                        notifyContracts((List<ContractInfo>) t);
                    }

                    @Override
                    protected void onHandleError(Throwable t) {
                        // Any Throwable is turned through RxExceptionHandler first, so no cast can
                        // fail on this error path.
                        postEvent(RxExceptionHandler.handleException(t), "action_query_contract_error");
                    }

                    public void notifyContracts(List<ContractInfo> result) {
                        postEvent(result, "action_query_contract_result");
                    }
                });
    }

    /**
     * Posts under the same last_face_time keys as CreditInfoPresenter.loadLastFaceTime.
     */
    public void getLastFaceTime() {
        creditModule.getLastFaceTime(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyLastFaceTimeError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyLastFaceTime((LastFaceTimeRsp) arg);
            }

            public void notifyLastFaceTime(LastFaceTimeRsp result) {
                postEvent(result, "action_last_face_time_result");
            }

            public void notifyLastFaceTimeError(RxException ex) {
                postEvent(ex, "action_last_face_time_error");
            }
        });
    }

    /**
     * Only delegates to the base class; nothing extra is released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
