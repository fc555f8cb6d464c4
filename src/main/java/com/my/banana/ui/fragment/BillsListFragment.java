/*
 * Shows the user's bill history as a list, or an empty hint when nothing can be shown.
 * onCreateView inflates the layout and calls loadBills. For a logged-out user, loadBills shows the
 * empty hint at once; otherwise it starts a BillsLoader with the fragment as its callback. The
 * loader's callbacks post numbered messages to the handler, whose handleMessage hides the loading
 * layout and switches between the list and the empty layout, so every view change runs on the
 * handler's thread.
 */
package com.my.banana.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.bizinterface.model.Bills;
import com.my.banana.bl.bizinterface.BillsLoader;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ui.adapter.BillHistoryAdapter;
import com.my.widget.ListViewForScrollView;

public class BillsListFragment extends BaseFragment implements BillsLoader.BillsCallback{
    View rootView;
    ListViewForScrollView listView;
    LinearLayout emptyLayout;
    BillHistoryAdapter billsAdapter;
    BillsLoader billsLoader;

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the fragment. Message 1 carries a Bills in obj, message 2 shows the empty hint,
     * and message 3 only hides the loading layout.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what) {
                case 1:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    // A fresh adapter is built for every message 1, replacing any earlier adapter
                    // on the list.
                    billsAdapter = new BillHistoryAdapter((Bills)msg.obj, requireActivity());
                    listView.setAdapter(billsAdapter);
                    billsAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    ((TextView)rootView.findViewById(R.id.hint)).setText(getText(R.string.empty_bill));
                    break;
                case 3:
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void loadBills() {
        // No loader is created when logged out, so the loading layout has to be hidden here
        // directly.
        if (!UserInfo.getInstance().isLoggedIn()) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            ((TextView)rootView.findViewById(R.id.hint)).setText(getText(R.string.empty_bill));
            rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        } else {
            billsLoader = new BillsLoader(requireActivity());
            billsLoader.fetchBills(this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bills_list, null);
        listView = (ListViewForScrollView) rootView.findViewById(R.id.work_list);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        loadBills();
        return rootView;
    }

    @Override
    public void onError2(String error) {
        Message message = handler.obtainMessage();
        message.obj = error;
        message.what = 2;
        message.sendToTarget();
    }

    @Override
    public void onBillsLoaded(Bills bills) {
        // An empty history returns before obtaining a message, so the handler is not reached in
        // that case.
        if (bills.getHistory().size() == 0) return;
        Message message = handler.obtainMessage();
        message.obj = bills;
        message.what = 1;
        message.sendToTarget();
    }

}
