package unnamed;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;

/**
 * Presenter without requests; its init step is left empty.
 */
public class EmptyPresenterC extends BasePresenter {
    @Override
    public void doInitProcess() {

    }
}
