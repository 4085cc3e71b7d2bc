/*
 * Sends one ID-card image to the credit module's OCR call and reports the result. The parsed
 * IDCardInfo, or the RxException, is posted under the random_result and random_error keys.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.IDCardInfo;
import com.garlevel.loan.network.retrofit.exception.RxException;

public class IdCardOcrPresenter extends BasePresenter {
    CreditService.CreditApi creditModule = new CreditModule();
    @Override
    public void doInitProcess() {

    }

    /**
     * Both side and img go to the module unchanged; nothing here checks their format.
     */
    public void recognizeIdCard(String side, String img){
        creditModule.idCardOcr(side, img, new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable t) {
                notifyIdCardError((RxException) t);
            }

            @Override
            public void onNotify(Object arg) {
                notifyIdCard((IDCardInfo) arg);
            }

            public void notifyIdCard(IDCardInfo result){
                // Listeners for the OCR result must subscribe to this key and cast the value to
                // IDCardInfo.
                postEvent(result, "action_get_random_result");
            }

            public void notifyIdCardError(RxException ex){
                postEvent(ex, "action_get_random_error");
            }
        });
    }
}
