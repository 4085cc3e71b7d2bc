package unnamed;

import com.garlevel.loan.base.common.model.UserInfoAuth;
import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.me.m.MeModule;
import com.garlevel.loan.network.retrofit.exception.RxException;

/**
 * 设置页：认证状态和退出登录
 */
public class AccountPresenter extends BasePresenter {

    private MsgContract.MsgModel module = new MeModule();

    @Override
    public void doInitProcess() {
        if (LoginUtils.isUserLogin()) {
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

    public void logout() {
        module.logout(new IContract.IModule.IModelObserver<Object, RxException>() {
            @Override
            public void onNotify(Object result) {
                postEvent(result, "action_logout_result");
            }

            @Override
            public void onError(RxException error) {
                postEvent(error, "action_logout_error");
            }
        });
    }
}
