/*
 * Bottom sheet that shares content to WeChat, QQ, WeChat Moments or QZone through ShareHelper.
 * Callers set the content with setShareInfo and an optional cancel callback, then show the dialog.
 * onCreate inflates the layout, wires every option to the single onClick handler and fills in
 * default text. Each click first checks that the Umeng SDK is initialised, then acts on the
 * clicked view's id.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.share.ShareHelper;
import com.my.utils.strings.StringUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends Dialog implements View.OnClickListener {
    Context context;

    String title;
    String desc;
    String imageUrl;
    String shareUrl;

    LinearLayout wechatLayout;
    LinearLayout qqLayout;
    LinearLayout circleLayout;
    LinearLayout qzoneLayout;

    TextView cancelView;

    /**
     * Optional; when cancel is tapped it runs before the dialog dismisses itself.
     */
    private View.OnClickListener cancelListener;

    public ShareDialog(Context context) {
        super(context, R.style.BaseDialogTheme);
        this.context = context;
    }


    /**
     * Must run after setContentView, because findViewById searches the inflated layout. All five
     * views route to this dialog's onClick.
     */
    private void initView() {
        wechatLayout = findViewById(R.id.m_wechat_ll);
        qqLayout = findViewById(R.id.m_qq_ll);
        circleLayout = findViewById(R.id.m_circle_ll);
        qzoneLayout = findViewById(R.id.m_qzone_ll);
        cancelView = findViewById(R.id.m_cancle_tv);

        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Umeng is not initialised yet: prepare user data and init the SDKs first
        if (!UMConfigure.getInitStatus()) {
            // Runs before every branch, including cancel, so any tap starts the SDKs if
            // UMConfigure reports they are not initialised.
            UserInfo.getInstance().isLoggedIn();
            MyApplication.getInstance().initSdkAfterPermission();
        }

        // Each platform case picks shareImage or shareWeb by whether StringUtil.isEmpty reports
        // imageUrl empty. Image shares send the title plus StringUtil.getShareSuffix as text, and
        // web shares send shareUrl, title and desc.
        switch (view.getId()) {

            case R.id.m_cancle_tv:
                if(cancelListener!=null){
                    cancelListener.onClick(view);
                }
                dismiss();
                break;

            case R.id.m_wechat_ll: {
                if (StringUtil.isEmpty(imageUrl)) {
                    ShareHelper.getInstance(context).shareImage(imageUrl, SHARE_MEDIA.WEIXIN, title + StringUtil.getShareSuffix());
                } else {
                    ShareHelper.getInstance(context).shareWeb(SHARE_MEDIA.WEIXIN, shareUrl, title, desc);
                }
            }
            break;

            case R.id.m_qq_ll: {
                if (StringUtil.isEmpty(imageUrl)) {
                    ShareHelper.getInstance(context).shareImage(imageUrl, SHARE_MEDIA.QQ, title + StringUtil.getShareSuffix());
                } else {
                    ShareHelper.getInstance(context).shareWeb(SHARE_MEDIA.QQ, shareUrl, title, desc);
                }
            }
            break;

            case R.id.m_qzone_ll: {
                if (StringUtil.isEmpty(imageUrl)) {
                    ShareHelper.getInstance(context).shareImage(imageUrl, SHARE_MEDIA.QZONE, title + StringUtil.getShareSuffix());
                } else {
                    ShareHelper.getInstance(context).shareWeb(SHARE_MEDIA.QZONE, shareUrl, title, desc);
                }
            }
            break;

            case R.id.m_circle_ll: {
                if (StringUtil.isEmpty(imageUrl)) {
                    ShareHelper.getInstance(context).shareImage(imageUrl, SHARE_MEDIA.WEIXIN_CIRCLE, title + StringUtil.getShareSuffix());
                } else {
                    ShareHelper.getInstance(context).shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE, shareUrl, title, desc);
                }
            }
            break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_invite);
        Window window = getWindow();
        // getWindow can return null, so full width, wrapped height, the bottom animation and
        // bottom gravity are applied only when a window exists.
        if (window != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomAnimStyle);
            //设置弹出位置
            window.setGravity(Gravity.BOTTOM);
        }
        initView();

        // Defaults apply only when both title and desc are null or empty: title becomes the app
        // name and desc the share_desc string. A blank title with a non-empty desc stays blank.
        // onCreate runs once, on first show, so setShareInfo must be called before show for this
        // check to see its values.
        if (title == null || title.isEmpty()) {
            if (desc == null || desc.isEmpty()) {
                title = context.getString(R.string.app_name);
                desc = context.getString(R.string.share_desc);
            }
        }
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Stores the values as given, with no checks; any of them may be null.
     */
    public void setShareInfo(String title,String desc,String imageUrl,String shareUrl){
        this.title = title;
        this.desc = desc;
        this.imageUrl = imageUrl;
        this.shareUrl = shareUrl;
    }
}
