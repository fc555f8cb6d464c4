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

import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.base.ui.BaseRecyclerAdapter;
import com.my.banana.bl.bizinterface.BillsLoader;
import com.my.banana.bl.bizinterface.model.Bills;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ui.adapter.BillAdapter;

/**
 * BillsFragment displays bills and history for a logged-in user.
 * It handles loading bill data and updating the UI accordingly.
 */
public class BillsFragment extends BaseFragment {
    // Root view of the fragment
    View rootView;

    // RecyclerView to display the list of bill history
    RecyclerView recyclerView;

    // Adapter for the bill history
    BillAdapter historyAdapter;

    // Loader responsible for fetching bills data
    BillsLoader billsLoader;

    // Layout to show when there are no bills available
    LinearLayout emptyLayout;

    // Handler to manage UI updates based on data loading events
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Loader callbacks post here so that view changes run on the thread whose Looper created
        // this handler, normally the main thread.
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Data loaded successfully, populate the RecyclerView
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                    // A new adapter is built on every load, so any expanded state from earlier
                    // items is lost.
                    historyAdapter = new BillAdapter(requireActivity());
                    // For what = 1, obj must hold a Bills instance, as set in onBillsLoaded.
                    Bills character = (Bills) msg.obj;
                    historyAdapter.setItems(character.getHistory()); // Set the loaded bill history

                    // Set a click listener for view actions in each item
                    historyAdapter.setOnChildClickListener(R.id.look_tv, new BaseRecyclerAdapter.OnChildClickListener() {
                        @Override
                        public void onChildClick(RecyclerView parent, View view, int position) {
                            // The position indexes the adapter's own item list, so the toggled
                            // bean is the one that was clicked; every item must be a HistoryBean.
                            Bills.HistoryBean history = (Bills.HistoryBean) historyAdapter.getItems().get(position);
                            // Toggle the expanded state of the item
                            history.setExpanded(!history.isExpanded());
                            historyAdapter.refresh();
                        }
                    });

                    recyclerView.setAdapter(historyAdapter); // Bind the adapter to the RecyclerView
                    historyAdapter.refresh(); // Refresh the adapter's items
                    break;
                case 2:
                    // Loading failed or found no bills, show the empty state
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                    TextView hint = rootView.findViewById(R.id.hint);
                    hint.setText(getText(R.string.empty_bill)); // Display a localized empty bill message
                    break;
                // In the code shown, nothing sends what = 3.
                case 3:
                    // Hide the loading layout
                    rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Load bills, or display an empty state if the user is not logged in.
     */
    private void loadBills() {
        // When logged out, no loader is created and the empty state is set directly on the calling
        // thread.
        if (UserInfo.getInstance().isLoggedIn()) {
            // Initialize the loader if the user is logged in
            billsLoader = new BillsLoader(requireActivity());
            billsLoader.fetchBills(new BillsLoader.BillsCallback() {
                @Override
                public void onError2(String msg) {
                    // Handle data loading failure
                    Message message = handler.obtainMessage();
                    // The error text is carried in obj, but case 2 ignores it and always shows the
                    // fixed empty_bill string.
                    message.obj = msg;
                    message.what = 2; // Trigger display of empty or error message
                    message.sendToTarget();
                }

                @Override
                public void onBillsLoaded(Bills bills) {
                    // If no bill history is found, show the empty state
                    if (bills.getHistory().size() == 0) {
                        handler.sendEmptyMessage(2);
                        return;
                    }

                    // Notify handler to populate RecyclerView
                    Message message = handler.obtainMessage();
                    message.obj = bills;
                    message.what = 1;
                    message.sendToTarget();
                }
            });
        } else {
            // Display empty state if user is not logged in
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            TextView hint = rootView.findViewById(R.id.hint);
            hint.setText(getText(R.string.empty_bill)); // Show localized empty message

            rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE); // Hide loading layout
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout and find necessary views
        rootView = inflater.inflate(R.layout.fragment_bills_character_list, null);
        // These views must be assigned before loadBills runs, since the logged-out branch uses
        // them at once.
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyLayout = rootView.findViewById(R.id.empty_layout);

        // Load bills data
        loadBills();

        return rootView;
    }
}
