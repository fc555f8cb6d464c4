/*
 * Shows two bill fragments as pages of a ViewPager driven by a tab strip. onCreate sets the layout
 * before initView looks up views, and setupViewPager attaches the fragments and links the strip to
 * the pager, starting on page 0.
 */
package com.my.banana.ui.usercenter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.ui.adapter.FragmentListAdapter;
import com.my.banana.ui.fragment.BillsListFragment;
import com.my.banana.ui.fragment.BillsFragment;
import com.my.widget.NavigationTabStrip;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BillsActivity2 extends BaseActivity {


    /**
     * Tab titles pair with fragments by index: the first title labels BillsListFragment, the
     * second BillsFragment.
     */
    String[] titles = {"消费账单", "字符消耗"};
    List<Fragment> fragments = new ArrayList<>();

    private NavigationTabStrip tabStrip;
    private ViewPager viewPager;


    private void initView() {
        applyImmersionBar(findViewById(R.id.head));
        findViewById(R.id.next).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.title)).setText(R.string.bills);
        tabStrip = (NavigationTabStrip) findViewById(R.id.nts_top);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        setupViewPager();
    }

    private void setupViewPager() {
        fragments.add(new BillsListFragment());
        fragments.add(new BillsFragment());
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        // A limit of 2 with only two pages keeps both fragments alive, so switching tabs does not
        // rebuild either.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setTitles(titles);
        tabStrip.setTypeface(Typeface.SANS_SERIF);
        // The pager needs its adapter before this call, so the strip can link to its pages.
        tabStrip.setViewPager(viewPager, 0);
        tabStrip.setStripType(NavigationTabStrip.StripType.POINT);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bills2);
        initView();

    }

}
