/*
 * Declares the bill module's data operations as the single nested interface IBillModule. Each
 * method returns nothing and hands its outcome to the IModelObserver passed last: the typed result
 * on success, or an RxException on failure.
 */
package unnamed;

import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.bill.net.response.BindBankCardInfo;
import com.garlevel.loan.bill.net.response.CurPeriods;
import com.garlevel.loan.bill.net.response.LoanInfo;
import com.garlevel.loan.bill.net.response.LoanOrder;
import com.garlevel.loan.bill.net.response.RepaymentOrder;
import com.garlevel.loan.bill.net.response.RepaymentSettleRsp;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

/**
 * 账单模块的契约
 */
public interface BillContract {

    interface IBillModule {

        /**
         * Takes no input besides the observer and yields a list of BindBankCardInfo records.
         */
        void loanOutBindCardQuery(IContract.IModule.IModelObserver<List<BindBankCardInfo>, RxException> observer);

        void getLoanOrderByUserId(String status, IContract.IModule.IModelObserver<List<LoanOrder>, RxException> observer);

        void queryLoanOrderByOrderId(String orderId, IContract.IModule.IModelObserver<LoanInfo, RxException> observer);

        void repaymentSettle(String loanOrderId, IContract.IModule.IModelObserver<RepaymentSettleRsp, RxException> observer);

        /**
         * The only operation with three string inputs; its result arrives as a plain String.
         */
        void repaymentApply(String signNo, String manualRepaymentType, String loanOrderId, IContract.IModule.IModelObserver<String, RxException> observer);

        void queryRepaymentDetails(String loanOrderId, IContract.IModule.IModelObserver<List<RepaymentOrder>, RxException> observer);

        void repaymentCurr(String loanOrderId, IContract.IModule.IModelObserver<CurPeriods, RxException> observer);
    }
}
