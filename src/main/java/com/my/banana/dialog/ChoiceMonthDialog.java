/*
 * Shows a bottom-anchored wheel picker of month counts, each labelled with its total price, and
 * reports the chosen zero-based index to a listener when the confirm button is tapped.
 * setChargeInfo must be called before the dialog is first shown, since onCreate reads the charge
 * info's promotion price. The number of months comes from a stored preference string. Scrolling
 * updates the highlighted row, and selectedIndex is what confirm sends. MonthWheelAdapter builds
 * each row's label from the outer class's price field.
 */
package com.my.banana.dialog;

import com.my.banana.common.util.AppPreferences;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.widget.wheelview.WheelView;
import com.my.widget.wheelview.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

public class ChoiceMonthDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView tvCancel, tvSure;
    WheelView wheelView;
    List<String> months = new ArrayList<>();
    com.my.banana.login.callback.CodeListener listener;
    private int selectedTextSize = 20;
    private int normalTextSize = 14;
    MonthWheelAdapter adapter;
    ChargeInfo chargeInfo;
    int price;
    /**
     * Zero-based wheel position sent on confirm, so 0 means one month.
     */
    int selectedIndex;

    public ChoiceMonthDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
        selectedIndex = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice_month);
        // Width is set to the full screen width in pixels so the sheet spans the display, while
        // the height follows the content.
        getWindow().setLayout(com.my.banana.common.util.ScreenUtil.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        tvCancel = findViewById(R.id.m_cancle_tv);
        tvSure = findViewById(R.id.m_sure_tv);
        wheelView = findViewById(R.id.wheelview);
        String monthCount = AppPreferences.getInstance().getUpSVipMonth();
        // The promotion price is parsed as a float and truncated, so "9.9" becomes 9, and every
        // row total is built from this whole number.
        price = (int) Float.parseFloat(chargeInfo.promotionPrice);
        // The preference string is parsed as an int, and it gives the row count: "3" yields "1个月",
        // "2个月", "3个月".
        for (int i = 0; i < Integer.parseInt(monthCount); i++) {
            months.add((i + 1) + "个月");
        }
        // Rows are built with item 0 as the adapter's current item, even when the wheel is moved
        // to index 11 just below.
        adapter = new MonthWheelAdapter(context, months, 0, selectedTextSize, normalTextSize);
        wheelView.setVisibleItems(5);
        wheelView.setViewAdapter(adapter);
        // With more than 12 months available, the wheel starts on the twelfth row (index 11);
        // otherwise it starts on the first.
        if (Integer.parseInt(monthCount) > 12) {
            wheelView.setCurrentItem(11);
            selectedIndex = 11;
        } else {
            wheelView.setCurrentItem(0);
            selectedIndex = 0;
        }
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // While the wheel turns, only the text sizes are refreshed; selectedIndex is left
                // unchanged here.
                String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, adapter);
            }
        });
        wheelView.addScrollingListener(new com.my.widget.wheelview.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
                // selectedIndex is recorded only once scrolling stops, so confirm sends the
                // position where the wheel came to rest.
                selectedIndex = wheel.getCurrentItem();
                highlightSelected(currentText, adapter);
            }
        });
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_cancle_tv:
                dismiss();
                break;
            case R.id.m_sure_tv:
                // The listener must have been set through setListener before the user confirms.
                listener.onCode(selectedIndex);
                dismiss();
                break;
        }
    }

    private class MonthWheelAdapter extends com.my.widget.wheelview.adapter.WheelTextAdapter {

        List<String> items;

        /**
         * The layout and the R.id.tempValue text view are the row template that the base class
         * inflates.
         */
        protected MonthWheelAdapter(Context context, List<String> items, int currentItem, int selectedTextSize, int normalTextSize) {
            super(context, R.layout.item_birth_year, 0, currentItem, selectedTextSize, normalTextSize);
            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        protected CharSequence getItemText(int index) {
            if (items.size() > 0) {
                // Returns the plain month label without the price, and highlightSelected matches
                // rows against this text.
                return "" + items.get(index);
            } else {
                return "";
            }
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView tvContent = view.findViewById(R.id.tempValue);
            // The row shows the label followed by a red total of price × (index + 1), e.g. price 9
            // at index 2 gives "3个月  ¥27".
            tvContent.setText(Html.fromHtml(items.get(index) + "  <font color='#F5455F'>¥" + price * (index + 1) + "</font>"));
            return view;
        }


    }


    public void setListener(com.my.banana.login.callback.CodeListener listener) {
        this.listener = listener;
    }

    // Enlarges the item views whose text contains the selected item, shrinks the rest
    public void highlightSelected(String item, MonthWheelAdapter adapter) {
        ArrayList<View> views = adapter.getItemViews();
        int size = views.size();
        for (int i = 0; i < size; ++i) {
            View view = views.get(i);
            TextView velement = (TextView) view;
            // The match uses contains rather than equality, because each view's text also carries
            // the price suffix after the month label.
            if (velement.getText().toString().contains(item)) {
                velement.setTextSize(selectedTextSize);
            } else {
                velement.setTextSize(normalTextSize);
            }
        }

    }

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }
}
