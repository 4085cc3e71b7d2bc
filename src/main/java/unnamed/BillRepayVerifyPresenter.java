/*
 * Presenter whose initialization hook is empty, so it loads nothing itself.
 */
package unnamed;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;

public class BillRepayVerifyPresenter extends BasePresenter {

    @Override
    public void doInitProcess() {

    }

}
