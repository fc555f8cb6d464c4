/*
 * Dialog that shares a TTSData item to WeChat, a WeChat mini program, Moments, QQ or the system
 * share sheet through Umeng's ShareAction. setTtsData must be called before the dialog is shown,
 * because onCreate reads ttsData to build the title, description and shareUrl. Remote config
 * decides which buttons are visible, the share URL prefix, the CDN host and the mini-program
 * ratio. onCreate prepares webMedia and wires the click listeners, and onClick sends each tap to
 * shareMiniProgram, shareToPlatform or a chooser. The context must be an Activity, since every
 * ShareAction casts it.
 */
package com.my.banana.dialog;

import com.my.banana.common.util.ToastUtil;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppUtils;
import com.my.lrcview.DensityUtils;
import com.my.utils.strings.StringUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.util.Random;


public class ShareDialog2 extends Dialog implements View.OnClickListener {

    LinearLayout smallLayout;
    LinearLayout circleLayout;
    LinearLayout otherLayout;
    LinearLayout containerLayout;
    LinearLayout wechatLayout;
    LinearLayout qqLayout;
    LinearLayout circle1Layout;
    LinearLayout other1Layout;
    TextView cancelText;
    View dividerView;
    Context context;
    TTSData ttsData;

    String shareTitle;
    String shareDesc;
    String shareUrl;
    UMWeb webMedia;
    /**
     * When true, onCreate hides the mini-program row and skips building webMedia, and platform
     * shares send ttsData.ossLrcUrl as plain text.
     */
    boolean textMode = false;
    /**
     * When true, onCreate skips rewriting a foreign data URL onto the configured prefix.
     */
    boolean urlFromData = false;

    public ShareDialog2(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_wechat_ll:
                // The ratio acts as a percentage, because nextInt(100) yields 0..99. With 30,
                // roughly three taps in ten try the mini program. 0 never does, and 100 or more
                // always does.
                int ratio = RemoteConfig.getInstance().getShareWxSmallAppRatio();
                Random random = new Random();
                if (random.nextInt(100) < ratio) {
                    String[] splits = shareUrl.split("id=");
                    if (splits.length > 1) {
                        shareMiniProgram(splits);
                    } else {
                        shareToPlatform(SHARE_MEDIA.WEIXIN);
                    }
                } else {
                    shareToPlatform(SHARE_MEDIA.WEIXIN);
                }
                break;
            case R.id.m_small_ll: {
                String[] splits = shareUrl.split("id=");
                if (splits.length > 1) {
                    shareMiniProgram(splits);
                } else {
                    shareToPlatform(SHARE_MEDIA.WEIXIN);
                }
                break;
            }
            case R.id.m_qq_ll:
                shareToPlatform(SHARE_MEDIA.QQ);
                break;
            // The two Moments buttons sit in the two alternative layouts chosen in onCreate, so
            // both map to the same share.
            case R.id.m_circle_ll:
            case R.id.m_circle1_ll:
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.m_other_ll:
            case R.id.m_other1_ll:
                // Goes through the system chooser rather than Umeng, so shareListener's toasts do
                // not fire here.
                Intent textIntent = new Intent();
                textIntent.setAction(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                context.startActivity(Intent.createChooser(textIntent, "分享到:"));
                break;

            case R.id.m_cancle_tv:
                dismiss();
                break;
        }
    }

    /**
     * Shared by every Umeng share from this dialog. Success, error and cancel each show a short
     * toast, and start is ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtil.show(context, "成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtil.show(context, "失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtil.show(context, "取消");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // Width is the screen width minus 30dp, and height follows the content.
        getWindow().setLayout(DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(30.0F, context), WindowManager.LayoutParams.WRAP_CONTENT);
        smallLayout = findViewById(R.id.m_small_ll);
        circleLayout = findViewById(R.id.m_circle_ll);
        otherLayout = findViewById(R.id.m_other_ll);
        containerLayout = findViewById(R.id.layout);
        wechatLayout = findViewById(R.id.m_wechat_ll);
        qqLayout = findViewById(R.id.m_qq_ll);
        circle1Layout = findViewById(R.id.m_circle1_ll);
        other1Layout = findViewById(R.id.m_other1_ll);
        cancelText = (TextView) findViewById(R.id.m_cancle_tv);
        dividerView = findViewById(R.id.view);

        int smallSwitch = RemoteConfig.getInstance().getShareWXSmallApp();
        boolean showCircle = RemoteConfig.getInstance().isShowCircle();
        if (textMode) {
            smallSwitch = 0;
        }
        // A switch of 0 (forced in textMode) shows the standalone Moments and Other buttons. Any
        // other value shows the mini-program button and the container, where showCircle picks
        // either the second Moments button or the divider.
        if (smallSwitch == 0) {
            smallLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.GONE);
            if (showCircle) {
                circleLayout.setVisibility(View.VISIBLE);
            } else {
                circleLayout.setVisibility(View.GONE);
            }
            otherLayout.setVisibility(View.VISIBLE);

        } else {
            smallLayout.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.VISIBLE);
            circleLayout.setVisibility(View.GONE);
            otherLayout.setVisibility(View.GONE);

            if (showCircle) {
                circle1Layout.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.GONE);
            } else {
                circle1Layout.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
            }
        }
        shareTitle = ttsData.title;
        shareDesc = ttsData.desc;
        if (!urlFromData) {
            String container = RemoteConfig.getInstance().getPrefixShareUrl();
            if (ttsData.shareUrl != null) {
                String[] idSplits = ttsData.shareUrl.split("id=");
                if (!ttsData.shareUrl.contains(container) && idSplits.length > 1) {
                    shareUrl = container + "?id=" + idSplits[1];
                } else {
                    // Here ttsData.shareUrl is non-null, so the formatted default is replaced by
                    // the data URL and only its host is rewritten.
                    shareUrl = String.format(RemoteConfig.getInstance().getPrefixShareUrl() + "?id=%s", ttsData.ID);
                    if (ttsData.shareUrl != null) {
                        shareUrl = ttsData.shareUrl;
                    }
                    shareUrl = replaceOssHost(shareUrl);
                }
            } else {
                // With no data URL, the result is prefix + "?id=" + ID, after host replacement.
                shareUrl = String.format(RemoteConfig.getInstance().getPrefixShareUrl() + "?id=%s", ttsData.ID);
                if (ttsData.shareUrl != null) {
                    shareUrl = ttsData.shareUrl;
                }
                shareUrl = replaceOssHost(shareUrl);
            }
        } else {
            shareUrl = String.format(RemoteConfig.getInstance().getPrefixShareUrl() + "?id=%s", ttsData.ID);
            if (ttsData.shareUrl != null) {
                shareUrl = ttsData.shareUrl;
            }
            shareUrl = replaceOssHost(shareUrl);
        }
        String shareMp3Url = replaceOssHost(ttsData.ossMp3Url);
        if (StringUtil.isEmpty(shareTitle)) {
            shareTitle = context.getString(R.string.app_name);
        }

        // When both title and description are empty, both take app resource strings.
        if (shareTitle == null || shareTitle.isEmpty()) {
            if (shareDesc == null || shareDesc.isEmpty()) {
                shareTitle = context.getString(R.string.app_name);
                shareDesc = context.getString(R.string.share_desc);
            }
        }

        if (shareDesc == null || shareDesc.isEmpty()) {//描述
            shareDesc = "专业配音服务软件";
        }
        // A title longer than 10 characters keeps only its first 10, e.g. 12 characters become 10.
        if (shareTitle.length() > 10) {
            shareTitle = shareTitle.substring(0, 10);
        }

        if (!shareUrl.startsWith("http")) {
            shareUrl = "http://" + shareUrl;
        }
        // webMedia is built only outside textMode, and shareToPlatform relies on it for non-text
        // shares.
        if (!textMode) {
            webMedia = new UMWeb(shareUrl);
            webMedia.setTitle(shareTitle);
            UMImage thumb = new UMImage(context, "https://assets.example/android/app/image/logo_500_zhijiao.png");
            webMedia.setThumb(thumb);
            webMedia.setDescription(shareDesc);
        }
        // All eight buttons get listeners, hidden ones included, so visibility alone decides what
        // can be tapped.
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        smallLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        circle1Layout.setOnClickListener(this);
        other1Layout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    /**
     * Expects the split from onClick, with splits[1] as the id. A URL containing "homesample.php"
     * gets type=1 in the path and any other gets type=2. The target account is a weighted pick
     * from the remote list on each share.
     */
    private void shareMiniProgram(String[] splits) {
        UMMin umMin = new UMMin(shareUrl);

        UMImage thumb = new UMImage(context, "https://media.example/app/small_wx/wechat_small.png");
        umMin.setThumb(thumb);

        umMin.setTitle(shareTitle);

        umMin.setDescription(shareDesc);
        if (shareUrl.contains("homesample.php")) {
            umMin.setPath("pages/share/share?id=" + splits[1] + "&type=1");
        } else {
            umMin.setPath("pages/share/share?id=" + splits[1] + "&type=2");
        }
        //小程序原始ID
        umMin.setUserName(AppUtils.pickWeightedItem(RemoteConfig.getInstance().getShareWxAppidNew()));
        new ShareAction((Activity) context).withMedia(umMin)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .share();
    }

    /**
     * textMode sends the lyric URL as text, and otherwise the webMedia built in onCreate.
     */
    private void shareToPlatform(SHARE_MEDIA share_media) {
        if (textMode) {
            new ShareAction((Activity) context).setPlatform(share_media)
                    .withText(ttsData.ossLrcUrl)
                    .setCallback(shareListener)
                    .share();
        } else {
            new ShareAction((Activity) context).setPlatform(share_media)
                    .withMedia(webMedia)
                    .setCallback(shareListener)
                    .share();
        }
    }

    /**
     * String.replace swaps every occurrence of each of the three host prefixes for the CDN host,
     * and a URL matching none comes back unchanged. The input must be non-null.
     */
    public static String replaceOssHost(String shareUrl) {
        String host = RemoteConfig.getInstance().getCdnUrl();
        shareUrl = shareUrl.replace("https://assets.example", host);
        shareUrl = shareUrl.replace("http://assets.example", host);
        shareUrl = shareUrl.replace("http://storage.example/assets", host);
        return shareUrl;
    }

    public void setTtsData(TTSData ttsData) {
        this.ttsData = ttsData;
    }

}
