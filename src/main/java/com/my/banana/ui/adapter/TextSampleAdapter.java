/*
 * Shows a list of strings with one selected index drawn in the theme colour and every other row in
 * the title colour. setSelectedIndex records the old index and refreshes only the old and new
 * rows, so their text colours swap without a full rebind.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.ui.adapter.ItemSelectable;
import com.my.banana.ui.adapter.rv.ListDataAdapter;

public class TextSampleAdapter extends ListDataAdapter<String> implements ItemSelectable {
    private int itemLayoutId = R.layout.text_samples_left_item;

    /**
     * Starts at 0, so the first item is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = 0;
    private int previousIndex = -1;


    public TextSampleAdapter(Context context) {
        super(context);
    }


    public void setSelectedIndex(int selectedIndex) {
        // Both rows are refreshed. For example, moving from 2 to 5 rebinds row 5 and then row 2;
        // choosing the same index rebinds that row twice.
        previousIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        notifyItemChanged(selectedIndex);
        notifyItemChanged(previousIndex);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TextItemHolder(itemLayoutId);
    }


    private final class TextItemHolder extends BaseViewHolder {
        /**
         * Resolved in the field initializer, which runs after the BaseViewHolder constructor has
         * finished.
         */
        private final TextView nameView= (TextView) findViewById(R.id.name_tv);

        public TextItemHolder(int itemLayoutId) {
            super(itemLayoutId);
        }

        @Override
        public void bindItem(int i) {
            nameView.setText(getItem(i));
            // Colour is reset on every bind because a recycled holder may have last shown the
            // selected row.
            if (selectedIndex == i) {
                nameView.setTextColor(getColor(R.color.theme_color));

            } else {
                nameView.setTextColor(getColor(R.color.title_txt));
            }
        }
    }

}
