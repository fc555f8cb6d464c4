/*
 * A dialog that lists candidate inviters so the user can pick one and bind to it. setInvites must
 * be called before the first show, because onCreate hands the list to InviteAdapter. The confirm
 * button reads the adapter's selectedPosition and passes that inviter's userid to InviteApi.bind.
 * Success and failure both post to handler, which shows a toast, rechecks pay info and closes the
 * dialog. The manual-entry button instead opens a web page carrying the current user's id.
 */
package com.my.banana.dialog;

import com.my.banana.common.util.ToastUtil;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.InviteApi;
import com.my.banana.bl.bizinterface.model.InviteInfo;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.ui.adapter.InviteAdapter;
import com.my.banana.ui.usercenter.SpreadWebActivity;
import com.my.widget.GradientView;

import java.util.List;

// 邀请人弹层
public class InviterDialog extends Dialog implements View.OnClickListener {
    Context context;
    /**
     * Set through setInvites; onCreate gives it to the adapter, and the confirm branch indexes it
     * with the adapter's selected position.
     */
    List<InviteInfo> invites;
    ListView inviteList;
    InviteAdapter adapter;
    GradientView writeTv, sureTv;
    ImageView closeIv;

    public InviterDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public void setInvites(List<InviteInfo> invites) {
        this.invites = invites;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inviter);
        // Width is getScreenSize minus dpToPx(80); for example, a size of 1080 and a dpToPx result
        // of 240 give a layout width of 840.
        getWindow().setLayout(ScreenUtil.getScreenSize(context) - ScreenUtil.dpToPx(80.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        inviteList = findViewById(R.id.m_invite_lv);
        writeTv = findViewById(R.id.m_write_tv);
        sureTv = findViewById(R.id.m_sure_tv);
        closeIv = findViewById(R.id.m_close_iv);

        adapter = new InviteAdapter(context);
        adapter.setData(invites);
        inviteList.setAdapter(adapter);

        writeTv.setOnClickListener(this);
        sureTv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_close_iv:// 关闭
                dismiss();
                break;
            case R.id.m_write_tv://手动填写
                // The cast needs context to be an Activity; the URL's userid parameter comes from
                // UserInfo.
                SpreadWebActivity.start((Activity) context, "产品推荐官", "http://www.invite.example/invite/app/bind.html?osid=android&userid=" + UserInfo.getInstance().userId);
                dismiss();
                break;
            case R.id.m_sure_tv://确认
                // -1 means no row has been chosen in the adapter yet, so nothing is bound.
                if (adapter.selectedPosition == -1) {
                    ToastUtil.show(context, "请先选择邀请人!");
                } else {
                    // 绑定邀请人
                    bindInviter(invites.get(adapter.selectedPosition).userid);
                }
                break;
        }
    }

    /**
     * Both outcomes get the same treatment: toast, checkPay, then dismiss, so the dialog closes
     * even when binding fails. The what value is ignored.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String message = (String) msg.obj;
            ToastUtil.show(context, message);
            PayInfoManage.getInstance(context).checkPay("", null);
            dismiss();
            return false;
        }
    });

    // 绑定邀请人
    private void bindInviter(String inviterUid) {
        // The callbacks do no UI work themselves; they only wrap text in a Message for handler.
        new InviteApi(context).bind(new InviteApi.InviteCallback() {
            @Override
            public void onFailed(String message) {
                Message msg = new Message();
                msg.what = 100;
                msg.obj = message;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String message) {
                // The toast shows fixed text rather than the message the callback receives.
                Message msg = new Message();
                msg.what = 100;
                msg.obj = "绑定邀请人成功!";
                handler.sendMessage(msg);
            }
        }, inviterUid);
    }
}
