/*
 * Lists recharge amounts for the landscape item layout: a bean with a non-empty level is shown as
 * a button reading the level plus " i币", and a bean with an empty level as a field for typing a
 * custom amount. Which bean is chosen is held in each bean's isSelect flag, which selectItem keeps
 * to a single 1, and selectedPosition holds the last tapped button so that row can be refreshed.
 * Taps and focus go to recItemClick tagged TYPE_SELECT or TYPE_EDIT, and text edits go to the
 * TextChangeListener. recItemClick must be assigned before the user touches a row, as it is
 * invoked without a null check.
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

public class RechargeLevelLandscapeAdapter extends BaseRecyclerAdapter<RechargeLevelBean, RechargeLevelLandscapeAdapter.MoneyViewHolder> {
    /**
     * Passed as the type argument, letting the receiver separate a button tap (TYPE_SELECT) from
     * touching or focusing the custom field (TYPE_EDIT).
     */
    public static int TYPE_SELECT = 0;
    public static int TYPE_EDIT = 1;
    /**
     * Gets the trimmed field text after every edit; while null, edits go unreported.
     */
    public TextChangeListener textWatchListener;
    /**
     * Last tapped button's index, initially 0; focus on the field refreshes that row but leaves
     * the index unchanged.
     */
    public int selectedPosition;

    public RechargeLevelLandscapeAdapter(Context context) {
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
        return "aw_adapter_recharge_level_landscape";
    }

    @Override
    public void onBindViewHolder(MoneyViewHolder viewHolder, int position) {
        RechargeLevelBean dataBean = this.data.get(position);
        viewHolder.button.setText(dataBean.level + " i币");

        // Empty level means this is the custom-amount row; level may not be null, as isEmpty is
        // called on it.
        if (!dataBean.level.isEmpty()) {
            viewHolder.button.setVisibility(View.VISIBLE);
            viewHolder.editText.setVisibility(View.GONE);
        } else {
            viewHolder.button.setVisibility(View.GONE);
            viewHolder.editText.setVisibility(View.VISIBLE);
        }
        // Read from the flag on every bind, which is how the later notifyItemChanged calls show a
        // changed selection.
        viewHolder.button.setSelected(dataBean.isSelect == 1);

        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updating flags first matters because the refreshes rebind from them; with row 1
                // selected, tapping row 3 redraws 1 off and 3 on, then selectedPosition becomes 3.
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
                // Flags are updated without any refresh, so buttons show the change only when next
                // rebound.
                selectItem(position);
                recItemClick.onItemClick(position, dataBean, TYPE_EDIT, viewHolder);
            }
        });
        viewHolder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Acts only on gaining focus: highlighted background, then the last tapped
                // button's row is redrawn unselected; losing focus leaves everything alone.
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
        // Tagging records that this holder's watcher is in place.
        viewHolder.editText.setTag(viewHolder);

    }

    /**
     * Marks only position with 1 and every other bean with 0; for five beans and position 4 the
     * flags become 0,0,0,0,1, an out-of-range position leaves all at 0, and a null or empty list
     * is untouched.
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
