/*
 * On init, loads the contract list of module type "0" through LoginModule. It posts the resulting
 * list as an event with action "action_query_contract_result", or the RxException with
 * "action_query_contract_error".
 */
package unnamed;

import com.garlevel.loan.base.common.model.ContractInfo;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.login.m.LoginModule;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

/**
 * 首次启动的协议列表（登录注册类协议，contractModuleType "0"）
 */
public class ContractPresenter extends BasePresenter {

    private LoginModule module = new LoginModule();

    @Override
    public void doInitProcess() {
        module.queryContractList("0", new IContract.IModule.IModelObserver<List<ContractInfo>, RxException>() {
            @Override
            public void onNotify(List<ContractInfo> contracts) {
                // The list is posted as received, empty or not, with no filtering here.
                postEvent(contracts, "action_query_contract_result");
            }

            @Override
            public void onError(RxException error) {
                postEvent(error, "action_query_contract_error");
            }
        });
    }
}
