/*
 * Presenter whose init step does nothing, so it requests and posts nothing.
 */
package unnamed;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;

public class PlaceholderPresenter extends BasePresenter {

    @Override
    public void doInitProcess() {

    }


}
