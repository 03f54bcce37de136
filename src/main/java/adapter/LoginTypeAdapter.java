/*
 * Lays out the available login methods as a horizontal row of buttons. Each button has a label and
 * a 43dp icon above it, both chosen by the method's type string. Taps go to the shared
 * recItemClick callback with CLICK_ITEM. After binding, each button's width is set to an equal
 * share of its parent's inner width, which is measured once and cached in cachedItemWidth, so the
 * buttons split the row between them.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

import app.base.BaseRecyclerAdapter;

public class LoginTypeAdapter extends BaseRecyclerAdapter<String, LoginTypeAdapter.LoginTypeViewHolder> {

    public static int CLICK_ITEM = 0;

    /**
     * Parent width minus start and end padding, in pixels; 0 means not measured yet, and it is
     * only measured while it stays 0.
     */
    public int cachedItemWidth = 0;

    public LoginTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<String> data) {
        super.addData(data);
    }

    @Override
    public LoginTypeViewHolder onCreateViewHolder(View itemView) {
        return new LoginTypeViewHolder(itemView);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_login_type_item_horizontal";
    }

    @Override
    public void onBindViewHolder(LoginTypeViewHolder holder, int position) {

        String loginType = data.get(position);

        Drawable drawable = null;

        // A type not among the four cases sets no text and leaves drawable null, so no icon is
        // applied.
        switch (loginType) {

            case "LOGIN_VISITOR":
                //游客登录
                if (data.size() == 1) {
                    holder.loginTypeButton.setText(ResourceUtil.getString("aw_click_enter_game"));
                } else {
                    holder.loginTypeButton.setText(ResourceUtil.getString("aw_fast_game"));
                }

                drawable = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "aw_icon_login_visitor"));
                break;
            case "LOGIN_PHONE":
                //手机登录
                holder.loginTypeButton.setText(ResourceUtil.getString("aw_phone_number_login"));

                drawable = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "aw_icon_login_phone"));
                break;
            case "LOGIN_USER":
                //账号登录
                holder.loginTypeButton.setText(ResourceUtil.getString("aw_account_login"));

                drawable = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "aw_icon_login_account"));
                break;
            case "LOGIN_WEIXIN":
                //微信登录
                holder.loginTypeButton.setText(ResourceUtil.getString("aw_wx_login"));

                drawable = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "aw_icon_login_weixin"));
                break;
        }

        if (drawable != null) {
            // Bounds must be set by hand because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, draws with the drawable's current bounds; the icon
            // becomes a 43dp square placed on top.
            int w = DensityUtil.dp2px(43.0F);
            drawable.setBounds(0, 0, w, w);
            holder.loginTypeButton.setCompoundDrawables(null, drawable, null, null);
        }

        // 设置点击事件

        holder.loginTypeButton.setOnClickListener(v -> {
            onItemClick(position, loginType, holder, v);
        });
        //动态调整宽度并保持边距
        holder.loginTypeButton.post(() -> {
            adjustItemWidth(holder);
        });
    }

    private void onItemClick(int position, String loginType, LoginTypeViewHolder holder, View v) {
        if (recItemClick != null) {

            recItemClick.onItemClick(position, loginType, CLICK_ITEM, holder);
        }
    }

    private void adjustItemWidth(LoginTypeViewHolder holder) {
        // 获取父容器实际宽度（第一次绑定时计算并缓存）

        if (cachedItemWidth == 0) {
            // If the parent has not been measured yet, getWidth gives 0 and the cache stays 0, so
            // the next bind tries again.
            ViewGroup parent = (ViewGroup) holder.loginTypeButton.getParent();
            // 计算可用空间（父容器宽度 - 左右边距）
            int containerWidth = parent.getWidth();
            int leftPadding = parent.getPaddingStart();
            int rightPadding = parent.getPaddingEnd();
            cachedItemWidth = containerWidth - leftPadding - rightPadding;
        }

        // Integer share per button. A 1080px parent with 30px padding on each side caches 1020,
        // and three methods give 340px each; any remainder is dropped.
        int itemWidth = cachedItemWidth / data.size();
        holder.loginTypeButton.setWidth(itemWidth);
    }

    public static class LoginTypeViewHolder extends RecyclerView.ViewHolder {

        public final Button loginTypeButton;

        public LoginTypeViewHolder(View itemView) {
            super(itemView);
            this.loginTypeButton = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "bt_login_type"));
        }
    }
}
