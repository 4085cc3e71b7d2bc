/*
 * Presenter with an empty initialization hook; it starts no requests.
 */
package unnamed;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;

public class EmptyPresenter extends BasePresenter {

    @Override
    public void doInitProcess() {

    }

}
