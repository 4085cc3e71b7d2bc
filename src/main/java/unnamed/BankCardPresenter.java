/*
 * Drives the bank-card screens: each public method sends one request and passes its outcome to
 * postEvent with a result or error action name. Card BIN lookup, card application and card binding
 * go through the CreditApi held in api, while contract lists are fetched through a
 * Retrofit-created ICommonService. Init loads contracts of module type "1". The methods share no
 * state beyond api, so they can be called in any order and each reply is reported separately.
 */
package unnamed;

import com.garlevel.loan.base.common.model.ContractInfo;
import com.garlevel.loan.base.common.net.ICommonService;
import com.garlevel.loan.base.common.net.Schedulers;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.BankCardApplyInfo;
import com.garlevel.loan.credit.net.response.BankCardInfo;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BankCardPresenter extends BasePresenter {

    /**
     * Set once in the constructor to a CreditModule; all three card methods go through it.
     */
    private CreditService.CreditApi api;

    public BankCardPresenter() {
        api = new CreditModule();
    }

    @Override
    public void doInitProcess() {
        // Only the contract list is fetched at init; the card requests wait for explicit calls
        // with user input.
        loadContracts("1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void queryCardBin(String cardNo) {
        // The raw anonymous observer receives the module's payload as Object and casts it to
        // BankCardInfo, which is the type queryCardBin declares in CreditApi.
        api.queryCardBin(cardNo, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable e) {
                // The cast relies on the module reporting failures as RxException; any other
                // Throwable here would raise ClassCastException inside the callback.
                postError((RxException) e);
            }

            @Override
            public void onNotify(Object o) {
                postResult((BankCardInfo) o);
            }

            public void postResult(BankCardInfo bankCardInfo) {
                postEvent(bankCardInfo, "action_check_bank_card_result");
            }

            public void postError(RxException e) {
                postEvent(e, "action_check_bank_card_error");
            }
        });
    }

    public void applyBankCard(String cardNo, String mobile, String idCardNo) {
        api.bankCardApply(cardNo, mobile, idCardNo, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable e) {

                postError((RxException) e);
            }

            @Override
            public void onNotify(Object o) {

                postResult((BankCardApplyInfo) o);
            }

            public void postResult(BankCardApplyInfo bankCardApplyInfo) {
                postEvent(bankCardApplyInfo, "action_bank_card_apply_result");
            }

            public void postError(RxException e) {
                postEvent(e, "action_bank_card_apply_error");
            }
        });
    }


    public void bindBankCard(String orderNo, String yibaoCode) {

        api.bindBankCard(orderNo, yibaoCode, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable e) {
                postError((RxException) e);
            }

            @Override
            public void onNotify(Object o) {
                // The success payload is ignored; listeners only receive true under the bind
                // result action.
                postEvent(true, "action_bind_bank_card_result");
            }

            public void postError(RxException e) {
                postEvent(e, "action_bind_bank_card_error");
            }

        });
    }

    public void loadContracts(String contractModuleType) {


        // The request parameters go in as a map with the single contractModuleType key, for
        // example "1" when called from init.
        Map<String, String> para = new LinkedHashMap<>();
        para.put("contractModuleType", contractModuleType);
        // Two compose transformers from Schedulers are chained before subscribing, and the success
        // value is then cast to a List of ContractInfo, so the item they emit must be a List.
        RetrofitManager.getInstance().createService(ICommonService.class)
                .queryContractList(para)
                .compose(Schedulers.response_data2())
                .compose(Schedulers.io_main())
                .subscribe(new RxObserver() {
                    @Override
                    public void onHandleSuccess(Object o) {
                        postResult((List) o);
                    }

                    @Override
                    protected void onHandleError(Throwable e) {
                        // Unlike the CreditApi callbacks, this path receives a plain Throwable and
                        // converts it with RxExceptionHandler.handleException before posting, so
                        // no cast is needed.
                        postEvent(RxExceptionHandler.handleException(e), "action_query_contract_error");
                    }

                    public void postResult(List<ContractInfo> contractInfoList) {
                        postEvent(contractInfoList, "action_query_contract_result");
                    }
                });
    }
}
