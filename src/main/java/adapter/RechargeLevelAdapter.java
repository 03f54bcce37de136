/*
 * Shows recharge amounts as a list where each RechargeLevelBean with a non-empty level becomes a
 * selectable button labelled with the level plus " i币", and a bean with an empty level becomes a
 * text field for a custom amount. Selection lives in the beans' isSelect flags, kept single by
 * selectItem, while selectedPosition remembers the last tapped button so its row can be redrawn.
 * Taps and focus are reported to recItemClick with TYPE_SELECT or TYPE_EDIT, and typed text goes
 * to the TextChangeListener. recItemClick has to be set before the first tap or focus, because it
 * is called without a null check.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldano.sdk.bean.RechargeLevelBean;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

import app.base.BaseRecyclerAdapter;

public class RechargeLevelAdapter extends BaseRecyclerAdapter<RechargeLevelBean, RechargeLevelAdapter.MoneyViewHolder> {
    /**
     * Sent as the type argument so the receiver can tell a button tap (TYPE_SELECT) from a tap or
     * focus on the custom field (TYPE_EDIT).
     */
    public static int TYPE_SELECT = 0;
    public static int TYPE_EDIT = 1;
    public TextChangeListener textWatchListener;
    /**
     * Index of the last tapped button, starting at 0; focusing the field redraws this row but does
     * not move it.
     */
    public int selectedPosition;

    public RechargeLevelAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<RechargeLevelBean> data) {
        super.addData(data);
    }


    @Override
    public MoneyViewHolder onCreateViewHolder(View view) {
        return new MoneyViewHolder(view);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_recharge_level";
    }

    @Override
    public void onBindViewHolder(MoneyViewHolder viewHolder, int position) {
        RechargeLevelBean dataBean = this.data.get(position);
        viewHolder.button.setText(dataBean.level + " i币");

        // An empty level marks the custom-amount row; level must be non-null, since isEmpty is
        // called on it.
        if (!dataBean.level.isEmpty()) {
            viewHolder.button.setVisibility(View.VISIBLE);
            viewHolder.editText.setVisibility(View.GONE);
        } else {
            viewHolder.button.setVisibility(View.GONE);
            viewHolder.editText.setVisibility(View.VISIBLE);
        }
        // Drawn from the flag, so the notifyItemChanged calls in the listeners rebind rows showing
        // the new selection.
        viewHolder.button.setSelected(dataBean.isSelect == 1);

        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags change before the refreshes so the rebinds see them: tapping row 2 while
                // row 0 was selected redraws row 0 unselected and row 2 selected, then stores 2.
                selectItem(position);
                viewHolder.editText.setBackgroundResource(ResourceUtil.getDrawableId(context, "aw_bg_shape_8c8c8c_r5"));
                notifyItemChanged(selectedPosition);
                notifyItemChanged(position);
                selectedPosition = position;
                recItemClick.onItemClick(position, dataBean, TYPE_SELECT, viewHolder);
            }
        });
        viewHolder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flags change here; no row is refreshed, so button highlights catch up
                // at their next bind.
                selectItem(position);
                recItemClick.onItemClick(position, dataBean, TYPE_EDIT, viewHolder);
            }
        });
        viewHolder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus acts: the field gets the highlighted background and the
                // previously tapped button's row is redrawn unselected; losing focus does nothing.
                if (hasFocus) {
                    viewHolder.editText.setBackgroundResource(ResourceUtil.getDrawableId(context, "aw_bg_shape_theme_r5"));
                    selectItem(position);
                    notifyItemChanged(selectedPosition);
                    recItemClick.onItemClick(position, dataBean, TYPE_EDIT, viewHolder);
                }
            }
        });
        // Added once per holder: the watcher reads only this holder's field, and one more on each
        // rebind would report every edit again.
        if (viewHolder.editText.getTag() == null) viewHolder.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (textWatchListener != null)
                    textWatchListener.onTextChange(viewHolder.editText.getText().toString().trim());
            }
        });
        // The tag marks this holder as already carrying its watcher.
        viewHolder.editText.setTag(viewHolder);

    }

    /**
     * Sets isSelect to 1 at position and 0 everywhere else, e.g. four beans and position 2 give
     * 0,0,1,0; a position outside the list clears every flag, and a null or empty list is left as
     * is.
     */
    public final void selectItem(int position) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (i == position) {
                    data.get(i).isSelect = 1;
                } else {
                    data.get(i).isSelect = 0;
                }
            }
        }
    }

    public void setTextWatchListener(TextChangeListener textWatchListener) {
        this.textWatchListener = textWatchListener;
    }

    public static class MoneyViewHolder extends RecyclerView.ViewHolder {

        public final Button button;
        public final EditText editText;

        public MoneyViewHolder(View itemView) {
            super(itemView);
            this.button = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "bt_money"));
            this.editText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "et_money"));
        }
    }

    public interface TextChangeListener {
        void onTextChange(String str);
    }
}
