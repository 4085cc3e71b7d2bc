/*
 * Requests a biz token for an ID number and name, and submits a video for verification, both
 * through one credit module. Each call's anonymous observer posts either the typed response or the
 * RxException under its own pair of event keys.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.BizToken;
import com.garlevel.loan.credit.net.response.VideoVerifyRsp;
import com.garlevel.loan.network.retrofit.exception.RxException;

public class BizTokenPresenter extends BasePresenter {
    CreditService.CreditApi creditModule = new CreditModule();

    @Override
    public void doInitProcess() {

    }

    /**
     * The arguments go straight to the module in this order, certNo first and userName second; no
     * checks are made here.
     */
    public void getBizToken(final String certNo, final String userName) {
        creditModule.getBizToken(certNo, userName, new IContract.IModule.IModelObserver() {

            @Override
            public void onError(Throwable t) {
                // The module must report errors as RxException, or this cast throws.
                notifyBizTokenError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyBizToken((BizToken) arg);
            }

            public void notifyBizToken(BizToken result) {
                postEvent(result, "action_get_biz_token_result");
            }

            public void notifyBizTokenError(RxException ex) {
                postEvent(ex, "action_get_biz_token_error");
            }

        });
    }

    /**
     * The video bytes go to the module as the same array reference, not a copy, so the caller
     * should not change them while the request is running.
     */
    public void videoVerify(String name, String certNo, byte[] testVideo) {
        creditModule.videoVerify(name, certNo, testVideo, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyVideoVerifyError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyVideoVerify((VideoVerifyRsp) arg);
            }

            public void notifyVideoVerify(VideoVerifyRsp result) {
                postEvent(result, "action_video_verify_result");
            }

            public void notifyVideoVerifyError(RxException ex) {
                postEvent(ex, "action_video_verify_error");
            }

        });
    }
}
