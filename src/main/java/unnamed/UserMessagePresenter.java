/*
 * Loads the user's message list as soon as the presenter initialises, through the same MeModule
 * call as UserDetailMessagePresenter, and posts the list or the RxException under
 * action_get_user_msg_result or action_get_user_msg_error.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.me.m.MeModule;
import com.garlevel.loan.me.m.model.MsgInfoWrapper;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

/**
 * 消息列表（所有类型）
 */
public class UserMessagePresenter extends BasePresenter {

    private MsgContract.MsgModel module = new MeModule();

    @Override
    public void doInitProcess() {
        // Passes null for the message type, where UserDetailMessagePresenter passes the chosen
        // type.
        module.getUserMessage(null, new IContract.IModule.IModelObserver<List<MsgInfoWrapper>, RxException>() {
            @Override
            public void onNotify(List<MsgInfoWrapper> msgs) {
                postEvent(msgs, "action_get_user_msg_result");
            }

            @Override
            public void onError(RxException error) {
                postEvent(error, "action_get_user_msg_error");
            }
        });
    }
}
