/*
 * Screen for creating a works entry. onCreate inflates activity_add_works, then ButterKnife fills
 * the annotated fields and hooks clicks. Clicks arrive in onClick, which switches on the view id:
 * back closes the screen and the category row opens a CateDialog.
 */
package com.my.banana.ui.works;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.dialog.CateDialog;

/**
 * 玩贩创建
 */
public class AddWorksActivity extends BaseActivity {

    /**
     * Fields are package-visible, not private, so the generated binding class can assign them
     * directly.
     */
    @BindView(R.id.m_title_tv) TextView mTitleTv;
    @BindView(R.id.title_layout) RelativeLayout mRootRl;

    @BindView(R.id.m_name_et) EditText mNameEt;//玩贩名称
    @BindView(R.id.m_intro_et) EditText mIntroEt;//玩法描述
    @BindView(R.id.m_size_tv) TextView mSizeTv;//细节
    @BindView(R.id.m_cate_tv) TextView mCateTv;//类目

    @BindView(R.id.m_pic_iv) ImageView mPicIv;//图片


    /**
     * These four ids are wired by the binding class; each click passes the clicked view, whose id
     * picks the case.
     */
    @OnClick({R.id.m_back_iv, R.id.m_cate_ll, R.id.m_change_tv, R.id.m_add_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_cate_ll:
                new CateDialog(this).show();
                break;
            case R.id.m_change_tv:
                break;
            case R.id.m_add_tv:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the ButterKnife bind below, because binding looks up
        // views in it.
        setContentView(R.layout.activity_add_works);
        // ButterKnife设置
        ButterKnife.bind(this);
        //页面初始化
        initView();
    }

    //页面数据设置
    private void initView() {
    }
}
