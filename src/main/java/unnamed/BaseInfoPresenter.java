/*
 * Fetches the render description for a base-info form at init and submits filled-in forms either
 * as new or as updated data. Each request goes through the CreditApi and is reported by postEvent
 * with its own result or error action; add and update differ only in the api method called and
 * those action names.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.RenderInfoWrapper;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

public class BaseInfoPresenter extends BasePresenter {

    CreditService.CreditApi api;

    public BaseInfoPresenter() {
        api = new CreditModule();
    }

    @Override
    public void doInitProcess() {

        // The render reply is cast to RenderInfoWrapper, the type queryRenderJson declares, and
        // errors are cast to RxException.
        api.queryRenderJson(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable e) {
                postError((RxException) e);
            }

            @Override
            public void onNotify(Object o) {
                postResult((RenderInfoWrapper) o);
            }

            public void postResult(RenderInfoWrapper renderInfoWrapper) {
                postEvent(renderInfoWrapper, "action_query_render_result");
            }

            public void postError(RxException e) {
                postEvent(e, "action_query_render_error");
            }
        });

    }


    public void addBaseInfo(List<UserInfoAuth.FormInfo> formInfos) {
        api.addBaseInfo(formInfos, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable e) {
                postError((RxException) e);
            }

            @Override
            public void onNotify(Object result) {
                // The Object payload is forwarded uncast, so listeners get whatever the module
                // delivers for this call.
                postEvent(result, "action_add_base_info_result");
            }

            public void postError(RxException e) {
                postEvent(e, "action_add_base_info_error");
            }
        });

    }

    /**
     * Takes the same form list shape as addBaseInfo; the caller picks which one applies, since
     * nothing here checks whether base info already exists.
     */
    public void updateBaseInfo(List<UserInfoAuth.FormInfo> formInfos) {
        api.updateBaseInfo(formInfos, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable e) {
                postError((RxException) e);
            }

            @Override
            public void onNotify(Object result) {
                postEvent(result, "action_update_base_info_result");
            }

            public void postError(RxException e) {
                postEvent(e, "action_update_base_info_error");
            }
        });
    }

}
