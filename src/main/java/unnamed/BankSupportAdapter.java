/*
 * Shows supported bank cards in a RecyclerView, with one row per card holding its icon and name.
 * setBankCards copies a new list into the adapter's own list and refreshes every row.
 * onCreateViewHolder and onBindViewHolder delegate to the public createItemHolder and
 * bindItemHolder, which inflate the row layout and fill it from the card at that position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.SupportBankCardInfo;

import java.util.ArrayList;
import java.util.List;

public class BankSupportAdapter extends RecyclerView.Adapter<BankSupportAdapter.BankSupportViewHolder> {

    private Context context;
    /**
     * The rows read from this list, which setBankCards replaces wholesale, so later changes to the
     * caller's list do not show up here.
     */
    private List<SupportBankCardInfo> bankCards = new ArrayList<>();

    public BankSupportAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clearing first means passing the same cards twice gives no duplicates. A null list would
     * throw from addAll after the old cards are already gone.
     */
    public void setBankCards(List<SupportBankCardInfo> cards){
        bankCards.clear();
        bankCards.addAll(cards);
        notifyDataSetChanged();
    }

    @Override
    public BankSupportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BankSupportViewHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    public BankSupportViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot false lets the RecyclerView add the row itself while still
        // applying the parent's layout params.
        View inflate = inflater.inflate(R.layout.credit_activity_bank_support_item, parent, false);
        BankSupportAdapter.BankSupportViewHolder holder = new BankSupportViewHolder(inflate);
        return holder;
    }

    public void bindItemHolder(BankSupportViewHolder holder, int position) {
        // Loads through the application context, so the request is not tied to this screen's
        // lifecycle. The view target replaces a recycled row's earlier load and clears its icon
        // until the bitmap arrives; the name is set right away.
        Glide.with(BaseApplication.getInstance())
                .load(bankCards.get(position).icon)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(holder.bankIcon));
        holder.bankNameText.setText(bankCards.get(position).bankName);
    }

    @Override
    public int getItemCount() {
        return bankCards.size();
    }

    public static class BankSupportViewHolder extends RecyclerView.ViewHolder {

        public final ImageView bankIcon;
        public final TextView bankNameText;

        public BankSupportViewHolder(View v) {
            super(v);
            // The row layout must contain both ids. The holder caches these views so each bind
            // skips the lookups.
            bankIcon = (ImageView) v.findViewById(R.id.bank_icon);
            bankNameText = (TextView) v.findViewById(R.id.bank_name);
        }

    }
}
