/*
 * Runs a daily sign-in from a dialog. The sure button disables itself and asks the server, through
 * SignInApi, whether today can be signed. If it can, the dialog updates the local sign.data JSON
 * and sends a second, confirming request. Results come back through a Handler, which shows a toast
 * and dismisses when the day is already signed, or re-enables the button on failure. A successful
 * confirm stores SignStatus in prefs, posts a "sign_success" refresh event and dismisses; pending
 * handler messages are cleared on dismiss.
 */
package com.my.banana.dialog;

import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.NameGenerator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.SignInApi;
import com.my.banana.bl.bizinterface.model.SignInfos;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.widget.GradientView;


import java.util.List;

public class SignDialog extends Dialog implements
        View.OnClickListener, DialogInterface.OnDismissListener {

    FrameLayout contentFrame;
    LinearLayout rootView;
    ImageView closeView;
    GradientView sureView;
    Context context;

    public SignDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    /**
     * This Handler is built without a Looper argument, so its callbacks run on the looper of the
     * thread that constructs the dialog. Message 1000 means today is already signed. Message 2000
     * means a request failed and the button may be tapped again.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    ToastUtil.show(context, "今日已签到!");
                    PrefsHelper.put(context, "SignStatus", true);
                    // Drops any queued message, so a late 2000 cannot touch the view after the
                    // dialog is dismissed.
                    handler.removeCallbacksAndMessages(null);
                    dismiss();
                    break;
                case 2000:
                    sureView.setClickable(true);
                    break;
            }
            return false;
        }
    });

    private void updateSignData() {
        final String filePath = StoragePaths.getSignDir() + "sign.data";
        //读取最新的签到信息
        String data_from_file = AppUtils.readFileText(filePath, "");
        Gson gson = new Gson();
        SignInfos signInfos = gson.fromJson(data_from_file, SignInfos.class);
        // signNum is stored as a decimal string, so "3" becomes "4", and a non-numeric value
        // throws NumberFormatException. The file must already hold a SignInfos JSON object for the
        // fields to be read.
        signInfos.signNum = "" + (Integer.parseInt(signInfos.signNum) + 1);
        //得到今天日期的index
        String currentTimeStr = AppUtils.formatTimestamp(String.valueOf(System.currentTimeMillis() / 1000), "yyyy-MM-dd");
        // Today is formatted as a day string and then converted back, so signTime comes from the
        // date alone rather than the current second.
        signInfos.signTime = AppUtils.dateToUnixSeconds(currentTimeStr, "yyyy-MM-dd");
        int index = NameGenerator.getDayIndex(currentTimeStr);
        //签到后更新签到列表信息
        List<SignInfos> list = signInfos.list;
        SignInfos currentSign = list.get(index);
        currentSign.status = "1";
        // Entries after today, up to index 6, are marked "2". For index 4, entry 4 becomes "1" and
        // entries 5 and 6 become "2", while earlier entries keep their status. The list therefore
        // needs at least seven entries unless index is 6.
        while (index + 1 < 7) {
            SignInfos beforeSign = list.get(index + 1);
            beforeSign.status = "2";
            index += 1;
        }
        //记录当前
        signInfos.signCoin = currentSign.coin;
        FileUtil.writeStringToFile(filePath, gson.toJson(signInfos), false);
        // The confirming request, type "1", is sent only after the local file has been written.
        requestSign("1");
    }

    private void requestSign(String type) {
        new SignInApi(context).sign(new LoginListener() {
            @Override
            public void onFailed(String errorInfo) {
                handler.sendEmptyMessage(2000);
            }

            @Override
            public void onSuccess(String response) {
                // Type "0" is the check: a response of "0" means today is not yet signed and leads
                // to updateSignData, and any other response is treated as already signed. Type "1"
                // is the confirm, and its success closes the dialog.
                if (type.equals("0")) {
                    if (response.equals("0")) {
                        updateSignData();
                    } else {
                        handler.sendEmptyMessage(1000);
                    }
                } else {
                    PrefsHelper.put(context, "SignStatus", true);
                    RxBus.get().post("refresh", new RefreshEvent("sign_success"));
                    dismiss();
                }
            }
        }, type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_sure_tv:
                // The button stays disabled until a failure re-enables it, so repeated taps cannot
                // start parallel sign requests.
                sureView.setClickable(false);
                requestSign("0");
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign);
        closeView = findViewById(R.id.m_close_iv);
        sureView = findViewById(R.id.m_sure_tv);
        rootView = findViewById(R.id.root);
        contentFrame = findViewById(R.id.layout);

        closeView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        rootView.setOnClickListener(this);
        contentFrame.setOnClickListener(this);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        handler.removeCallbacksAndMessages(null);
    }
}
