/*
 * Shows the user's invitation history in a RecyclerView, or an empty-state layout with a hint when
 * there is nothing to show or the user is not logged in. onCreateView inflates the layout, caches
 * the list and empty views, and checks login state. Callers then pass history entries to
 * showHistory, which switches between the two views. The list view and the empty layout are kept
 * mutually exclusive: each path that shows one sets the other to GONE.
 */
package com.my.banana.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.bizinterface.model.Bills;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ui.adapter.InvitedAdapter;

import java.util.ArrayList;
import java.util.List;

public class InvitedFragment extends BaseFragment {
    View rootView;
    RecyclerView recyclerView;
    ConstraintLayout emptyLayout;
    InvitedAdapter adapter;
    /**
     * Backing list shared with the adapter once showHistory creates it; later calls refill this
     * same list instead of handing the adapter a new one.
     */
    private List<Bills.HistoryBean> historyList = new ArrayList<>();

    public InvitedFragment() {
        // The handler is not stored, so no messages reach it.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 carries a Bills object in obj and shows its history entries; message 2
                // shows the empty hint with no payload.
                switch (msg.what) {
                    case 1: {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);

                        Bills result = (Bills) msg.obj;
                        // This local list shadows the field, so this path binds a new adapter
                        // directly to the message's list and leaves the field untouched.
                        List<Bills.HistoryBean> historyList = result.getHistory ();
                        if (historyList != null && !historyList.isEmpty ()) {

                            adapter = new InvitedAdapter (InvitedFragment.this.requireActivity ());
                            adapter.setItems (historyList);
                            recyclerView.setAdapter (adapter);
                            adapter.refresh ();
                        } else {
                            showEmptyHint();
                        }
                        break;
                    }
                    case 2: {
                        showEmptyHint();
                        break;
                    }
                }
            }
        };
    }

    /**
     * Only the logged-out case changes the views; when logged in, both views keep the visibility
     * set in the layout until showHistory runs.
     */
    private void checkEmptyState() {
        boolean isLoggedIn = UserInfo.getInstance ().isLoggedIn();

        if (!isLoggedIn) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            TextView hint = rootView.findViewById (R.id.hint);
            hint.setText("您还没有邀请~");
        }
    }

    private void showEmptyHint() {
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        TextView hint = rootView.findViewById (R.id.hint);
        hint.setText("您还没有邀请~");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout is not attached to container; the framework
        // attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_invited, null);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyLayout = rootView.findViewById(R.id.empty_layout);

        checkEmptyState();

        return rootView;
    }

    /**
     * Needs onCreateView to have run first, because recyclerView, emptyLayout and rootView are
     * only assigned there. A null or empty list takes the else branch and shows the hint.
     */
    public void showHistory(List<Bills.HistoryBean> historyList) {

        if (historyList != null && !historyList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            this.historyList.clear ();
            this.historyList.addAll (historyList);
            // The adapter is created once and keeps pointing at the field list, so a second call
            // with three entries clears the field, adds the three, and only needs refresh.
            if (adapter == null) {
                adapter = new InvitedAdapter (InvitedFragment.this.requireActivity ());
                adapter.setItems (this.historyList);
            }
            // Re-attaching only when different avoids resetting the RecyclerView on every call
            // while still covering an adapter set elsewhere.
            if (recyclerView.getAdapter () != adapter) {
                recyclerView.setAdapter (adapter);
            }
            adapter.refresh ();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            TextView hint = rootView.findViewById (R.id.hint);
            hint.setText("您还没有邀请~");
        }
    }


}
