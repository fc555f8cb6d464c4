/*
 * Shows the app guide as a banner of four local images. Its enter or skip button opens
 * SplashActivity and closes the guide. onCreate runs initView first, because setListener and
 * initBanner both use bannerView, which initView assigns.
 */
package com.my.banana.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;

/**
 * 展示APP引导界面
 */
public class GuideActivity extends BaseActivity {


    /**
     * Foreground banner that carries the guide images and the enter and skip buttons.
     */
    private BGABanner bannerView;
    /**
     * Found in the layout, but no data or listener is set on it here.
     */
    private BGABanner backgroundBannerView;

    /**
     * 初始化视图
     */
    private void initView() {
        setContentView(R.layout.activity_guide);

        backgroundBannerView = findViewById(R.id.banner_guide_background);
        bannerView = findViewById(R.id.banner_guide_foreground);
    }

    //设置控件监听事件
    private void setListener() {
        // The library calls the delegate for both the enter button and the skip text, so both lead
        // to the same place.
        bannerView.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, R.id.tv_guide_skip, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                startActivity(new Intent(GuideActivity.this, SplashActivity.class));
                // Finishing keeps the guide out of the back stack, so back from the splash screen
                // does not return here.
                finish();

            }
        });
    }

    /**
     * 设置引导图数据
     */
    private void initBanner() {
        // Size limits the banner uses when loading the four local mipmap images given below.
        BGALocalImageSize localImageSize = new BGALocalImageSize(720, 1280, 320, 640);

        bannerView.setData(localImageSize,
                ImageView.ScaleType.CENTER_CROP,
                R.mipmap.gv1, R.mipmap.gv2, R.mipmap.gv3, R.mipmap.gv4);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        setListener();
        initBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
