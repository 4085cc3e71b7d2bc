/*
 * Runs the checks made before a credit application and reports each result as a posted event, not
 * as a return value. Init fires two independent requests: the user's identity-auth state through
 * the credit module, and the contract list for module type "2" through a Retrofit service.
 * checkApply is a third request the view triggers itself. Each request has its own anonymous
 * callback that turns success or failure into a postEvent call with a fixed key, so the view
 * matches results to requests by key alone and replies may arrive in any order.
 */
package unnamed;

import com.garlevel.loan.base.common.model.ContractInfo;
import com.garlevel.loan.base.common.net.ICommonService;
import com.garlevel.loan.base.common.net.Schedulers;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.ApplyCheckRsp;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请贷前检查
 */
public class ApplyCheckPresenter extends BasePresenter{
    /**
     * Every credit-module request in this presenter goes through this one CreditModule instance.
     */
    CreditService.CreditApi creditModule = new CreditModule();
    /**
     * Starts both requests back to back without waiting, so the auth result and the contract list
     * can reach the view in either order.
     */
    @Override
    public void doInitProcess() {
        //获取是否实名信息
        loadUserInfoAuth();
        //查询协议
        queryContracts("2");
    }

    /**
     * The module calls onNotify with a UserInfoAuth or onError with a failure; the two helper
     * methods below are called only from those two callbacks.
     */
    private void loadUserInfoAuth( ){
        creditModule.getUserInfoAuth(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                // The cast requires the module to report failures as RxException; any other
                // Throwable type would throw ClassCastException here.
                notifyUserInfoAuthError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyUserInfoAuth((UserInfoAuth) arg);
            }

            public void notifyUserInfoAuth(UserInfoAuth result){
                // In this presenter a UserInfoAuth is posted under this key, while
                // CreditInfoPresenter and HomePresenter post a CreditInfo under the same key.
                postEvent(result, "action_get_credit_info_auth_result");
            }

            public void notifyUserInfoAuthError(RxException ex){
                postEvent(ex, "action_get_credit_info_auth_error");
            }
        });
    }

    //查询协议
    public void queryContracts(String contractModuleType) {
        // LinkedHashMap keeps the entries in the order they are put, so the request parameters
        // follow that order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("contractModuleType", contractModuleType);
        // The response passes through the two Schedulers transformers in this order,
        // response_data2 and then io_main, before the observer subscribes.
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
                        // Here the raw Throwable goes through RxExceptionHandler.handleException
                        // before it is posted, unlike the module callbacks, which cast the error
                        // directly.
                        postEvent(RxExceptionHandler.handleException(t), "action_query_contract_error");
                    }

                    public void notifyContracts(List<ContractInfo> result) {
                        postEvent(result, "action_query_contract_result");
                    }
                });
    }

    /**
     * Sends the product code to creditApplyCheck and posts an ApplyCheckRsp or an RxException
     * under the apply-check keys.
     */
    public void checkApply(String productCode){
        creditModule.creditApplyCheck(productCode, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyApplyCheckError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyApplyCheck((ApplyCheckRsp) arg);
            }

            public void notifyApplyCheck(ApplyCheckRsp result){
                postEvent(result, "action_apply_check_result");
            }

            public void notifyApplyCheckError(RxException ex){
                postEvent(ex, "action_apply_check_error");
            }
        });
    }
}
