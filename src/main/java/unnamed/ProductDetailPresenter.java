/*
 * Loads the data for a product-detail screen: at init, the user's bound cards and the product
 * detail are requested from the CreditApi, and each reply is saved into the MemoryData instance
 * and then posted under its own action name. Bound cards are not posted as received but converted
 * into selectable rows, with at most one supported card pre-checked and an "add bank card" row
 * appended last. A failure of either request is posted as an error and nothing is stored. The
 * three list fields are cleared on destroy.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.BankCardSelectInfo;
import com.garlevel.loan.credit.net.response.BindBankCardInfo;
import com.garlevel.loan.credit.net.response.PeriodSelectInfo;
import com.garlevel.loan.credit.net.response.ProductDetail;
import com.garlevel.loan.credit.net.response.UseSelectInfo;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailPresenter extends BasePresenter {

    /**
     * Per-instance lists created empty in the constructor and emptied in onDestroy;
     * buildBankCardSelects returns a new local list of the same name rather than filling the
     * bankCardSelects field.
     */
    List<PeriodSelectInfo> periodSelects;
    List<UseSelectInfo> useSelects;
    List<BankCardSelectInfo> bankCardSelects;


    private CreditService.CreditApi api;

    public ProductDetailPresenter() {
        periodSelects = new ArrayList<>();
        useSelects = new ArrayList<>();
        bankCardSelects = new ArrayList<>();
        api = new CreditModule();
    }


    @Override
    public void doInitProcess() {
        // The two requests are independent and nothing here orders their replies, so listeners
        // must handle either action arriving first.
        loadBindCards();   //获取可选银行卡列表
        loadProductDetail();   //获取产品详情

    }

    public void loadProductDetail() {
        api.queryProductDetail(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable e) {
                postError((RxException) e);
            }

            @Override
            public void onNotify(Object o) {

                postResult((ProductDetail) o);
            }

            public void postResult(ProductDetail productDetail) {
                // The detail is stored in MemoryData before the event is posted, so the stored
                // copy is already in place when postEvent runs.
                MemoryData.getInstance().addProductDetail(productDetail);
                postEvent(productDetail, "action_product_detail_result");
            }

            public void postError(RxException e) {
                postEvent(e, "action_product_detail_error");
            }
        });
    }


    private void loadBindCards() {
        api.loanOutBindCardQuery(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable e) {
                postError((RxException) e);
            }

            @Override
            public void onNotify(Object o) {
                postResult((List) o);
            }

            public void postResult(List<BindBankCardInfo> bindBankCardInfos) {
                // The raw card list is stored unchanged, while listeners receive the converted
                // selection rows.
                MemoryData.getInstance().addBindCardInfos(bindBankCardInfos);
                postEvent(buildBankCardSelects(bindBankCardInfos), "action_get_bind_card_result");
            }

            public void postError(RxException e) {
                postEvent(e, "action_get_bind_card_error");

            }
        });
    }

    /**
     * Maps bound cards to selection rows, numbering ids from 1 in list order and giving the
     * appended add-card row the next id. Example: three cards whose support flags are false, true,
     * true give rows with ids 1, 2 and 3, checked false, true and false, followed by the add-card
     * row with id 4, added true and checked false. A null or empty list yields only the add-card
     * row, with id 1.
     */
    private List<BankCardSelectInfo> buildBankCardSelects(List<BindBankCardInfo> bindBankCardInfos) {


        List<BankCardSelectInfo> bankCardSelects = new ArrayList<BankCardSelectInfo>();

        BankCardSelectInfo addBankInfo = new BankCardSelectInfo();
        addBankInfo.added = true;
        addBankInfo.checked = false;
        addBankInfo.bankName = "添加银行卡";

        if (bindBankCardInfos != null && bindBankCardInfos.size() > 0) {
            addBankInfo.id = bindBankCardInfos.size() + 1;
            // hasSetChecked makes only the first supported card start checked; if no card is
            // supported, no row is checked, because the add-card row is always unchecked.
            boolean hasSetChecked = false;
            for (int i = 0; i < bindBankCardInfos.size(); i++) {
                BindBankCardInfo bindBankCardInfo = bindBankCardInfos.get(i);
                BankCardSelectInfo bankCardSelectInfo = new BankCardSelectInfo();
                bankCardSelectInfo.id = i + 1;
                if (bindBankCardInfo.support) {
                    if (!hasSetChecked) {
                        bankCardSelectInfo.checked = true;
                        hasSetChecked = true;
                    } else {
                        bankCardSelectInfo.checked = false;
                    }

                } else {
                    bankCardSelectInfo.checked = false;
                }
                // The label appends the last four characters of cardNo, so bankName "Bank" with
                // cardNo "6222000011112222" gives "Bank (2222)". cardNo must be non-null and at
                // least four characters long, or substring throws.
                int cardCode = bindBankCardInfo.cardNo.length();
                bankCardSelectInfo.bankName = bindBankCardInfo.bankName + " (" +
                        bindBankCardInfo.cardNo.substring(cardCode - 4, cardCode) + ")";
                bankCardSelectInfo.bankCardNum = bindBankCardInfo.cardNo;
                bankCardSelectInfo.icon = bindBankCardInfo.icon;
                bankCardSelectInfo.signNo = bindBankCardInfo.signNo;
                // The support flag is copied onto the row; unsupported cards stay in the list but
                // are never pre-checked.
                bankCardSelectInfo.support = bindBankCardInfo.support;
                bankCardSelects.add(bankCardSelectInfo);
            }
            // The add-card row always comes after all bound cards.
            bankCardSelects.add(addBankInfo);
        } else {
            addBankInfo.id = 1;
            bankCardSelects.add(addBankInfo);
        }
        return bankCardSelects;
    }


    /**
     * Empties the three field lists after the base teardown has run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        periodSelects.clear();
        useSelects.clear();
        bankCardSelects.clear();
    }


}
