/*
 * Presenter with an empty init step; it makes no requests.
 */
package unnamed;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;

public class LoanStatePresenter extends BasePresenter {
    @Override
    public void doInitProcess() {

    }
}
