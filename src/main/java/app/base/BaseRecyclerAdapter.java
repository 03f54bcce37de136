/*
 * Generic RecyclerView adapter base. Subclasses name an item layout and wrap an inflated view in
 * their holder, while this class inflates the layout, keeps its own item list and stores the
 * item-click callback. Subclasses invoke that callback when binding.
 */
package app.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：按名称加载条目布局，持有数据与条目点击回调。
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public Context context;
    public List<T> data = new ArrayList<>();
    public RecyclerItemCallback<T, VH> recItemClick;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * @return 条目布局名
     */
    public abstract String getLayoutName();

    public abstract VH onCreateViewHolder(View itemView);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // gives the root layout params from the layout.
        View itemView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, getLayoutName()), parent, false);
        return onCreateViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Copies the items into the owned list, so later changes to the caller's list are not seen;
     * null just clears it.
     */
    public void setData(List<T> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; changing it directly bypasses notifyDataSetChanged.
     */
    public List<T> getDataSource() {
        return data;
    }

    public void removeElement(int position) {
        // position must be in range, or remove throws IndexOutOfBoundsException; the whole list is
        // refreshed, not one row.
        data.remove(position);
        notifyDataSetChanged();
    }

    public void setRecItemClick(RecyclerItemCallback<T, VH> recItemClick) {
        this.recItemClick = recItemClick;
    }
}
