/*
 * Shows a full-width sheet at the bottom of the screen with three ways to export a TTS item's
 * lyrics: as a file, a link or a card. onCreate reads the TTSData from the launching intent and
 * hands it to the shared LyricExportManager before building the view. After that, a button press
 * only names an export type, and the manager works on the item it was given. The exit button
 * closes the sheet with its own closing animation.
 */
package com.my.banana.ui.exportshare;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.banana.bl.exportshare.LyricExportManager;

public class ExportLrcActivity extends BaseActivity implements View.OnClickListener {
    private TTSData ttsData;

    private void initView() {
        // The dialog theme is set before setContentView so that the layout is inflated with that
        // style.
        setTheme(R.style.ActivityDialogStyle);
        setContentView(R.layout.activity_export_lrc);

        // Full-width dialog anchored to the bottom of the screen
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.width = display.getWidth();
        getWindow().setAttributes(wl);
        getWindow().setGravity(Gravity.BOTTOM);

        findViewById(R.id.exitBtn).setOnClickListener(this);
        findViewById(R.id.sendfile_btn).setOnClickListener(this);
        findViewById(R.id.sendlink_btn).setOnClickListener(this);
        findViewById(R.id.sendcard_btn).setOnClickListener(this);
    }

    /**
     * Delegates to the singleton manager, which relies on the setData call made in onCreate with
     * this screen's item.
     */
    private void exportWithType(final BaseShareExportVoiceDataManage.ExportType type) {
        LyricExportManager.getInstance(this).export(type);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendfile_btn:
                exportWithType(BaseShareExportVoiceDataManage.ExportType.ExportFileType);
                break;
            case R.id.sendlink_btn:
                exportWithType(BaseShareExportVoiceDataManage.ExportType.ExportLinkType);
                break;
            case R.id.sendcard_btn:
                exportWithType(BaseShareExportVoiceDataManage.ExportType.ExportCardType);
                break;
            case R.id.exitBtn:
                finish();
                // This is called right after finish so that the closing animation replaces the
                // default one; 0 means the screen underneath gets no entering animation.
                overridePendingTransition(R.anim.exportclose, 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ttsData = (TTSData) getIntent().getSerializableExtra("key_tts_data");


        LyricExportManager.getInstance(this).setData(ttsData);
        initView();
    }
}
