/*
 * Shows the user's invitees in two swipeable tabs, each backed by an InvitedFragment. initView
 * wires the views, builds a pager adapter over the fragments list and starts a first silent load.
 * The refresh button runs the same load, but with a toast on success. loadInvitedData asks
 * InviteApi for history and parses the "history" JSON array with Gson. It splits the entries by
 * their lvl label into level1List and level2List, then pushes each list to the fragment at the
 * matching tab index. Tab titles, the fragment list and the adapter count all assume exactly two
 * positions in the same order.
 */
package com.my.banana.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.InviteApi;
import com.my.banana.bl.bizinterface.model.Bills;
import com.my.banana.common.util.AppUtils;
import com.my.banana.ui.fragment.InvitedFragment;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:用户中心邀请页
 */
public class InvitedActivity extends BaseActivity {

    private SlidingTabLayout tabLayout;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Index 0 titles the first-level list and index 1 the second-level list, matching the fragment
     * positions used in loadInvitedData.
     */
    private final String[] tabTitles = new String[]{"下级用户","下下级用户"};
    /**
     * Both level lists are reused across loads: each successful non-empty response clears and
     * refills them before they are handed to the fragments.
     */
    private List<Bills.HistoryBean> level1List = new ArrayList<>();
    private List<Bills.HistoryBean> level2List = new ArrayList<>();
    /**
     * Holds the fragment for each pager position; instantiateItem overwrites entries so they point
     * at the fragments actually attached.
     */
    private List<InvitedFragment> fragments = new ArrayList<>();
    private ViewPager viewPager;

    private void initView(){
        tabLayout = findViewById(R.id.stl_);
        viewPager = findViewById(R.id.vp);
        viewPager = findViewById(R.id.vp);
        findViewById(R.id.back).setOnClickListener(view -> onBackClick(view));
        findViewById(R.id.refresh_tv).setOnClickListener(view -> onRefreshClick(view));
        applyImmersionBar(findViewById(R.id.title_rl));
        // Clearing first keeps the list at exactly two entries if initView ever runs again.
        if (!fragments.isEmpty()){
            fragments.clear();
        }
        fragments.add(new InvitedFragment());
        fragments.add(new InvitedFragment());
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // Fixed at 2 to match tabTitles and the two fragments added above.
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a configuration change the FragmentManager can return a restored fragment
                // instead of calling getItem. Storing it here makes showHistory reach the visible
                // fragment rather than the unattached new instance.
                InvitedFragment fragment = (InvitedFragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager, tabTitles);
        // Flag 0 loads without the success toast.
        loadInvitedData(0);
    }

    private void onRefreshClick(View view) {
        // Reloads only when AppUtils.isRapidRepeat(3000) returns false; otherwise the tap is
        // rejected with a warning toast.
        if (!AppUtils.isRapidRepeat(3000)){
            loadInvitedData(1);
        }else {
            toast("请不要快速点击");
        }

    }

    private void onBackClick(View view) {
        finish();
    }


    private void loadInvitedData(int flag) {
        new InviteApi(this).queryHistory(new InviteApi.InviteCallback() {
            @Override
            public void onFailed(String msg) {
                toast(msg);
            }

            @Override
            public void onSuccess(String object) {
                List<Bills.HistoryBean> data = null;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(object);
                    // getString throws when the key is absent, so a response without history falls
                    // into the catch and leaves data null.
                    String history = jsonObject.getString("history");
                    if (!StringUtil.isEmpty(history)){
                        Gson gson = new Gson();
                        data = gson.fromJson(history, new TypeToken<List<Bills.HistoryBean>>(){}.getType());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On null or empty data nothing is cleared, so the tabs keep what they showed
                // before and no toast appears.
                if (data != null && !data.isEmpty()){
                    int size = data.size();
                    level1List.clear();
                    level2List.clear();
                    for (int i = 0; i<size; i++){
                        Bills.HistoryBean historyBean = data.get(i);
                        // Entries whose lvl matches neither label are dropped. For example, lvl
                        // values first-level, second-level, first-level put two items in tab 0 and
                        // one in tab 1.
                        if ("一级代理".equals(historyBean.getLvl())){
                            level1List.add(historyBean);
                        }else if ("二级代理".equals(historyBean.getLvl())){
                            level2List.add(historyBean);
                        }

                    }
                    fragments.get(0).showHistory(level1List);
                    fragments.get(1).showHistory(level2List);
                    // Only the refresh button passes 1, so the success toast appears only for
                    // manual refreshes.
                    if (flag == 1){
                        toast("刷新成功");
                    }

                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited);
        initView();
    }
}
