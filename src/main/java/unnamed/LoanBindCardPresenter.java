/*
 * At init, requests both the user's bound cards and the user's auth info through the CreditApi and
 * posts each reply, or its RxException, under a separate action. The two loaders are public and
 * independent, so either can be rerun alone to refresh its part.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.BindBankCardInfo;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

public class LoanBindCardPresenter extends BasePresenter {

    CreditService.CreditApi api;

    public LoanBindCardPresenter() {
        api = new CreditModule();
    }

    @Override
    public void doInitProcess() {
        // Both requests start back to back and nothing here waits for one before the other, so
        // their events may arrive in either order.
        loadBindCardList();
        loadUserInfoAuth();
    }

    public void loadBindCardList() {
        api.loanOutBindCardQuery(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable e) {
                postError((RxException) e);
            }

            @Override
            public void onNotify(Object o) {
                // The raw List cast relies on loanOutBindCardQuery delivering a List of
                // BindBankCardInfo; unlike in ProductDetailPresenter, the list is posted without
                // conversion.
                postResult((List) o);
            }

            public void postResult(List<BindBankCardInfo> bindBankCardInfos) {
                postEvent(bindBankCardInfos, "action_get_bind_card_result");
            }

            public void postError(RxException e) {
                postEvent(e, "action_get_bind_card_error");
            }
        });
    }

    public void loadUserInfoAuth() {
        api.getUserInfoAuth(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable e) {
                postError((RxException) e);
            }

            @Override
            public void onNotify(Object o) {
                postResult((UserInfoAuth) o);
            }

            public void postResult(UserInfoAuth userInfoAuth) {
                postEvent(userInfoAuth, "action_get_user_info_auth_result");
            }

            public void postError(RxException e) {
                postEvent(e, "action_get_user_info_auth_error");
            }
        });
    }

}
