/*
 * Drives the home screen: on init it chooses what to load from the login state. A logged-in user
 * gets four parallel requests (credit info, identity-auth state, unread-message count, loan
 * orders); a logged-out user gets only the product groups. Each loader sends its own request
 * through the shared credit module and posts the typed result or the RxException under fixed keys,
 * so the view reacts to each reply on its own, in any order. Product groups are also stored in
 * MemoryData before they are posted.
 */
package unnamed;

import com.garlevel.loan.base.common.model.MsgCount;
import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.CreditInfo;
import com.garlevel.loan.credit.net.response.LoanOrder;
import com.garlevel.loan.credit.net.response.ProductGroup;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

public class HomePresenter extends BasePresenter {
    private CreditService.CreditApi creditModule = new CreditModule();
    private boolean firstLoad = true;

    /**
     * The login check is made each time init runs, so calling init again after a login or logout
     * switches which set of data is loaded.
     */
    @Override
    public void doInitProcess() {
        //检查登录状态
        if (LoginUtils.isUserLogin()) {
            // None of these four requests waits for another; their replies are posted as each one
            // arrives.
            loadCreditInfo();
            loadUserInfoAuth();
            loadUnreadCount();
            // Orders are queried with the status argument "4"; LoanRecordPresenter posts to the
            // same result key with a different argument.
            loadLoanOrders("4");
        } else {
            // Logged-out users get only the product groups, so none of the user-specific keys are
            // posted on this path.
            loadProductGroups();
        }
    }

    public void reset() {
        firstLoad = true;
    }

    /**
     * The success value is cast to List<ProductGroup>; the generic type is not checked at run
     * time, so a wrong element type fails only where the elements are read.
     */
    public void loadProductGroups() {
        creditModule.queryProductGroups(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyProductGroupsError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyProductGroups((List<ProductGroup>) arg);
            }

            /**
             * 产品分类数据
             */
            public void notifyProductGroups(List<ProductGroup> result) {
                //存储产品分类数据
                MemoryData.getInstance().addProductGroups(result);
                // Storing comes before posting, so a listener that reads MemoryData while handling
                // this event already finds the new groups.
                postEvent(result, "action_product_groups_result");
            }

            public void notifyProductGroupsError(RxException ex) {
                postEvent(ex, "action_product_groups_error");
            }

        });
    }

    /**
     * Posts under the credit_info_auth keys that CreditInfoPresenter also uses for the same
     * CreditInfo response.
     */
    public void loadCreditInfo() {
        creditModule.getCreditInfo(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyCreditInfoError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyCreditInfo((CreditInfo) arg);
            }

            public void notifyCreditInfo(CreditInfo result) {
                postEvent(result, "action_get_credit_info_auth_result");
            }

            public void notifyCreditInfoError(RxException ex) {
                postEvent(ex, "action_get_credit_info_auth_error");
            }
        });
    }

    public void loadUserInfoAuth() {
        creditModule.getUserInfoAuth(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyUserInfoAuthError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyUserInfoAuth((UserInfoAuth) arg);
            }

            public void notifyUserInfoAuth(UserInfoAuth result) {
                postEvent(result, "action_get_user_info_auth_result");
            }

            public void notifyUserInfoAuthError(RxException ex) {
                postEvent(ex, "action_get_user_info_auth_error");
            }
        });
    }

    /**
     * The status string goes to the module unchanged; init passes "4", while LoanRecordPresenter
     * passes an empty string.
     */
    public void loadLoanOrders(String orderStatus) {
        creditModule.getLoanOrderByUserId(orderStatus, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyLoanOrdersError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyLoanOrders((List<LoanOrder>) arg);
            }

            public void notifyLoanOrders(List<LoanOrder> result) {
                // Same result key as LoanRecordPresenter, whichever status was requested.
                postEvent(result, "action_get_loan_order_result");
            }

            public void notifyLoanOrdersError(RxException ex) {
                postEvent(ex, "action_get_loan_order_error");
            }
        });
    }

    /**
     * Posts a MsgCount on success, or the RxException from the module on failure.
     */
    public void loadUnreadCount() {
        creditModule.getUnreadCount(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyUnreadCountError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyUnreadCount((MsgCount) arg);
            }

            public void notifyUnreadCount(MsgCount result) {
                postEvent(result, "action_get_unread_msg_result");
            }

            public void notifyUnreadCountError(RxException ex) {
                postEvent(ex, "action_get_unread_msg_error");
            }
        });
    }

}
