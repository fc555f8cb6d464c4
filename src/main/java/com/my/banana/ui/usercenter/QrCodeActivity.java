/*
 * Shows an invitation card with the user's name, invite code, avatar and a QR code built from the
 * "qrcode" intent extra, which QrCodeUtil writes to qrFilePath and which is then read back into
 * qrImageView. When the avatar request finishes, whether it succeeds or fails,
 * checkStoragePermission captures shareLayout and passes it to AppUtils.saveInviteImage. That
 * call's callback sets storagePermitted and opens a ShareDialog. The share button depends on that
 * flag, and onDestroy deletes the QR file.
 */
package com.my.banana.ui.usercenter;

import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.common.util.ToastUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.common.util.Finder;
import com.my.banana.common.util.QrCodeUtil;
import com.my.banana.dialog.ShareDialog;
import com.my.lrcview.DensityUtils;
import com.my.widget.RoundImageView;

import java.io.File;


public class QrCodeActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton, shareButton;
    TextView inviteCodeText;
    ImageView qrImageView;
    RoundImageView headImageView;
    LinearLayout shareLayout;
    TextView nameText;
    /**
     * qrFilePath is set once, when the object is constructed. onCreate writes the QR image there
     * and onDestroy deletes the same path.
     */
    String qrCodeContent, qrFilePath = Finder.getImgPath();
    /**
     * storagePermitted starts false and only the saveInviteImage callback sets it. qrGenerated is
     * read only right after generation.
     */
    boolean qrGenerated, storagePermitted = false;

    private void checkStoragePermission() {
        try {
            // Captures shareLayout as it is at call time. Any exception from capturing or saving
            // is only printed, so storagePermitted stays false and a later share attempt fails.
            AppUtils.saveInviteImage(AppUtils.captureViewInActivity(QrCodeActivity.this, shareLayout), QrCodeActivity.this, new CodeListener() {
                @Override
                public void onCode(int code) {
                    // The code argument is ignored, so any callback counts as permission to share.
                    storagePermitted = true;
                    new ShareDialog(QrCodeActivity.this).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_share_iv:
                // Until the save callback has run, pressing share shows a toast and closes the
                // activity instead of retrying.
                if (storagePermitted) {
                    new ShareDialog(this).show();
                } else {
                    ToastUtil.show(QrCodeActivity.this, "分享失败");
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        qrCodeContent = getIntent().getStringExtra("qrcode");
        headImageView = (RoundImageView) findViewById(R.id.m_head_iv);
        nameText = (TextView) findViewById(R.id.m_name_tv);
        qrImageView = (ImageView) findViewById(R.id.m_qr_iv);
        backButton = (ImageView) findViewById(R.id.m_back_iv);
        inviteCodeText = (TextView) findViewById(R.id.m_invite_code_tv);
        shareLayout = (LinearLayout) findViewById(R.id.layout);
        shareButton = (ImageView) findViewById(R.id.m_share_iv);
        nameText.setText(UserInfo.getInstance().name + " 给你推荐一款");
        inviteCodeText.setText("我的邀请码:" + UserInfo.getInstance().userId);
        // Creates the StoragePaths image directory if it is missing. The result of mkdirs is not
        // checked.
        File directory = new File(StoragePaths.getImgDir());
        if (!directory.exists()) {
            directory.mkdirs();
        }
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_launch);//应用ICON 图片
        // Asks for a 135dp by 135dp QR code, converted to pixels for this screen, with the
        // launcher icon as the logo and qrFilePath as the output file.
        qrGenerated = QrCodeUtil.generate(this, "black", qrCodeContent, DensityUtils.dp2px(135.0F, this), DensityUtils.dp2px(135.0F, this), logo, qrFilePath);
        // If generation reports failure, nothing is decoded and the ImageView keeps whatever the
        // layout gives it.
        if (qrGenerated) {
            qrImageView.setImageBitmap(BitmapFactory.decodeFile(qrFilePath));
        }
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(UserInfo.getInstance().photo);
        // Both branches call checkStoragePermission and return false, so Glide still applies the
        // image or the error to headImageView. A missing avatar therefore does not block sharing.
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                checkStoragePermission();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                checkStoragePermission();
                return false;
            }
        });
        requestBuilder.into(headImageView);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        File imageFile = new File(qrFilePath);
        // The generated QR image is removed from disk once this activity is destroyed.
        imageFile.delete();
    }
}
