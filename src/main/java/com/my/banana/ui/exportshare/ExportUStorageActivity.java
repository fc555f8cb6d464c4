/*
 * Guides the user through exporting to external storage by scanning a code with the camera. The
 * scan button asks for the camera permission through XXPermissions and, once it is granted, opens
 * CaptureActivity for a result with request code 1. onActivityResult passes the returned string to
 * the shared VoiceExportManager. Its completion callback posts a message to handler2, which closes
 * the screen on success or shows an error toast.
 */
package com.my.banana.ui.exportshare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.activity.CaptureActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.exportshare.VoiceExportManager;
import com.my.banana.permission.PermissionRequester;

import java.util.List;

public class ExportUStorageActivity extends BaseActivity implements View.OnClickListener {

    // what == 1 carries the export result; arg1 == 1 means success
    @SuppressLint("HandlerLeak")
    Handler handler2 = new Handler() {
        // Runs on the thread that created the handler, which is the main thread because the field
        // is set up with the activity. Finishing and toasting therefore happen there, whatever
        // thread the export callback used.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    finish();
                } else {
                    Toast.makeText(ExportUStorageActivity.this, getString(R.string.export_us_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private void initView() {
        applyImmersionBar(findViewById(R.id.close));

        TextView step2Tv = findViewById(R.id.step2);

        // The string resources are joined into HTML so that the hint part is drawn in blue; any
        // markup inside those resources is also interpreted by Html.fromHtml.
        String html = getString(R.string.export_us_sp2_content) + "<font color='#3F51B5'>" + getString(R.string.export_us_sp2_hint) + "</font>";
        step2Tv.setText(Html.fromHtml(html));

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.scan).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the scan started in onClick; cancelled scans and other request
        // codes are ignored.
        if (resultCode == RESULT_OK && 1 == requestCode) {
            String path = data.getStringExtra("result");
            VoiceExportManager.getInstance(ExportUStorageActivity.this).reportExportResult(path, new VoiceExportManager.CompletionCallback() {
                @Override
                public void onResult(boolean isOk) {
                    // A Message carries ints, so the boolean becomes arg1 (true → 1, false → 0);
                    // obtainMessage takes a pooled message already targeted at handler2.
                    Message message = handler2.obtainMessage(1);
                    message.arg1 = isOk ? 1 : 0;
                    message.sendToTarget();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_u_storage);

        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan: {
                XXPermissions permissions = XXPermissions.with(ExportUStorageActivity.this);
                permissions.permission("android.permission.CAMERA");
                permissions.interceptor(new PermissionRequester());
                // Only the granted case is handled here; the capture screen then opens with
                // request code 1, and its result arrives in onActivityResult.
                permissions.request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> requests, boolean all) {
                        Intent intent = new Intent(ExportUStorageActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, 1);
                    }
                });
                break;
            }
            case R.id.close:
                finish();
                break;
        }
    }

}
