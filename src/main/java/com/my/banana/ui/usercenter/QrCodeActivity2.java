/*
 * Builds an invitation card whose QR image is fetched over the network. generateQrCode shows a
 * progress dialog, gets an access token from WeChatLinkApi, then fetches a code bitmap, and on the
 * UI thread displays it and calls requestSharePermission. That method captures shareLayout and
 * passes it to AppUtils.saveInviteImage. The callback closes the dialog, sets shareEnabled and
 * shows a ShareDialog that cannot be cancelled and whose cancel listener finishes the activity.
 * onCreate also fills two commission-rate labels from remote config, colouring the last three
 * characters of each.
 */
package com.my.banana.ui.usercenter;

import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.ErrorReporter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.WeChatLinkApi;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.Finder;
import com.my.banana.dialog.ShareDialog;

import java.io.File;


public class QrCodeActivity2 extends BaseActivity implements View.OnClickListener {
    ImageView shareButton, backButton;
    ImageView qrImageView;
    ConstraintLayout shareLayout;
    private TextView tierTwoRateText;
    private TextView tierOneRateText;
    String qrFilePath = Finder.getImgPath();
    /**
     * Only the saveInviteImage callback sets this. Until then the share button shows a failure
     * toast and finishes the activity.
     */
    boolean shareEnabled = false;

    /**
     * If capturing or saving throws, the progress dialog is closed, the message is reported and
     * shareEnabled stays false.
     */
    private void requestSharePermission() {
        try {
            AppUtils.saveInviteImage(AppUtils.captureView(shareLayout), QrCodeActivity2.this, new CodeListener() {
                @Override
                public void onCode(int code) {
                    // Closes the progress dialog that generateQrCode opened, now that the card has
                    // been saved.
                    dismissDialog();
                    shareEnabled = true;
                    ShareDialog shareDialog = new ShareDialog(QrCodeActivity2.this);
                    // The dialog cannot be dismissed by cancelling. Its cancel listener finishes
                    // the activity, so leaving the share dialog also leaves the card.
                    shareDialog.setCancelable(false);
                    shareDialog.setCancelListener(view -> {
                        finish();
                    });
                    shareDialog.show();
                }
            });
        } catch (Exception e) {
            dismissDialog();
            ErrorReporter.report(e.getMessage());
            e.printStackTrace();
        }
    }

    private void generateQrCode() {
        // The dialog stays up until requestSharePermission's callback or exception, or a token
        // failure, dismisses it.
        showDialog("生成二维码...");
        // One api instance serves both the token request and the code request.
        WeChatLinkApi api = new WeChatLinkApi(QrCodeActivity2.this);
        api.fetchAccessToken(new LoginListener() {
            @Override
            public void onSuccess(String tokenStr) {
                api.fetchWxaCode(tokenStr, new WeChatLinkApi.WeChatCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        // The bitmap callback is moved onto the UI thread because it touches
                        // qrImageView and captures views.
                        QrCodeActivity2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                qrImageView.setImageBitmap(bitmap);
                                requestSharePermission();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                // A token failure only hides the dialog. shareEnabled stays false, so pressing
                // share then closes the activity.
                runOnUiThread(() -> dismissDialog());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_share_iv:
                if (shareEnabled) {
                    new ShareDialog(QrCodeActivity2.this).show();
                } else {
                    ToastUtil.show(QrCodeActivity2.this, "分享失败");
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode2);
        getIntent().getStringExtra("qrcode");
        qrImageView = (ImageView) findViewById(R.id.m_qr_iv);
        backButton = (ImageView) findViewById(R.id.m_back_iv);
        shareLayout = (ConstraintLayout) findViewById(R.id.layout);
        shareButton = (ImageView) findViewById(R.id.m_share_iv);
        tierOneRateText = findViewById(R.id.tier_one_commission_rate_tv);
        tierTwoRateText = findViewById(R.id.tier_two_commission_rate_tv);
        applyImmersionBarDefault();
        // commission rates come as "tierOne;tierTwo"
        String[] rates = RemoteConfig.getInstance().getMiniProgramSecret().split(";");
        // Requires at least two ';'-separated parts. Each part goes through AppUtils.multiply with
        // "100" and 0 before being placed in the string resource.
        String tierOneRate = String.format(getString(R.string.lower_commission_rate), AppUtils.multiply(rates[0],"100",0));
        String tierTwoRate = String.format(getString(R.string.subordinate_commission_rate), AppUtils.multiply(rates[1],"100",0));
        // The same span object is attached to both builders.
        ForegroundColorSpan colourSpan = new ForegroundColorSpan(getColor(R.color.red_f4423f));
        SpannableStringBuilder spannableString = new SpannableStringBuilder(tierOneRate);
        // Colours the last three characters. For example, a 12-character string gets the span over
        // indices 9 to 12. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is
        // inserted at either edge.
        spannableString.setSpan(colourSpan, tierOneRate.length()-3, tierOneRate.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tierOneRateText.setMovementMethod(LinkMovementMethod.getInstance());
        tierOneRateText.setText(spannableString);
        spannableString = new SpannableStringBuilder(tierTwoRate);
        spannableString.setSpan(colourSpan, tierTwoRate.length()-3, tierTwoRate.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tierTwoRateText.setMovementMethod(LinkMovementMethod.getInstance());
        tierTwoRateText.setText(spannableString);
        // Creates the StoragePaths image directory if it is missing. The result of mkdirs is not
        // checked.
        File directory = new File(StoragePaths.getImgDir());
        if (!directory.exists()) {
            directory.mkdirs();
        }
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The fetch starts last, after the listeners are attached and the labels are filled.
        generateQrCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        File imageFile = new File(qrFilePath);
        // deleteOnExit only schedules the file for removal when the virtual machine exits. It does
        // not delete it when the activity is destroyed.
        imageFile.deleteOnExit();
    }
}
