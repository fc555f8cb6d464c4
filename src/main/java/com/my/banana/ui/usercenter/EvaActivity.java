/*
 * Satisfaction survey screen: the user sets a star rating and may add text, and the two are sent
 * together as one feedback entry. The rating listener and a text watcher keep the latest score and
 * text in fields. Submit checks that a score exists and that the user is logged in, shows a
 * progress dialog and sends the feedback. On success the screen closes. On failure it stays open.
 */
package com.my.banana.ui.usercenter;

import com.my.banana.common.util.ToastUtil;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.FeedbackManager;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.AppUtils;
import com.my.utils.strings.StringUtil;


public class EvaActivity extends BaseActivity {
    @BindView(R.id.m_eva_star)
    SimpleRatingBar mEvaStar;
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_limit_tv)
    TextView mLimitTv;
    @BindView(R.id.title_layout)
    RelativeLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    /**
     * Null until the user touches the rating bar, which is what blocks submission.
     */
    String score;
    String content;

    private void initView() {
        applyImmersionBar(mRootLl);
        mTitleTv.setText("满意度测评");
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                content = mInputEt.getText().toString();
                // Only shows the count against 200, for example 12 characters gives "12/200"; the
                // watcher itself does not cut longer text.
                mLimitTv.setText(content.length() + "/200");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEvaStar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                // Stored as the float's text, so a rating of 4 becomes "4.0".
                score = "" + rating;
            }
        });
    }

    private void submitEvaluation() {
        FeedbackManager financeApi = new FeedbackManager(this);
        //提交反馈
        financeApi.submitFeedback("满意度测评", "满意度", score + "|" + (content == null ? "" : content), "", "", new LoginListener() {

            @Override
            public void onSuccess(String response) {
                // The dialog is closed on both paths, but only success finishes the screen.
                dismissDialog();
                ToastUtil.show(EvaActivity.this, "满意度测评已提交!");
                finish();

            }

            @Override
            public void onFailed(String msg) {
                ToastUtil.show(EvaActivity.this, "满意度提交失败!");
                dismissDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eva);
        // Binding must follow setContentView and precede initView, which uses the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    @OnClick({R.id.m_back_iv, R.id.m_eva_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_eva_tv:
                if (StringUtil.isEmpty(score)) {
                    ToastUtil.show(this, "请给满意度打分!");
                } else {
                    // A logged-out user is sent to login and nothing is submitted or shown as in
                    // progress.
                    if (!UserInfo.getInstance().isLoggedIn()) {
                        AppUtils.ensureLoggedIn(this);
                        return;
                    }
                    showDialog("提交中...");
                    submitEvaluation();
                }
                break;
        }
    }
}
