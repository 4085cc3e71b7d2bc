/*
 * Binds loan orders into bill rows through SingleLayoutAdapter. Each row shows the product name,
 * formatted amount, period count and repayment time, plus a status label only for status 2.
 * Tapping the row, the repay-all view or the per-period view routes to the bill detail, repay
 * confirm or repay periods screen with the order id, or to login when no user is logged in.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.LoanOrder;

public class LoanOrderBillAdapter extends SingleLayoutAdapter<LoanOrder> {

    private Context context;

    public LoanOrderBillAdapter(Context context, int itemLayoutId) {
        super(itemLayoutId);
        this.context = context;
    }

    @Override
    protected void bindItem(ItemClickViewHolder holder, LoanOrder loanOrder, int position) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Only the first row gets an 8dp top margin. The else branch resets it on recycled holders
        // that earlier bound position 0.
        if (position == 0) {
            params.topMargin = DimenUtils.dpToPx(context, 8);
        } else {
            params.topMargin = 0;
        }
        params.leftMargin = DimenUtils.dpToPx(context, 8);
        params.rightMargin = DimenUtils.dpToPx(context, 8);
        ((TextView)(holder.itemView.findViewById(R.id.bill_loan_from))).setText(loanOrder.productName);
        TextView statusView = (TextView) holder.itemView.findViewById(R.id.bill_loan_status);
        // The label is hidden for every other status, which also clears it on recycled rows.
        if (loanOrder.status == 2) {
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
        ((TextView)(holder.itemView.findViewById(R.id.bill_loan_money))).setText(
                NumberFormatter.formatNumber(loanOrder.amount));
        ((TextView)(holder.itemView.findViewById(R.id.bill_loan_period))).setText(loanOrder.period +"期");

        TextView repayDateTextView = ((TextView) (holder.itemView.findViewById(R.id.bill_loan_repay_date)));
        // A null or empty repay time shows a run of spaces rather than an empty string.
        if (!TextUtils.isEmpty(loanOrder.repayTime)) {
            repayDateTextView.setText(loanOrder.repayTime);
        } else {
            repayDateTextView.setText("          ");
        }

        // Listeners are set again on each bind, so a recycled row always acts on the order now
        // bound to it.
        holder.itemView.setOnClickListener(view->{
            if (LoginUtils.isUserLogin()) {
                Bundle bundle = new Bundle();
                // The detail and periods screens take the key loan_order_id_key, while the repay
                // confirm screen takes loan_order_id; each key must match what its target reads.
                bundle.putString("loan_order_id_key", loanOrder.loanOrderId);
                Router.getInstance().navigate("/bill/BillDetailActivity", bundle);
            } else {
                Router.getInstance().navigate("/login/LoginActivity");
            }
        });

        View allRepayView = holder.itemView.findViewById(R.id.bill_loan_repay_all);
        allRepayView.setOnClickListener(view -> openRepayConfirm(loanOrder.loanOrderId));
        View singleRepayView = holder.itemView.findViewById(R.id.bill_loan_repay_single);
        singleRepayView.setOnClickListener((view)-> {
            openRepayPeriods(loanOrder.loanOrderId);
        });
    }

    private void openRepayConfirm(String orderId) {
        if (LoginUtils.isUserLogin()) {
            Bundle bundle = new Bundle();
            bundle.putString("loan_order_id", orderId);
            bundle.putInt("intent_repay_type", 2);
            Router.getInstance().navigate("/bill/BillRepayConfirmActivity", bundle);
        }
        else {
            Router.getInstance().navigate("/login/LoginActivity");
        }
    }

    private void openRepayPeriods(String orderId) {
        if (LoginUtils.isUserLogin()) {
            Bundle bundle = new Bundle();
            bundle.putString("loan_order_id_key", orderId);
            Router.getInstance().navigate("/bill/BillRepayPeriodsActivity", bundle);
        }
        else {
            Router.getInstance().navigate("/login/LoginActivity");
        }
    }
}
