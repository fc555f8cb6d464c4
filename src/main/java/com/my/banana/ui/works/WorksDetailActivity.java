package com.my.banana.ui.works;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.db.TTSData;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩贩详情
 */

public class WorksDetailActivity extends BaseActivity {

    /** Opens the detail page of works.get(position). */
    public static void start2(List<TTSData> works, int position, Activity activity) {
        Intent intent = new Intent(activity, WorksDetailActivity.class);
        intent.putExtra("works", new ArrayList<>(works));
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before binding so ButterKnife can find the inflated views.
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
