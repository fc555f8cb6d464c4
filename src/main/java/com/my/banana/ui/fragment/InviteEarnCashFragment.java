/*
 * Shows one of two views in an inflated layout, chosen by an int "type" argument that newInstance
 * stores in the fragment's arguments Bundle. onCreateView inflates the layout and initViews reads
 * the argument back, so initViews expects that Bundle. Type 0 shows a static image; any other
 * value shows a list backed by a commission history adapter.
 */
package com.my.banana.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.ui.adapter.CommissionHistoryAdapter;

public class InviteEarnCashFragment extends BaseFragment {

    private View rootView;
    private ImageView howToMakeMoneyImage;
    private RecyclerView recyclerView;
    private CommissionHistoryAdapter adapter;
    /**
     * 0 selects the image and any other value selects the list; it is read once in initViews.
     */
    private int type;

    private void initViews() {

        howToMakeMoneyImage = rootView.findViewById(R.id.how_to_make_money_iv);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Defaults to 0 when the key is absent, so a Bundle without "type" shows the image.
        type = getArguments().getInt("type", 0);

        if (type == 0) {
            howToMakeMoneyImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            howToMakeMoneyImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter is only created on the list branch, so it stays null when type is 0.
            adapter = new CommissionHistoryAdapter(requireContext());
            recyclerView.setAdapter(adapter);
        }
    }


    public static InviteEarnCashFragment newInstance(int type) {

        InviteEarnCashFragment fragment = new InviteEarnCashFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; initViews must run after this because it looks up its views
        // under rootView.
        rootView = inflater.inflate(R.layout.fragment_invite_to_earn_cash, null);
        initViews();
        return rootView;
    }
}
