/*
 * Lists cash coupons with amount, spend threshold, expiry, kind and a selection mark, and greys
 * out coupons whose is_enable is "0". A tap on either the check box or the coupon body goes
 * through the same path. A disabled coupon only shows a toast. An enabled one becomes the single
 * selected item via selectPosition and is reported to recItemClick with action code 0. Selection
 * lives in each bean's isSelect field, which binding reads back to draw the check box.
 */
package adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.List;

import app.base.BaseRecyclerAdapter;

public class CouponAdapter extends BaseRecyclerAdapter<CouponBean.DataBean, CouponAdapter.CouponViewHolder> {

    public CouponAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<CouponBean.DataBean> data) {
        super.addData(data);

    }

    @Override
    public CouponViewHolder onCreateViewHolder(View itemView) {
        return new CouponViewHolder(itemView);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_cash_coupon_item";
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {

        CouponBean.DataBean dataBean = data.get(position);

        // Expiry text is only written when expire is non-empty; otherwise the view keeps whatever
        // text it already had.
        if (!Kits.Empty.check(dataBean.expire))
            holder.couponTime.setText("有效期至" + dataBean.expire);
        // Threshold and amount are both required. With full "100" and reduce "10", the amount
        // shows 10 and the name shows 满100元可用. The %1s takes only the first argument with a
        // minimum width of 1, so full appears unchanged.
        if (!Kits.Empty.check(dataBean.full) && !Kits.Empty.check(dataBean.reduce)) {
            //满减优惠券
            String name = "满%1s元可用";
            String couponName = String.format(name, dataBean.full, dataBean.reduce);
            holder.couponNum.setText(dataBean.reduce);
            holder.couponName.setText(couponName);
        }
        // A missing is_enable leaves the styling as it was. The value "0" gives the gray
        // background and the lighter red text; any other value gives the normal background and
        // red.
        if (!Kits.Empty.check(dataBean.is_enable)) {

            if (dataBean.is_enable.equals("0")) {
                holder.couponNumLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "aw_adapter_cash_num_gray_bg"));
                holder.couponName.setTextColor(ContextCompat.getColor(context, ResourceUtil.getColorId(context, "aw_color_80E76A59")));
            } else {
                holder.couponNumLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "aw_adapter_cash_num_bg"));
                holder.couponName.setTextColor(ContextCompat.getColor(context, ResourceUtil.getColorId(context, "aw_color_E76A59")));
            }
        }

        // Only the exact type PLATFORM is labelled a platform coupon; null, empty or any other
        // type is labelled restricted.
        if (!Kits.Empty.check(dataBean.type) && "PLATFORM".equals(dataBean.type)) {
            holder.couponType.setText("平台券");
        } else {
            holder.couponType.setText("限定券");
        }

        // The selected state, not the checked state, carries isSelect, so the mark comes from the
        // view's selected-state styling.
        holder.checkBox.setSelected(dataBean.isSelect == 1);

        holder.checkBox.setOnClickListener(v -> {

            onCheckClick(dataBean, position, holder, v);
        });

        holder.couponLayout.setOnClickListener(v -> {

            onItemClick(dataBean, position, holder, v);
        });
    }

    /**
     * Tap handling for the check box; onItemClick below does the same for the coupon body.
     */
    private void onCheckClick(CouponBean.DataBean dataBean, int position, CouponViewHolder holder, View v) {
        if ("0".equals(dataBean.is_enable)) {
            ToastUtil.toast("此代金券不可用");
        } else {
            // selectPosition only rewrites the isSelect flags; the rows show the new selection
            // when they are next bound.
            selectPosition(position);
            recItemClick.onItemClick(position, dataBean, 0, holder);
        }
    }

    private void onItemClick(CouponBean.DataBean dataBean, int position, CouponViewHolder holder, View v) {
        if ("0".equals(dataBean.is_enable)) {
            ToastUtil.toast("此代金券不可用");
        } else {
            selectPosition(position);
            recItemClick.onItemClick(position, dataBean, 0, holder);
        }
    }

    /**
     * Makes the given position the only one with isSelect 1 and clears every other item. Three
     * coupons and position 1 give flags 0, 1, 0. A position outside the list clears all of them,
     * and a null or empty list is left untouched.
     */
    public final void selectPosition(int position) {
        if (data != null && data.size() > 0) {
            for (int j = 0; j < data.size(); j++) {
                if (j == position) {
                    data.get(j).isSelect = 1;
                } else {
                    data.get(j).isSelect = 0;
                }
            }
        }
    }

    /**
     * Caches the seven row views, found by resource name through ResourceUtil.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {

        public final TextView couponNum;

        public final TextView couponName;

        public final TextView couponTime;

        public final TextView couponType;

        public final CheckBox checkBox;

        public final RelativeLayout couponLayout;

        public final RelativeLayout couponNumLayout;

        public CouponViewHolder(View itemView) {
            super(itemView);
            this.couponNum = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "cash_coupon_num"));
            this.couponName = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "cash_coupon_name"));
            this.couponTime = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "cash_coupon_time"));
            this.couponType = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "cash_coupon_type"));
            this.checkBox = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "rb_check"));
            this.couponLayout = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "rl_coupon"));
            this.couponNumLayout = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "rl_crash_num"));
        }
    }
}
