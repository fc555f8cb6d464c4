/*
 * Fills a ListDataAdapter with commission-withdrawal entries taken from a JSON cache in
 * preferences, not from data passed in by the caller. On construction, initData generates twenty
 * entries with random fees dated today, unless the cached list's first entry already carries
 * today's date, in which case the cached list is reused. Any newly generated list is written back
 * under the same preference key. Each row formats the entry's fee into the
 * successful_withdrawal_commission string and shows its time.
 */
package com.my.banana.ui.adapter;

import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.ErrorReporter;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.Bills;
import com.my.banana.ui.adapter.rv.ListDataAdapter;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;


public class CommissionHistoryAdapter extends ListDataAdapter<Bills.HistoryBean> {

    public CommissionHistoryAdapter(Context context) {
        super(context);
        initData();
    }

    private void initData() {
        // The list is emptied either way, so generated entries are added to an empty list and
        // never appended to old ones.
        if(getItems() == null){
            setItems(new ArrayList<>());
        }else {
            getItems().clear();
        }
        Gson gson = new Gson();
        String str = (String) PrefsHelper.get(getContext(), "PayBillsRVAdapterData", "");
        // Today's date as yyyy-MM-dd in the default time zone. It is written into each generated
        // entry and compared with the cached first entry, so a cached list is reused only on the
        // day it was made.
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        ErrorReporter.log(StringUtil.isEmpty(str));
        if(StringUtil.isEmpty(str)){
            for (int i = 0; i < 20; i++) {
                // Math.random()*20+1 lies in [1, 21), and rounding gives 1 to 21, so after the
                // multiply by 100 the stored fees run from 100 to 2100, kept as text.
                int fee = (int)Math.round(Math.random() * 20 + 1);
                Bills.HistoryBean historyBean = new Bills.HistoryBean();
                historyBean.setTime(time);
                historyBean.setFee(fee * 100 + "");
                getItems().add(historyBean);
            }
            PrefsHelper.put(getContext(), "PayBillsRVAdapterData", gson.toJson(getItems()));
        }else {
            ArrayList<Bills.HistoryBean> arrayList = gson.fromJson(str, new TypeToken<ArrayList<Bills.HistoryBean>>(){}.getType());
            ErrorReporter.log("timeInfo = " + time + "; " + "list.get(0).getTime() = " + arrayList.get(0).getTime());
            // Only the first cached entry's date is compared, since every entry of a generated
            // list gets the same date. On a new day twenty entries are regenerated, and this range
            // of 0 to 20 gives fees from 0 to 2000.
            if(!time.equals(arrayList.get(0).getTime())){
                for (int i = 0; i < 20; i++) {
                    int fee = (int)Math.round(Math.random() * 20);
                    Bills.HistoryBean historyBean = new Bills.HistoryBean();
                    historyBean.setTime(time);
                    historyBean.setFee(fee * 100 + "");
                    getItems().add(historyBean);
                }
                PrefsHelper.put(getContext(), "PayBillsRVAdapterData", gson.toJson(getItems()));
            }else {
                // On the same day, the deserialized list replaces the emptied one.
                setItems(arrayList);
            }
        }
        // Called after every branch, so whichever list ended up set is the one shown.
        refresh();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new CommissionViewHolder();
    }

    private final class CommissionViewHolder extends BaseViewHolder {
        private TextView descTv;
        private TextView timeTv;

        public CommissionViewHolder() {
            super(R.layout.item_pay_bill);
            descTv = (TextView) findViewById(R.id.desc_tv);
            timeTv = (TextView) findViewById(R.id.time_tv);
        }

        @Override
        public void bindItem(int position) {
            Bills.HistoryBean data = CommissionHistoryAdapter.this.getItem(position);
            // The fee text goes into the localized format string as it is, with no parsing or
            // scaling.
            descTv.setText(String.format(CommissionHistoryAdapter.this.getContext().getString(R.string.successful_withdrawal_commission), data.getFee()));
            timeTv.setText(data.getTime());
        }
    }


}
