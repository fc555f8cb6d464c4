package com.my.banana.share;

import android.app.Activity;
import android.content.Context;

import com.my.banana.common.util.StoragePaths;
import com.my.utils.strings.StringUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class ShareHelper {
    private Context context;

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    public ShareHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns a helper bound to the given context. Nothing is kept statically, so a share always
     * uses the context from this call and the context can be collected once it is finished.
     */
    public static synchronized ShareHelper getInstance(Context context) {
        return new ShareHelper(context);
    }

    public void shareWeb(SHARE_MEDIA shareMedia, String url, String title, String description) {
        UMWeb  web = new UMWeb(url);
        web.setThumb(new UMImage(context,  "https://assets.example/android/app/image/logo_500.png"));  //缩略图
        web.setTitle(title);//标题
        web.setDescription(description);//描述
        // The context is cast to Activity, here and in shareImage, so the context this helper was
        // created with must be an Activity or this throws ClassCastException.
        new ShareAction((Activity) context)
                .setPlatform(shareMedia)
                .withMedia(web)
                .setCallback(umShareListener).share();
    }

    public void shareImage(String path, SHARE_MEDIA shareMedia, String url) {
        UMImage umImage;
        // A null or empty path falls back to invite.jpg in the image directory. Any other path is
        // handed to UMImage unchanged.
        if (StringUtil.isEmpty(path)) {
            String localPath = StoragePaths.getImgDir() + "invite.jpg";
            umImage = new UMImage(context, new File(localPath));
        } else {
            umImage = new UMImage(context, path);
        }

        new ShareAction((Activity) context)
                .setPlatform(shareMedia)
                .withMedia(umImage)
                .setCallback(umShareListener).share();
    }
}
