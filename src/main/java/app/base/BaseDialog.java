/*
 * Dialog base class and builder for SDK screens. show registers the dialog in DialogManager under
 * its name once the window is shown, and dismiss queues its removal by instance on the main
 * looper. The Builder collects size, dim amount and per-view listeners. build then inflates the
 * named layout, attaches each listener to the view with that id and sizes the window; show must be
 * called afterwards.
 */
package app.base;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import app.page.DialogManager;

/**
 * SDK 弹窗基类：按名称加载布局，显示时登记到 DialogManager，关闭时注销。
 */
public class BaseDialog extends Dialog {

    /**
     * 登记名（一般为弹窗类名），DialogManager 按它查找、替换、关闭弹窗
     */
    public String name;
    /**
     * DialogManager.hideAllDialogs 隐藏时置为 true
     */
    public boolean hidden;
    /**
     * 被同名新弹窗替换时由 DialogManager 置为 true（它已先从列表移出）
     */
    public boolean replaced;

    public BaseDialog(Activity activity, String name) {
        // Every SDK dialog uses the aw_DialogAppTheme style, looked up by name.
        super(activity, ResourceUtil.getStyleId(activity, "aw_DialogAppTheme"));
        this.name = name;
    }

    @Override
    public void show() {
        super.show();
        // Registration comes after super.show(), so a show that throws leaves nothing registered.
        DialogManager.addDialog(this, name);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 登记是 post 到主线程的，注销也 post，排在登记之后（show 后立即 dismiss 也不会残留）；
        // 按实例移出，已被移出的（替换、批量关闭）不受影响，也不会误删同名的新弹窗
        MainLooper.getInstance().post(() -> DialogManager.getDialogs().remove(this));
    }

    public static class Builder {
        public final Activity activity;
        public final String layoutName;
        public final String name;
        /**
         * Holds pixels after conversion, or a negative layout constant passed through unchanged.
         */
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * -1 leaves the theme's dim amount in place; build applies only values of 0 or more.
         */
        public float dimAmount = -1F;
        public final SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();
        public final SparseArray<CompoundButton.OnCheckedChangeListener> checkedListeners = new SparseArray<>();

        public Builder(Activity activity, String layoutName, String name) {
            this.activity = activity;
            this.layoutName = layoutName;
            this.name = name;
        }

        /**
         * @param dp 宽度(dp)，MATCH_PARENT / WRAP_CONTENT 原样使用
         */
        public Builder setWidth(int dp) {
            // 320 dp becomes dip2px(320) pixels, while -1 (MATCH_PARENT) and -2 (WRAP_CONTENT)
            // stay as they are.
            this.width = dp < 0 ? dp : DensityUtil.dip2px(dp);
            return this;
        }

        /**
         * @param dp 高度(dp)，MATCH_PARENT / WRAP_CONTENT 原样使用
         */
        public Builder setHeight(int dp) {
            this.height = dp < 0 ? dp : DensityUtil.dip2px(dp);
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setOnClickListener(int id, View.OnClickListener listener) {
            // Keyed by view id, so a second listener for the same id replaces the first.
            clickListeners.put(id, listener);
            return this;
        }

        public Builder setOnCheckedChangeListener(int id, CompoundButton.OnCheckedChangeListener listener) {
            checkedListeners.put(id, listener);
            return this;
        }

        public BaseDialog build() {
            BaseDialog dialog = new BaseDialog(activity, name);
            // Inflated with a null parent, so the root's own layout width and height are dropped;
            // window.setLayout below decides the size.
            View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, layoutName), null);
            dialog.setContentView(contentView);
            // Touches outside never dismiss it; back can still cancel, since the cancelable flag
            // is left at its default.
            dialog.setCanceledOnTouchOutside(false);
            for (int i = 0; i < clickListeners.size(); i++) {
                // Each registered id must exist in the layout; otherwise findViewById returns null
                // and the call throws.
                contentView.findViewById(clickListeners.keyAt(i)).setOnClickListener(clickListeners.valueAt(i));
            }
            for (int i = 0; i < checkedListeners.size(); i++) {
                // The view is assigned to CompoundButton, so the id must name a CheckBox, Switch
                // or similar.
                CompoundButton button = contentView.findViewById(checkedListeners.keyAt(i));
                button.setOnCheckedChangeListener(checkedListeners.valueAt(i));
            }
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(width, height);
                if (dimAmount >= 0) {
                    window.setDimAmount(dimAmount);
                }
            }
            return dialog;
        }
    }
}
