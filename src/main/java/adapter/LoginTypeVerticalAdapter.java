/*
 * Turns a list of login-method keys into rows of a vertical list, each row with a title and an
 * icon looked up by resource name through ResourceUtil. The base adapter inflates the layout named
 * by getLayoutName, builds holders with onCreateViewHolder and binds each row with
 * onBindViewHolder. Binding picks the text and icon from the key, spaces the rows, and wires a tap
 * on the row to recItemClick, passing the row index, the key, the shared clickType and the holder.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

import app.base.BaseRecyclerAdapter;

public class LoginTypeVerticalAdapter extends BaseRecyclerAdapter<String, LoginTypeVerticalAdapter.LoginTypeViewHolder> {
    /**
     * Shared by every instance and sent unchanged as the type argument of each tap; being public,
     * static and not final, a change here applies to all these adapters at once.
     */
    public static int clickType = 0;

    public LoginTypeVerticalAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<String> data) {
        super.addData(data);
    }

    @Override
    public LoginTypeViewHolder onCreateViewHolder(View view) {
        return new LoginTypeViewHolder(view);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_login_type_item_vertical";
    }

    @Override
    public void onBindViewHolder(LoginTypeViewHolder viewHolder, int position) {

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.rootLayout.getLayoutParams();
        // The first row sits flush at the top and each later row gets a 10 dp gap, so position 0
        // gets topMargin 0 and position 3 gets dip2px(10); both branches assign, so a recycled
        // holder never keeps a stale margin.
        if (position == 0) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = DensityUtil.dip2px(10);
        }

        String loginTypeName = this.data.get(position);
        Drawable loginTypeIcon = null;
        switch (loginTypeName) {
            case "LOGIN_VISITOR":
                // When the visitor key is the only entry the title uses aw_click_enter_game; with
                // other methods listed it uses aw_fast_game.
                if (data.size() == 1) {

                    viewHolder.titleView.setText(ResourceUtil.getString("aw_click_enter_game"));
                } else {

                    viewHolder.titleView.setText(ResourceUtil.getString("aw_fast_game"));
                }
                loginTypeIcon = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "aw_icon_login_visitor_vertical"));
                break;
            case "LOGIN_USER":
                loginTypeIcon = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "aw_icon_login_account_vertical"));
                viewHolder.titleView.setText(ResourceUtil.getString("aw_account_login"));
                break;
            case "LOGIN_PHONE":
                loginTypeIcon = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "aw_icon_login_phone_vertical"));
                viewHolder.titleView.setText(ResourceUtil.getString("aw_phone_number_login"));
                break;
            case "LOGIN_WEIXIN":
                loginTypeIcon = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "aw_icon_login_weixin_vertical"));
                viewHolder.titleView.setText(ResourceUtil.getString("aw_wx_login"));
                break;
            // An unknown key sets neither text nor icon, so a recycled holder keeps whatever the
            // previous row showed.
            default:
                break;
        }
        if (loginTypeIcon != null)
            viewHolder.iconView.setImageDrawable(loginTypeIcon);
        // The lambda captures this bind's position and key, and each bind replaces the listener;
        // taps are ignored while recItemClick is null.
        viewHolder.rootLayout.setOnClickListener(v -> {
            if (recItemClick != null) {
                recItemClick.onItemClick(position, loginTypeName, clickType, viewHolder);
            }
        });
    }

    public static class LoginTypeViewHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout rootLayout;
        public final TextView titleView;
        public final ImageView iconView;

        public LoginTypeViewHolder(View itemView) {
            super(itemView);
            // Views are found by resource name rather than a generated id constant, so the item
            // layout must define rl_item, iv_icon and tv_login_type_name.
            this.rootLayout = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "rl_item"));
            this.iconView = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "iv_icon"));
            this.titleView = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "tv_login_type_name"));
        }
    }
}
