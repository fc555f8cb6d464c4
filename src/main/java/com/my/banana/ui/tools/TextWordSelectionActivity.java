/*
 * Lets the user pick a TXT or Word document from external storage and returns it to the caller as
 * an Mp3Info. onCreate sets up the list and search box, then scanStorage shows a loading dialog
 * and walks storage on a background thread. loadFiles then dismisses the dialog and refreshes the
 * adapter on the UI thread. Typing in the search box filters the adapter. Next returns the chosen
 * item under the "data" extra with RESULT_OK and finishes.
 */
package com.my.banana.ui.tools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.common.util.FileUtil;
import com.my.banana.dialog.ConfirmDialog;
import com.my.banana.dialog.LoadingDialog;
import com.my.banana.ui.adapter.AudioChoiceAdapter;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextWordSelectionActivity extends BaseActivity {
    /**
     * Shared between the scan thread, which appends to it, and the adapter, which uses it as both
     * items and filter source.
     */
    private List<Mp3Info> audioFiles = new ArrayList<>();
    private AudioChoiceAdapter fileAdapter;
    private RecyclerView fileList;
    private EditText searchInput;
    /**
     * Created lazily in scanStorage and dismissed in loadFiles once scanning ends.
     */
    LoadingDialog loadingDialog;

    private void initView() {
        TextView titleView = findViewById(R.id.title);
        titleView.setText("提取Txt/Word");
        applyImmersionBar(findViewById(R.id.head));
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        fileList = findViewById(R.id.recycler_view);
        searchInput = findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke. The null check covers text changes before the
                // adapter is created.
                if (fileAdapter != null) {
                    fileAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        fileList.setLayoutManager(new LinearLayoutManager(this));
        fileAdapter = new AudioChoiceAdapter(this);
        fileAdapter.setItems(audioFiles);
        // The same list serves as the shown items and as the unfiltered source that the filter
        // reads from.
        fileAdapter.setSourceList(audioFiles);
        fileList.setAdapter(fileAdapter);
        findViewById(R.id.m_next_tv).setOnClickListener(this::onNextClicked);
    }

    /**
     * Runs on the worker thread started by scanStorage. Only the UI updates are posted back to the
     * main thread.
     */
    private void loadFiles() {
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        audioFiles = scanFiles(files);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismissIfShowing();
                }
                if (fileAdapter != null) {
                    fileAdapter.refresh();
                    fileAdapter.setSourceList(audioFiles);
                }
            }
        });
    }

    /**
     * Depth-first walk that appends every match into the audioFiles field. Nested calls share that
     * list, so their return value is not needed. File.listFiles gives null for unreadable
     * directories, which the null check skips.
     */
    private List<Mp3Info> scanFiles(File[] files) {
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    scanFiles(file.listFiles());
                } else {
                    // 获取文件名
                    String fileName = file.getName();
                    // 判断文件名是否以txt/doc/docx结尾，即检查文件是否是一个TXT/Word文档
                    String lowerName = fileName.toLowerCase(Locale.ROOT);
                    // Lowercasing with Locale.ROOT makes "Notes.TXT" or "a.DOCX" match, and avoids
                    // locale-specific case rules.
                    if (lowerName.endsWith(".txt") || lowerName.endsWith(".doc") || lowerName.endsWith(".docx")) {
                        Mp3Info audio = new Mp3Info();
                        audio.setFileName(fileName);
                        audio.setUrl(file.getAbsolutePath());
                        // The duration field carries the value from FileUtil.getFileSize rather
                        // than a play time.
                        audio.setDuration(FileUtil.getFileSize(MyApplication.getInstance(), file));
                        audioFiles.add(audio);
                    }
                }
            }
            return audioFiles;
        }
        return null;
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onNextClicked(View view) {
        int position = fileAdapter.getChosenPosition();
        // -1 from the adapter means nothing has been chosen yet, so an explanatory dialog is shown
        // and nothing is returned.
        if (position == -1) {
            ConfirmDialog alertDialog = new ConfirmDialog(this);
            alertDialog.setTitleText("出错了");
            alertDialog.setMessage("请先选择文件，然后才可以进入下一步！");
            alertDialog.setPositiveButton("知道了", 0, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
            return;
        }
        // The position indexes getItems(), which may be the filtered list rather than the full
        // scan result.
        Mp3Info audio = fileAdapter.getItems().get(position);

        // 文件名赋值
        if (StringUtil.isEmpty(audio.getTitle())) {
            // A missing title falls back to the file name passed through FileUtil.removeExtension.
            audio.setTitle(FileUtil.removeExtension(audio.getFileName()));
        }

        // 传值
        Intent data = new Intent();
        // putExtra accepts this object only as Serializable or Parcelable, so Mp3Info must be one
        // of them.
        data.putExtra("data", audio);
        // 设置结果并返回
        setResult(RESULT_OK, data);
        finish();
    }

    private void scanStorage() {
        // Scanning runs only when storage is mounted. Otherwise no dialog appears and the list
        // stays empty.
        boolean mExternalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (mExternalStorageAvailable) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, "扫描中...");
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.showIfNotShowing();

            new Thread(() -> {
                loadFiles();
            }).start();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_word);
        initView();
        // Runs after initView, so the adapter already exists when loadFiles refreshes it.
        scanStorage();
    }
}
