/*
 * At init, asks the CreditApi for the banks the user may bind a card with and posts the reply
 * under "init_process", or posts the error under "bind_error" and logs its message.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.SupportBankCardInfoRsp;
import com.garlevel.loan.network.retrofit.exception.RxException;

public class BankSupportPresenter extends BasePresenter {

    CreditService.CreditApi api;

    public BankSupportPresenter() {
        api = new CreditModule();
    }

    @Override
    public void doInitProcess() {

        api.queryCouldBindCard(new IContract.IModule.IModelObserver() {
            @Override
            public void onError(Throwable e) {
                // Relies on the module reporting failures as RxException, or the cast throws.
                postError((RxException) e);
            }

            @Override
            public void onNotify(Object o) {
                postResult((SupportBankCardInfoRsp) o);
            }

            public void postResult(SupportBankCardInfoRsp supportBankCardInfoRsp) {
                postEvent(supportBankCardInfoRsp, "init_process");
            }

            public void postError(RxException e) {
                // The event is posted first, then the message is logged under the
                // BankSupportPresenter tag.
                postEvent(e, "bind_error");
                Logger.e("BankSupportPresenter", e.getMessage());
            }
        });
    }

}
