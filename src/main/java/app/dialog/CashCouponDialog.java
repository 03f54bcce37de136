/*
 * Shows a coupon picker dialog and reports the user's choice to a CouponSelectListener. show
 * builds the dialog and its list adapter. setCoupons then fills that adapter and works out which
 * coupon starts selected, so it must be called after show. Each way out of the dialog (the close
 * icon, the "no coupon" row or box, or a list item) calls the listener when one is set, then
 * dismisses. The listener is read at click time, so setListener may be called before or after
 * show.
 */
package app.dialog;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

import adapter.CouponAdapter;
import app.base.BaseDialog;

public class CashCouponDialog {
    public BaseDialog dialog;
    public CouponAdapter adapter;
    public CouponBean.DataBean selectedCoupon;
    public CheckBox noUseCheckBox;
    public CouponSelectListener listener;

    public void show(Activity activity) {
        dismissDialog();
        // Width is 400 in landscape and 340 otherwise, and is passed to the builder's setWidth.
        int width = Constants.IS_LANDSCAPE? 400 :340 ;
        dialog = new BaseDialog.Builder(activity, "aw_dialog_use_crash", this.getClass().getName())
                .setWidth(width)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .setOnClickListener(ResourceUtil.getId(activity, "rl_no_use_crash"), this::onNoUseRowClick)
                .setOnClickListener(ResourceUtil.getId(activity, "no_use_crash"), this::onNoUseCheckClick)
                .build();
        dialog.show();
        // Looked up after show so the view exists. selectNoCoupon, the item callback and
        // setCoupons all use this field, so none of them may run before show.
        noUseCheckBox = dialog.findViewById(ResourceUtil.getId(activity, "no_use_crash"));
        //屏蔽返回按键
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode==KeyEvent.KEYCODE_BACK);
        setupRecycler(activity);
    }

    /**
     * Closing keeps the current choice: it passes selectedCoupon back unchanged, with a null list
     * and an empty message.
     */
    private void onCloseClick(View view) {
        if(listener!=null){
            listener.onCouponSelected(selectedCoupon, null,"");
        }
        dismissDialog();
    }

    private void onNoUseRowClick(View view) {
        selectNoCoupon();
    }

    private void onNoUseCheckClick(View view) {
        selectNoCoupon();
    }

    /**
     * Clears every item's isSelect flag and redraws the list, then reports a null coupon with a
     * fixed label. All of this runs only when a listener is set, but the dialog is dismissed
     * either way.
     */
    public final void selectNoCoupon(){
        if(listener!=null){
            if(adapter.getDataSource() != null){
                for (CouponBean.DataBean datum : adapter.getDataSource()) {
                    datum.isSelect = 0;
                }
                adapter.notifyDataSetChanged();
            }
            selectedCoupon=null;
            noUseCheckBox.setSelected(true);
            listener.onCouponSelected(null, null, "不使用代金券 >");
        }
        dismissDialog();
    }

    public final void setupRecycler(Activity activity){
        RecyclerView recyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new CouponAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<CouponBean.DataBean, CouponAdapter.CouponViewHolder>() {
            @Override
            public void onItemClick(int position, CouponBean.DataBean model, int tag, CouponAdapter.CouponViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                // Without a listener a tap does nothing and the dialog stays open. Only
                // selectedCoupon changes here; the tapped model's isSelect flag is left as it was.
                if(listener != null){
                    selectedCoupon = model;
                    listener.onCouponSelected(model, null,"");
                    noUseCheckBox.setSelected(false);
                    dismissDialog();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public final void dismissDialog(){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Does nothing before show, because adapter is still null, or when there is no data. If
     * several items have isSelect == 1, the last one wins. When none is flagged, the "no coupon"
     * box is selected and no coupon is kept.
     */
    public void setCoupons(CouponBean couponBean){
        if(adapter!=null){
            if(couponBean!=null && couponBean.data!=null){
                // The progress dialog is closed only when data arrived; a null bean or null list
                // leaves it open.
                ProgressDialogUtil.getInstance().close();
                adapter.setData(couponBean.data);
                boolean isSelect = false;
                this.selectedCoupon = null;
                // isSelect only records whether any flag was 1. With flags 0, 0 the "no coupon"
                // box ends selected; with flags 0, 1 it ends cleared.
                for (CouponBean.DataBean datum : couponBean.data) {
                    if(datum.isSelect==1){
                        this.selectedCoupon =datum;
                        isSelect=true;
                    }
                }
                noUseCheckBox.setSelected(!isSelect);
            }
        }
    }

    public void setListener(CouponSelectListener listener) {
        this.listener = listener;
    }

    public interface CouponSelectListener{
        /**
         * 选择代金券之后
         */
        void onCouponSelected(CouponBean.DataBean coupon, CouponBean coupons, String canUseMsg);
    }
}
