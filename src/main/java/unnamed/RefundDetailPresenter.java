/*
 * Presenter with an empty init step; it makes no requests.
 */
package unnamed;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;

public class RefundDetailPresenter extends BasePresenter {
    @Override
    public void doInitProcess() {

    }
}
