/*
 * Loads the user's bound bank cards as soon as the presenter initializes, turns them into a
 * selectable list that ends with an "add bank card" entry, and also asks for settlement or a
 * repayment application for a loan order. Each request goes through the shared BillModule with an
 * anonymous observer. On success the observer casts the model to the type the request returns and
 * posts it with postEvent under a string action key. On error it casts the Throwable to
 * RxException and posts it under a separate error key. Listeners tell results apart only by these
 * keys.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.bill.m.BillModule;
import com.garlevel.loan.bill.net.response.BankCardSelectInfo;
import com.garlevel.loan.bill.net.response.BindBankCardInfo;
import com.garlevel.loan.bill.net.response.RepaymentSettleRsp;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.ArrayList;
import java.util.List;

public class BindCardPresenter extends BasePresenter {

    /**
     * Every request in this presenter goes through this one module instance.
     */
    BillContract.IBillModule module = new BillModule();

    @Override
    public void doInitProcess() {
        // Starting the card query here means the card list event is posted after init without the
        // view having to ask for it.
        loadBindCards();
    }

    private void loadBindCards() {
        module.loanOutBindCardQuery(new IContract.IModule.IModelObserver() {
            @Override
            public void onNotify(Object model) {
                // The cast assumes the module delivers a List of BindBankCardInfo; any other model
                // type throws ClassCastException inside the callback.
                postBindCards((List<BindBankCardInfo>) model);
            }

            @Override
            public void onError(Throwable e) {
                // An error that is not an RxException makes this cast throw instead of posting the
                // error event.
                postError((RxException) e);
            }

            public void postBindCards(List<BindBankCardInfo> bindBankCardList){
                List<BankCardSelectInfo> selectCardInfoList = buildCardSelectList(bindBankCardList);
                postEvent(selectCardInfoList, "action_get_bind_card_result");
            }

            public void postError(RxException ex){
                postEvent(ex, "action_get_bind_card_error");
            }
        });
    }

    /**
     * Ids are 1-based list positions and the "add bank card" entry is always last and never
     * checked; for example two cards give ids 1 and 2 and the add entry id 3, while a null or
     * empty list gives just the add entry with id 1.
     */
    private List<BankCardSelectInfo> buildCardSelectList(List<BindBankCardInfo> bindBankCardList) {
        List<BankCardSelectInfo> selectInfoList = new ArrayList<>();
        BankCardSelectInfo addCardSelectInfo = new BankCardSelectInfo();
        addCardSelectInfo.added = true;
        addCardSelectInfo.checked = false;
        addCardSelectInfo.bankName = "添加银行卡";
        if(bindBankCardList !=null&&bindBankCardList.size()>0){
            addCardSelectInfo.id = bindBankCardList.size()+1;
            boolean isFirstChecked = false;

            for (int i = 0; i < bindBankCardList.size(); i++) {
                BindBankCardInfo ori = bindBankCardList.get(i);
                BankCardSelectInfo selectInfo = new BankCardSelectInfo();
                selectInfo.id = i + 1;

                // Only the first supported card is pre-checked; for cards [unsupported, supported,
                // supported] checked comes out false, true, false, and if no card is supported
                // nothing is checked.
                if(ori.support){
                    if(isFirstChecked){
                        selectInfo.checked = false;
                    }else{
                        selectInfo.checked = true;
                        isFirstChecked = true;
                    }
                }else{
                    selectInfo.checked = false;
                }
                // The label is the bank name plus the last four digits, so a card number ending in
                // 1234 shows as "name (1234)"; a number shorter than four characters makes
                // substring throw StringIndexOutOfBoundsException, and a null number throws
                // NullPointerException.
                int length = ori.cardNo.length();
                selectInfo.bankName = ori.bankName + " (" + ori.cardNo.substring(length - 4, length) + ")";
                selectInfo.bankCardNum = ori.cardNo;
                selectInfo.icon = ori.icon;
                selectInfo.signNo = ori.signNo;
                selectInfo.support = ori.support;

                selectInfoList.add(selectInfo);
            }

            // Appended after the loop so the add entry follows every card.
            selectInfoList.add(addCardSelectInfo);
        }else{// 银行卡列表为空
            addCardSelectInfo.id =1;
            selectInfoList.add(addCardSelectInfo);
        }

        return selectInfoList;
    }

    /**
     * Posts the RepaymentSettleRsp under "action_repayment_settle_result", or the error under its
     * own key; the same keys are used by the other presenters that settle.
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

    /**
     * The card number and sign number come from a selected card entry; on success the module's
     * String result is posted under "action_repayment_apply_result".
     */
    public void applyRepayment(String applyNo, String cardNo, String signNo) {
        module.repaymentApply(applyNo, cardNo, signNo, new IContract.IModule.IModelObserver() {
            @Override
            public void onNotify(Object model) {
                postApplyResult((String) model);
            }

            @Override
            public void onError(Throwable e) {
                postError((RxException) e);
            }

            public void postApplyResult(String applyNo) {
                postEvent(applyNo, "action_repayment_apply_result");
            }

            public void postError(RxException error) {
                postEvent(error, "action_epayment_apply_error");
            }
        });
    }
}
