/*
 * Shows saved login accounts as a RecyclerView list, one row per account bean with its display
 * name, an icon for how it logged in and a delete icon. Binding wires both the row and the delete
 * icon to the base adapter's shared recItemClick callback. Each tap passes the position, the bean
 * and CLICK_ITEM or CLICK_DELETE, so one listener can tell the two actions apart.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

import app.base.BaseRecyclerAdapter;

public class AccountAdapter extends BaseRecyclerAdapter<LoginResultBean.DataBean, AccountAdapter.AccountViewHolder> {

    /**
     * Action codes sent as the third argument of recItemClick.onItemClick, so the listener can
     * tell a row tap (0) from a delete tap (1).
     */
    public static int CLICK_ITEM = 0;
    public static int CLICK_DELETE = 1;

    public AccountAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<LoginResultBean.DataBean> data) {
        super.addData(data);
    }

    @Override
    public AccountViewHolder onCreateViewHolder(View itemView) {
        return new AccountViewHolder(itemView);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_accoun_item";
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {

        LoginResultBean.DataBean dataBean = data.get(position);

        // The delete icon is hidden whenever the list holds one entry or none, so a lone account
        // shows no delete control; with two accounts, both rows show it.
        holder.deleteIcon.setVisibility(data.size() <= 1 ? View.GONE : View.VISIBLE);
        holder.accountText.setText(dataBean.show_account);
        // The type string picks the icon; a type matching none of the four cases sets no image on
        // this row.
        switch (dataBean.type) {
            case "LOGIN_USER":
                //账号登录
                holder.loginTypeIcon.setImageResource(ResourceUtil.getDrawableId(context, "aw_icon_account_user"));
                break;
            case "LOGIN_PHONE":
                //手机登录
                holder.loginTypeIcon.setImageResource(ResourceUtil.getDrawableId(context, "aw_icon_account_phone"));
                break;
            case "LOGIN_WEIXIN":
                //微信登录
                holder.loginTypeIcon.setImageResource(ResourceUtil.getDrawableId(context, "aw_icon_account_weixin"));
                break;
            case "LOGIN_VISITOR":
                //游客登录
                holder.loginTypeIcon.setImageResource(ResourceUtil.getDrawableId(context, "aw_icon_account_visitor"));
                break;
        }
        // Listeners are set again on every bind and capture this bind's position and bean, so a
        // recycled holder reports the item it currently shows.
        holder.deleteIcon.setOnClickListener(v -> {

            onDeleteClick(position, dataBean, holder, v);
        });
        holder.itemView.setOnClickListener(v -> {

            onItemClick(position, dataBean, holder, v);
        });
    }

    /**
     * Both click paths do nothing when no recItemClick listener has been set.
     */
    private void onDeleteClick(int position, LoginResultBean.DataBean data, AccountViewHolder holder, View v) {
        if (recItemClick != null) {

            recItemClick.onItemClick(position, data, CLICK_DELETE, holder);
        }
    }

    private void onItemClick(int position, LoginResultBean.DataBean data, AccountViewHolder holder, View v) {
        if (recItemClick != null) {

            recItemClick.onItemClick(position, data, CLICK_ITEM, holder);
        }
    }

    /**
     * Holds the row's three views, looked up once by resource name through ResourceUtil, so
     * binding does not search the layout again.
     */
    public static class AccountViewHolder extends RecyclerView.ViewHolder {

        public final ImageView loginTypeIcon;

        public final TextView accountText;

        public final ImageView deleteIcon;

        public AccountViewHolder(View itemView) {
            super(itemView);
            this.loginTypeIcon = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "iv_login_type"));
            this.accountText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "tv_account"));
            this.deleteIcon = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "iv_delete"));
        }
    }
}
