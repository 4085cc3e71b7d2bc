/*
 * Declares the model side of that contract: five operations that each return nothing and deliver
 * either a value or an RxException through a typed IModelObserver. getUserMessage takes a
 * message-type string, and sendFeedback takes the feedback text.
 */
package unnamed;

import com.garlevel.loan.base.common.model.MsgCount;
import com.garlevel.loan.base.common.model.UserInfoAuth;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.me.m.model.MsgInfoWrapper;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

/**
 * "我的"模块（消息、反馈、退出、认证信息）的契约
 */
public interface MsgContract {

    interface MsgModel {

        void getUnreadCount(IContract.IModule.IModelObserver<MsgCount, RxException> observer);

        void getUserMessage(String msgType, IContract.IModule.IModelObserver<List<MsgInfoWrapper>, RxException> observer);

        void sendFeedback(String feedbackDetail, IContract.IModule.IModelObserver<Object, RxException> observer);

        void logout(IContract.IModule.IModelObserver<Object, RxException> observer);

        void queryBaseInfos(IContract.IModule.IModelObserver<UserInfoAuth, RxException> observer);
    }
}
