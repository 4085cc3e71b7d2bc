/*
 * Asks a MeModule for the user's UserInfoAuth via queryBaseInfos and posts the answer under
 * action_get_user_info_auth_result, or the RxException under action_get_user_info_auth_error.
 * Nothing loads at init; each loadUserInfoAuth call starts a query.
 */
package unnamed;

import com.garlevel.loan.base.common.model.UserInfoAuth;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.me.m.MeModule;
import com.garlevel.loan.network.retrofit.exception.RxException;

/**
 * 实名认证状态
 */
public class UserInfoAuthPresenter extends BasePresenter {

    /**
     * Protected, so subclasses may call or replace the module.
     */
    protected MsgContract.MsgModel module = new MeModule();

    @Override
    public void doInitProcess() {
    }

    public void loadUserInfoAuth() {
        module.queryBaseInfos(new IContract.IModule.IModelObserver<UserInfoAuth, RxException>() {
            @Override
            public void onNotify(UserInfoAuth userInfoAuth) {
                postEvent(userInfoAuth, "action_get_user_info_auth_result");
            }

            @Override
            public void onError(RxException error) {
                postEvent(error, "action_get_user_info_auth_error");
            }
        });
    }
}
