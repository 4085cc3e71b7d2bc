/*
 * Adapts RecyclerView item clicks to an AdapterView.OnItemClickListener: the holder registers
 * itself as the item view's click listener and forwards each click with a null parent, the clicked
 * view, a position and getItemId().
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

/**
 * @Desc RecyclerView 通用的ViewHolder
 */
public class ItemClickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AdapterView.OnItemClickListener itemClickListener;

    /**
     * -1 means setPosition has not supplied a fallback position.
     */
    private int mPosition = -1;

    public ItemClickViewHolder(View itemView, AdapterView.OnItemClickListener itemClickListener) {
        super(itemView);
        this.itemClickListener = itemClickListener;
        itemView.setOnClickListener(this);
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // getAdapterPosition is used first; when it is negative (NO_POSITION, e.g. while a
            // layout is pending) the stored mPosition is used, and if that is also -1 the click is
            // dropped.
            int position = getAdapterPosition();
            if (position >= 0) {
                itemClickListener.onItemClick(null, v, position, getItemId());
            } else if (mPosition > -1) {
                itemClickListener.onItemClick(null, v, mPosition, getItemId());
            }
        }
    }
}
