/*
 * Sends feedback text through MeModule and posts the returned object with action
 * "action_send_feed_back_result", or the RxException with "action_send_feed_back_error". Init does
 * no work.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.me.m.MeModule;
import com.garlevel.loan.network.retrofit.exception.RxException;

/**
 * 意见反馈
 */
public class FeedbackPresenter extends BasePresenter {

    private MsgContract.MsgModel module = new MeModule();

    @Override
    public void doInitProcess() {
    }

    /**
     * Results come back only through the posted events, not a return value, so callers listen for
     * the two action names.
     */
    public void sendFeedback(String feedbackDetail) {
        module.sendFeedback(feedbackDetail, new IContract.IModule.IModelObserver<Object, RxException>() {
            @Override
            public void onNotify(Object result) {
                postEvent(result, "action_send_feed_back_result");
            }

            @Override
            public void onError(RxException error) {
                postEvent(error, "action_send_feed_back_error");
            }
        });
    }
}
