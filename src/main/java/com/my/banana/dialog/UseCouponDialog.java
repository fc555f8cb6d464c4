/*
 * Inflates its layout in onCreate, binds the views and paints the selection icons. After that,
 * onClick routes each tap by view id, updates payType or agreed, and repaints the icons. Buying
 * needs agreement: without it the agreement dialog appears, and accepting there sets agreed and
 * completes the purchase through the same listener call.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import cn.iwgang.countdownview.CountdownView;

import com.my.banana.R;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.ui.usercenter.SpreadWebActivity;

/**
 * Offers membership with a coupon: the buyer picks WeChat (1) or Alipay (2), accepts the
 * agreement, and buy reports the pay type to the listener. Views are bound by
 * UseCouponDialog_ViewBinding.
 */
public class UseCouponDialog extends Dialog {
    CountdownView mCouponTimeTv;
    TextView mNameTv;
    TextView mEndtimeTv;
    TextView mPriceTv;
    TextView mDiscountTv;
    TextView mDiscountPriceTv;
    TextView mOldPriceTv;
    ImageView mWechatIv;
    ImageView mAlipayIv;
    ImageView mChoiceIv;
    TextView mXieyiTv;

    private final CodeListener listener;
    /**
     * Starts on WeChat; only 1 and 2 are ever assigned.
     */
    private int payType = 1;
    private boolean agreed;

    public UseCouponDialog(Context context, CodeListener listener) {
        super(context, R.style.DialogStyle);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_use_coupon_models);
        ButterKnife.bind(this);
        // updateIcons uses the bound image views, so it can only run after bind; before that the
        // fields are still null.
        updateIcons();
    }

    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.m_close_iv) {
            dismiss();
        } else if (id == R.id.m_wechat_ll) {
            payType = 1;
        } else if (id == R.id.m_alipay_ll) {
            payType = 2;
        } else if (id == R.id.m_choice_iv) {
            agreed = !agreed;
        } else if (id == R.id.m_xieyi_tv) {
            SpreadWebActivity.start(getContext(), "会员协议", "http://www.app.example/newapp/default/#/pages/agreement/agreement?app=香蕉配音&c=示例企业&type=py&abb=示例");
        } else if (id == R.id.m_buy_tv) {
            if (agreed) {
                // The dialog closes before the listener runs, so the listener sees it already
                // dismissed.
                dismiss();
                listener.onCode(payType);
            } else {
                ShowVipXieyiDialog agreement = new ShowVipXieyiDialog(getContext());
                // Accepting sets agreed and repaints the icons, then finishes the purchase exactly
                // as a direct buy does.
                agreement.setOnAgreeListener(() -> {
                    agreed = true;
                    updateIcons();
                    dismiss();
                    listener.onCode(payType);
                });
                agreement.show();
            }
        }
        // This runs after every branch, including close and buy, so the icons match payType and
        // agreed after each tap.
        updateIcons();
    }

    private void updateIcons() {
        mWechatIv.setImageResource(payType == 1 ? R.mipmap.icon_choice_red : R.mipmap.icon_unchoose);
        mAlipayIv.setImageResource(payType == 2 ? R.mipmap.icon_choice_red : R.mipmap.icon_unchoose);
        mChoiceIv.setImageResource(agreed ? R.mipmap.icon_choice_red : R.mipmap.icon_unchoose);
    }
}
