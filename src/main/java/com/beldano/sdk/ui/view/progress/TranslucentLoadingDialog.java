/*
 * Loading dialog that shows a spinning progress drawable with an optional message line and a
 * second text line. The setters only store values in fields. onCreate, which Dialog runs when the
 * dialog is first shown, reads them to fill in the views, so they must be set before then. cancel
 * forwards to the registered ProgressDialogUtil.DismissListener, and stop halts the spinner
 * animation.
 */
package com.beldano.sdk.ui.view.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

public class TranslucentLoadingDialog extends Dialog {

    private ImageView mProgressBar;
    private ProgressDrawable mProgressDrawable;
    private String mMessage;
    private String mNewText;
    private boolean newTextGone;
    /**
     * Integer.MIN_VALUE marks that no text color was set, so the message view keeps the layout's
     * color.
     */
    private int color = Integer.MIN_VALUE;
    private ProgressDialogUtil.DismissListener mDismissListener;

    public TranslucentLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public TranslucentLoadingDialog(Context context) {
        // The one-argument form uses the aw_DialogAppTheme style, looked up by name.
        this(context, ResourceUtil.getStyleId(context, "aw_DialogAppTheme"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(getContext(), "aw_loadingdialog_layout"));

        int msgId = ResourceUtil.getId(getContext(), "loadingdialog_msg");
        TextView tvTips = findViewById(msgId);

        int newMsgId = ResourceUtil.getId(getContext(), "aw_tv_loading");
        TextView tvNewText = findViewById(newMsgId);

        int loadId = ResourceUtil.getId(getContext(), "aw_common_empty_progressbar_iv");
        mProgressBar = findViewById(loadId);

        mProgressDrawable = new ProgressDrawable();
        int colorId = ResourceUtil.getColorId(getContext(), "aw_color_white");
        // The spinner is drawn in the aw_color_white resource color whatever color is set through
        // setTextColor.
        mProgressDrawable.setColor(ContextCompat.getColor(getContext(), colorId));
        mProgressBar.setImageDrawable(mProgressDrawable);

        if (mProgressDrawable != null) {
            mProgressDrawable.start();
        } else {
            Drawable drawable = mProgressBar.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            } else {
                mProgressBar.animate().rotation(360 * 100).setDuration(10000 * 10L);
            }
        }

        // Hiding happens first, and a non-empty mNewText is still written into the hidden view
        // below.
        if (newTextGone) {
            tvNewText.setVisibility(View.GONE);
        }

        // A null or empty message hides the message line entirely rather than showing an empty
        // row.
        if (TextUtils.isEmpty(mMessage)) {
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(mMessage);
        }

        // An empty mNewText leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(mNewText)) {
            tvNewText.setText(mNewText);
        }

        // The custom color applies only to the message line, not to the second text line.
        if (color != Integer.MIN_VALUE) {
            tvTips.setTextColor(color);
        }
    }

    @Override
    public void cancel() {
        // The listener runs only on cancel, after the dialog's own cancel handling, so closing
        // through dismiss does not call it.
        super.cancel();
        if (mDismissListener != null) {
            mDismissListener.dismiss();
        }
    }

    /**
     * @param message 提示消息
     */
    public void setText(String message) {
        mMessage = message;
    }

    public void setNewText(String newText) {
        mNewText = newText;
    }

    public void setNewTextGone(boolean isGone) {
        newTextGone = isGone;
    }

    /**
     * @param id 提示消息 string.xml 的 id
     */
    public void setText(int id) {
        // Resolves the string through the dialog's context and then stores it as setText(String)
        // does.
        setText(getContext().getResources().getString(id));
    }

    /**
     * 只针对文字
     */
    public void setTextColor(int color) {
        this.color = color;
    }

    public void setDismissListener(ProgressDialogUtil.DismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    public void stop() {
        if (mProgressDrawable != null) {
            mProgressDrawable.stop();
        } else {
            Drawable drawable = mProgressBar.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            } else {
                // Fallback for an image that is not animatable: rotation returns to 0 over 300 ms.
                mProgressBar.animate().rotation(0).setDuration(300);
            }
        }
    }
}
