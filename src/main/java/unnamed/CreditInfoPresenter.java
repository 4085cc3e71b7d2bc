/*
 * Loads the credit data a page needs, each by a separate method that the view calls: credit info,
 * identity-auth state, the last face-check time, an apply check by application id, and a loan-out
 * submit. Init does nothing, so no request runs until the view calls one. Every method passes an
 * anonymous observer to the shared credit module, and that observer posts either the typed result
 * or the RxException under the method's own pair of keys.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.ApplyCheckRsp;
import com.garlevel.loan.credit.net.response.CreditInfo;
import com.garlevel.loan.credit.net.response.LastFaceTimeRsp;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.network.retrofit.exception.RxException;

public class CreditInfoPresenter extends BasePresenter {
    /**
     * One CreditModule instance serves all five requests.
     */
    private CreditService.CreditApi creditModule = new CreditModule();
    @Override
    public void doInitProcess() {

    }

    /**
     * Posts a CreditInfo; the module must report errors as RxException for the cast in onError.
     */
    public void loadCreditInfo(){
        creditModule.getCreditInfo(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyCreditInfoError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyCreditInfo((CreditInfo) arg);
            }

            public void notifyCreditInfo(CreditInfo result){
                // ApplyCheckPresenter posts a UserInfoAuth under this same key, so a listener on
                // it may receive either type, depending on which presenter sent it.
                postEvent(result, "action_get_credit_info_auth_result");
            }

            public void notifyCreditInfoError(RxException ex){
                postEvent(ex, "action_get_credit_info_auth_error");
            }
        });
    }

    /**
     * Same request as in HomePresenter, and it posts under the same user-info-auth keys.
     */
    public void loadUserInfoAuth( ){
        creditModule.getUserInfoAuth(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyUserInfoAuthError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyUserInfoAuth((UserInfoAuth) arg);
            }

            public void notifyUserInfoAuth(UserInfoAuth result){
                postEvent(result, "action_get_user_info_auth_result");
            }

            public void notifyUserInfoAuthError(RxException ex){
                postEvent(ex, "action_get_user_info_auth_error");
            }
        });
    }

    /**
     * Takes no arguments; the success value is cast to String, so the module must deliver a
     * String, or onNotify throws ClassCastException.
     */
    public void submitLoanOut( ){
        creditModule.loanOutSubmit(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyLoanOutSubmitError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyLoanOutSubmit((String) arg);
            }

            public void notifyLoanOutSubmit(String result){
                postEvent(result, "action_loan_out_submit_result");
            }

            public void notifyLoanOutSubmitError(RxException ex){
                postEvent(ex, "action_loan_out_submit_error");
            }
        });
    }

    /**
     * Calls the same module method as ApplyCheckPresenter.checkApply, but posts under the
     * credit_apply_check keys, so the two screens' listeners do not collide.
     */
    public void checkCreditApply(String applyId) {
        creditModule.creditApplyCheck(applyId, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyApplyCheckError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyApplyCheck((ApplyCheckRsp) arg);
            }

            public void notifyApplyCheck(ApplyCheckRsp result){
                postEvent(result, "action_credit_apply_check_result");
            }

            public void notifyApplyCheckError(RxException ex){
                postEvent(ex, "action_credit_apply_check_error");
            }
        });
    }

    /**
     * Posts under the same keys as LoanApplyPresenter.getLastFaceTime.
     */
    public void loadLastFaceTime() {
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
}
