/*
 * Offers a log screen whose buttons share either of two log files to WeChat or delete both. Each
 * share button passes a path from LogPaths and a title to shareFile. shareFile checks that the
 * file exists, then picks a sending route by Android version. Android 11 and later gets an
 * explicit ACTION_SEND intent with a FileProvider URI; older versions use the WeChat open SDK with
 * the raw file path. initView connects each button to its handler once onCreate has set the
 * layout.
 */
package com.my.banana.ui.usercenter;

import com.my.banana.common.util.ToastUtil;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.LogPaths;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;


public class LogActivity extends BaseActivity {

    private void onBackClick(View view) {
        finish();
    }

    private void onLogClick(View view) {
        shareFile(LogPaths.logPath, "log.txt");
    }

    private void onAlLogClick(View view) {
        shareFile(LogPaths.debugLogPath, "debug.txt");
    }

    /**
     * Each file is deleted only if present, and the confirmation toast shows even when neither
     * file existed.
     */
    private void onClearClick(View view) {
        if (FileUtil.isExistingFile(LogPaths.debugLogPath)) {
            FileUtil.deleteIfExists(LogPaths.debugLogPath);
        }
        if (FileUtil.isExistingFile(LogPaths.logPath)) {
            FileUtil.deleteIfExists(LogPaths.logPath);
        }
        ToastUtil.show(this,"日志已清除!");
    }

    private void shareFile(String filePath, String title) {
        File file = new File(filePath);
        // A missing file stops here with a toast, so neither sharing route is attempted.
        if (!file.exists()) {
            ToastUtil.show(this,"文件不存在");
            return;
        }

        // Build.VERSION_CODES.R is Android 11; on these versions the file is passed as a content
        // URI rather than a file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The authority must match a FileProvider declared for this package, and the file must
            // lie in one of its configured paths, or getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(LogActivity.this,
                    getPackageName() + ".fileprovider",
                    file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("text/plain");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.tencent.mm");
            // setComponent targets WeChat's share screen directly, so no chooser appears;
            // startActivity throws ActivityNotFoundException when that component cannot be
            // resolved.
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            startActivity(intent);
        } else {
            IWXAPI api = WXAPIFactory.createWXAPI(LogActivity.this, "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");
            WXFileObject wxFileObject = new WXFileObject();
            wxFileObject.setFilePath(filePath);
            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.description = "日志";
            wxMediaMessage.mediaObject = wxFileObject;
            wxMediaMessage.mediaTagName = "日志";
            wxMediaMessage.title = title;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Appending the current time keeps each request's transaction string distinct.
            req.transaction = "file" + System.currentTimeMillis();
            req.scene = SendMessageToWX.Req.WXSceneSession; //分享到微信好友
            req.message = wxMediaMessage;
            api.sendReq(req);
        }
    }

    protected void initView() {
        applyImmersionBar(findViewById(R.id.title_layout));
        TextView mTitleTv = findViewById(R.id.m_title_tv);
        mTitleTv.setText("日志");
        findViewById(R.id.m_back_iv).setOnClickListener(view -> onBackClick(view));
        findViewById(R.id.m_al_log_ll).setOnClickListener(view -> onAlLogClick(view));
        findViewById(R.id.m_log_ll).setOnClickListener(view -> onLogClick(view));
        findViewById(R.id.m_clear_ll).setOnClickListener(view -> onClearClick(view));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        initView();
    }

}
