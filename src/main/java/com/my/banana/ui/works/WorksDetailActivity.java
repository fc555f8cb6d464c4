/*
 * Shows the works detail screen: it inflates activity_works_detail, binds views with ButterKnife,
 * then calls initView.
 */
package com.my.banana.ui.works;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;

/**
 * 玩贩详情
 */

public class WorksDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation comes first because ButterKnife binding searches the inflated layout for
        // views.
        setContentView(R.layout.activity_works_detail);
        // ButterKnife设置
        ButterKnife.bind(this);
        //页面初始化
        initView();
    }

    //页面数据设置
    private void initView() {
    }
}
