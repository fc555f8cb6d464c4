/*
 * Asks the user to pay coins for an unpaid text-to-speech work so it can be looped and exported.
 * When a logged-in user taps pay, coins are consumed through CoinPayManager. On success the record
 * is marked as purchased, saved and handed to the purchase listener. A logged-out user gets a
 * login prompt instead. setData, setExportType and setListener must be called before a pay tap,
 * because exportAfterPurchase reads all three.
 */
package com.my.banana.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.AppManager;
import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.character.cache.CoinPayManager;
import com.my.banana.character.cache.PayCallback;
import com.my.banana.Analytics;
import com.my.banana.common.util.AppUtils;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.utils.strings.StringUtil;

public class Mp3ExportDialog extends Dialog implements View.OnClickListener {

    OnPurchaseListener      listener;
    TextView                tipText;
    TextView                payText;
    TextView                cancelText;
    LinearLayout            rootLayout;

    TTSData                 data;
    String                  message;
    Context                 context;
    int                     exportType;

    public Mp3ExportDialog(Context context) {
        super(context, R.style.DialogStyle);

        this.context = context;
    }

    private void exportAfterPurchase(){
        // The label for the consumption is the title when it is non-empty and not garbled;
        // otherwise the description is used.
        String number = data.title != null && StringUtil.isNotEmpty(data.title) && !StringUtil.hasGarbled(data.title) ? data.title : data.desc;
        // The result comes back through PayCallback. The dialog stays open until one of the two
        // callbacks dismisses it.
        CoinPayManager.getInstance(context).consume(data, exportType, number, CoinPayManager.stateOne,new PayCallback() {
            @Override
            public void onConsumeSuccess() {
                // The flag is saved to the database before the listener runs, so the listener
                // receives a record already stored as purchased.
                data.mp3Purchased = true;
                TtsDataDao.getInstance(context).update(data);
                listener.onPurchase(data);
                // Logs the consumption with the text length as the event value, for example "350"
                // for a 350-character text.
                Analytics.onEvent(context, "Export_MP3_File_Coin_Consume", String.format("%d", data.textLength));
                dismiss();
            }

            @Override
            public void onInsufficientCoins() {
                // When there are too few coins, this dialog only closes.
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.m_pay_tv:
                if(UserInfo.getInstance().isLoggedIn()){
                    exportAfterPurchase();
                }else{//涉及金币操作，若未登录，提示登录
                    // This dialog is dismissed first so the login prompt does not appear on top of
                    // it.
                    dismiss();
                    ConfirmDialog2 dialog = new ConfirmDialog2(context, context.getString(R.string.coin_not_login), context.getString(R.string.please_log_in_and_use),context.getString(R.string.login),context.getString(R.string.cancel));
                    dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Login state is checked again when the user confirms. If they logged
                            // in while the prompt was open, the charge screen opens instead of the
                            // login page.
                            if(UserInfo.getInstance().isLoggedIn()){
                                Intent intent = new Intent(context, ChargeActivity.class);
                                intent.putExtra("index", 0);
                                context.startActivity(intent);
                            }else{
                                // openLoginPage needs an Activity. When this dialog was built with
                                // a different Context, the top activity from AppManager is used
                                // instead.
                                if(context instanceof Activity){
                                    AppUtils.openLoginPage((Activity) context);
                                }else{
                                    AppUtils.openLoginPage(AppManager.getInstance().getTopActivity());
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.m_cancle_tv:
            case R.id.m_close_iv:
            // Tapping cancel or the root layout closes the dialog without paying.
            case R.id.m_root_ll:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_play_loop);

        tipText = findViewById(R.id.m_tip_tv);
        cancelText = findViewById(R.id.m_cancle_tv);
        payText = findViewById(R.id.m_pay_tv);
        rootLayout = findViewById(R.id.m_root_ll);

        message = "该作品未付费，付费后可循环播放和导出使用";
        tipText.setText("该作品未付费，付费后可循环播放和导出使用");

        rootLayout.setOnClickListener(this);
        payText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    public void setData(TTSData data){
        this.data = data;
    }

    public void setListener(OnPurchaseListener listener){this.listener = listener;}

    public void setExportType(int type){this.exportType = type;}

    public interface OnPurchaseListener{

        void onPurchase(TTSData data);
    }
}
