package unnamed;

import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.network.retrofit.exception.RxException;

/**
 * 设置页：认证状态（登录时，同UserInfoAuthPresenter）和退出登录
 */
public class AccountPresenter extends UserInfoAuthPresenter {

    @Override
    public void doInitProcess() {
        if (LoginUtils.isUserLogin()) {
            loadUserInfoAuth();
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
