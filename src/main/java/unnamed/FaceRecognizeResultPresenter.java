/*
 * Presenter holding a CreditModule-backed credit API; its init step is empty and it posts no
 * events.
 */
package unnamed;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.credit.m.CreditModule;

public class FaceRecognizeResultPresenter extends BasePresenter {

    CreditService.CreditApi creditModule = new CreditModule();

    @Override
    public void doInitProcess() {

    }
}
