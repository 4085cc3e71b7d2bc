/*
 * Binds one item layout to a list of items for a RecyclerView. It also serves list-style callers
 * through getCount and getView, which reuse the same create and bind steps. Subclasses supply
 * bindItem, and the adapter keeps its own copy of the items.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 单一布局的通用适配器：既可交给 RecyclerView，也可由线性布局通过 getCount/getView 逐行取视图
 */
public abstract class SingleLayoutAdapter<T> extends RecyclerView.Adapter<ItemClickViewHolder> {

    private final int itemLayoutId;
    private final List<T> data = new ArrayList<>();

    public SingleLayoutAdapter(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * 绑定一行的数据
     */
    protected abstract void bindItem(ItemClickViewHolder holder, T item, int position);

    public void setData(List<T> list) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // show only after another setData; null leaves the list empty.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void replaceData(List<T> list) {
        setData(list);
    }

    @Override
    public ItemClickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout parameters are applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new ItemClickViewHolder(itemView, null);
    }

    @Override
    public void onBindViewHolder(ItemClickViewHolder holder, int position) {
        // The position is stored on the holder before binding, so the holder already has the
        // current row when bindItem runs.
        holder.setPosition(position);
        bindItem(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public int getCount() {
        return getItemCount();
    }

    /**
     * 供线性布局逐行取视图：每次新建一行并绑定，convertView 不复用
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // viewType 0 is passed because there is only one layout; the parent supplies the inflate
        // context and layout parameters.
        ItemClickViewHolder holder = onCreateViewHolder(parent, 0);
        onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
