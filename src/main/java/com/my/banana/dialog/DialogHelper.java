/*
 * Builds and shows the app's dialogs from static helpers; the helpers that check for a finishing
 * window cast the given Context to Activity. The AlertDialog-based helpers share one pattern:
 * create, show, size the window to 0.9 of ScreenUtil.getScreenSize by full height, then set a
 * layout as the window content and wire its views. The CommonDialog helpers only configure a
 * CommonDialog and call showConfirm or showMessage. The two naming dialogs pre-fill a title from
 * TTSData and write it back into that same TTSData. On confirm they either launch ExportActivity
 * or rename the works file and save the record through TtsDataDao, reporting back through the
 * nested SaveCallback, InputListener and ButtonListener interfaces.
 */
package com.my.banana.dialog;

import com.my.banana.common.util.DurationFormatter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.my.banana.R;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.util.share.ShareInfo;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.ui.exportshare.ExportActivity;
import com.my.banana.ui.usercenter.SpreadWebActivity;
import com.my.utils.strings.StringUtil;
import com.my.widget.ClearEditText;

import java.util.ArrayList;
import java.util.regex.Matcher;

/*
 * Class:DialogHelper 弹窗助手.
 * */
public class DialogHelper {
    /*文本修改弹窗*/
    public static void showExportNameDialog(final Activity activity, TTSData data, String type) {
        // Returns without showing anything when there is no activity or it is finishing, so no
        // dialog is opened over a window that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog alert = new AlertDialog.Builder(activity, R.style.DialogStyle).setTitle("").setMessage("").create();
        LayoutInflater factory = LayoutInflater.from(activity);//提示框
        final View entryView = factory.inflate(R.layout.dialog_note, null);
        alert.setView(entryView);
        // show() comes before the window sizing and setContentView, so the layout calls below act
        // on a window that is already displayed.
        alert.show();
        double scale = 0.9;
        // Width is 90% of the value from ScreenUtil.getScreenSize, e.g. 1080 gives 972; the -1
        // height passed to setLayout is WindowManager.LayoutParams.MATCH_PARENT.
        int startW = (int) (ScreenUtil.getScreenSize(activity) * scale);
        alert.getWindow().setLayout(startW, -1);
        // Replaces the window content with a fresh inflation of the same layout, so every
        // findViewById below looks in this content and not in entryView.
        alert.getWindow().setContentView(R.layout.dialog_note);
        final ClearEditText titleEdit = (ClearEditText) alert.getWindow().findViewById(R.id.titleId);
        // The handler uses the calling thread's looper; message 1 is posted with a 100 ms delay
        // below, so the edit box is focused and the soft keyboard requested only after the dialog
        // is on screen.
        @SuppressLint("HandlerLeak")
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    titleEdit.setFocusable(true);
                    titleEdit.setFocusableInTouchMode(true);
                    titleEdit.requestFocus();
                    // Puts the cursor after the pre-filled title so typing appends to it.
                    titleEdit.setSelection(titleEdit.getText().length());
                    // 延时获取焦点后弹出软键盘.
                    if (activity != null) {
                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(titleEdit, 0);
                    }
                }
            }
        };
        TextView mdialog_title = (TextView) alert.getWindow().findViewById(R.id.title);
        mdialog_title.setText(R.string.text_input_title);
        mHandler.sendEmptyMessageDelayed(1, 100);
        // A title longer than 30 characters is cut to its first 29, e.g. a 40-character title
        // becomes 29 characters; a missing or empty title leaves the box empty, and the result is
        // written into data.title before the user edits it.
        String title = "";
        if (!StringUtil.isEmpty(data.title)) {
            title = data.title;
            if (title.length() > 30) {
                title = title.substring(0, 29);
            }
        }
        titleEdit.setText(title);
        data.title = title;
        ClearEditText descEdit = (ClearEditText) alert.getWindow().findViewById(R.id.descId);
        // A missing or empty description is replaced by the app name followed by a fixed suffix.
        if (data.desc == null || data.desc.isEmpty()) {
            descEdit.setText(activity.getString(R.string.app_name) + "-专业配音服务软件");
        } else {
            descEdit.setText(data.desc);
        }
        LinearLayout cancel = (LinearLayout) alert.getWindow().findViewById(R.id.cancelBtn);
        // The cancel row is hidden, so the save row is the only visible button.
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        LinearLayout save = (LinearLayout) alert.getWindow().findViewById(R.id.okBtn);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed name is sanitized by StringUtil and all spaces are removed before it
                // becomes data.title.
                String inputName = StringUtil.sanitize(titleEdit.getText().toString());
                data.title = inputName.replaceAll(" ", "");
                // For records whose rawPcmFileName is one of the three tool markers, lrcFileName
                // supplies the extension, e.g. title "clip" with lrcFileName "wav" gives
                // "clip.wav"; any other record gets "clip.mp3".
                if ("格式转化".equals(data.rawPcmFileName) || "MD5修改".equals(data.rawPcmFileName)
                        || "去水印".equals(data.rawPcmFileName)) {
                    data.mp3worksName = data.title + "." + data.lrcFileName;
                } else {
                    data.mp3worksName = data.title + ".mp3";
                }
                // ExportActivity receives the type and the updated TTSData; nothing is written to
                // the database here.
                ExportActivity.launch(activity, type, data);
                alert.dismiss();
            }
        });
    }

    /*展示提示弹窗*/
    public static void showTipDialog(Context activity, CommonDialog.ButtonListener listener, String content) {
        // setCancelable(true) lets the user dismiss the tip without pressing the single confirm
        // button, which uses the shared acknowledge string resource.
        CommonDialog dialog = new CommonDialog(listener);
        dialog.setCancelable(true);
        dialog.showConfirm(content, activity.getString(R.string.dialog_common_i_know));
    }

    /***保存配音弹窗***/
    public static void showSaveAudioDialog(final Context context, final TTSData data, final SaveCallback callback) {
        // Context is cast to Activity, so callers must pass an Activity; a null context returns
        // early.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        final AlertDialog alert = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle("").setMessage("").create();
        LayoutInflater factory = LayoutInflater.from(context);//提示框
        final View showEn = factory.inflate(R.layout.dialog_note, null);
        alert.setView(showEn);
        alert.show();
        double scale = 0.9;
        int startW = (int) (ScreenUtil.getScreenSize(context) * scale);
        alert.getWindow().setLayout(startW, -1);
        alert.getWindow().setContentView(R.layout.dialog_note);
        final ClearEditText titleEdit = (ClearEditText) alert.getWindow().findViewById(R.id.titleId);
        @SuppressLint("HandlerLeak")
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    titleEdit.setFocusable(true);
                    titleEdit.setFocusableInTouchMode(true);
                    titleEdit.requestFocus();
                    titleEdit.setSelection(titleEdit.getText().length());
                    // 延时获取焦点后弹出软键盘.
                    if (context != null) {
                        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(titleEdit, 0);
                    }
                }
            }
        };
        TextView mdialog_title = (TextView) alert.getWindow().findViewById(R.id.title);
        mdialog_title.setText(R.string.text_input_title);
        // Same delayed focus and keyboard request as in showExportNameDialog.
        mHandler.sendEmptyMessageDelayed(1, 100);
        String title;
        // Without a saved title, one is derived from the text: spaces removed, text over 100
        // characters cut to 98, duration markers stripped, sanitized, then cut to 29 characters
        // when 30 or longer.
        if (data.title == null || data.title.isEmpty()) {
            String text = data.text.replaceAll(" ", "");
            String subStr = text;
            // 文本过长时截取前98个字符.
            if (subStr != null && subStr.length() > 100) {
                subStr = subStr.substring(0, 98);
            }
            //通过正则表达式去除[x秒]
            Matcher matcher = DurationFormatter.matcher(subStr);
            while (matcher.find()) {
                String groupStr = matcher.group(1);
                subStr = subStr.replaceFirst("\\[" + groupStr + "秒\\]", "");
            }
            subStr = StringUtil.sanitize(subStr);
            if (subStr.length() >= 30) {
                subStr = subStr.substring(0, 29);
            }
            title = subStr;
        } else {
            title = data.title;
        }
        // 同名检测,自动命名
        ArrayList<TTSData> dataList = TtsDataDao.getInstance(context).getTtsList(UserInfo.getInstance().userId);
        String baseTitle = title;
        int repeat = 0;
        for (int i = 0; i < dataList.size(); i++) {
            if (i < 0) {
                i = 0;
            }
            TTSData tts = dataList.get(i);
            // 检查命名重复
            if (tts.title != null && tts.title.equals(title)) {
                repeat++;
                title = String.format("%s_%s", baseTitle, repeat);
                // Setting i to -1 makes the loop's i++ restart at index 0, so each new candidate
                // is checked against every record again.
                i = -1;
            }
        }
        // The final title is capped at 10 characters after the suffix is added, e.g.
        // "Holiday_trip_2" becomes "Holiday_tr".
        if (!TextUtils.isEmpty(title)) {
            if (title.length() > 10) {
                title = title.substring(0, 10);
            }
        }
        titleEdit.setText(title);
        // Written back to data at once, so data.title holds the proposed title even if the user
        // never saves.
        data.title = title;
        ClearEditText descEdit = (ClearEditText) alert.getWindow().findViewById(R.id.descId);
        if (data.desc == null || data.desc.isEmpty()) {
            descEdit.setText(context.getString(R.string.app_name) + "-专业配音服务软件");
        } else {
            descEdit.setText(data.desc);
        }
        LinearLayout cancel = (LinearLayout) alert.getWindow().findViewById(R.id.cancelBtn);
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                // Dismisses first, then reports the cancel through the callback.
                callback.onCancel();
            }
        });
        LinearLayout save = (LinearLayout) alert.getWindow().findViewById(R.id.okBtn);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // data.title keeps the sanitized input as typed; only the works file name receives
                // the numeric suffix below.
                String inputName = StringUtil.sanitize(titleEdit.getText().toString());
                data.title = inputName;

                // 赋值前检测同名
                String worksTitle = inputName;
                ArrayList<TTSData> dataList = TtsDataDao.getInstance(context).getTtsList(UserInfo.getInstance().userId);
                int repeat = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    if (i < 0) {
                        i = 0;
                    }
                    TTSData tts = dataList.get(i);
                    // 检查命名重复
                    if (tts.mp3worksName != null && tts.mp3worksName.equals(worksTitle + ".mp3")) {
                        repeat++;
                        worksTitle = String.format("%s_%s", inputName, repeat);
                        i = -1;
                    }
                }
                // 矫正重命名文件
                if (data.getMp3worksPath() != null) {
                    FileUtil.moveFile(data.getMp3worksPath(), StoragePaths.getWorksDir() + worksTitle + ".mp3");
                }

                data.desc = descEdit.getText().toString();
                data.mp3worksName = String.format("%s.mp3", worksTitle);
                // The record is saved before the callbacks run, and onComplete fires before
                // onTitleSaved, which receives the title without the file suffix.
                TtsDataDao.getInstance(context).save(data);
                alert.dismiss();
                callback.onComplete();
                callback.onTitleSaved(data.title);
            }
        });
    }

    /*默认弹窗*/
    public static void showChoiceDialog(Context activity, String title, String content, String cancelBtnText, String okBtnText, CommonDialog.ButtonListener listener) {
        CommonDialog dialog = new CommonDialog(listener);
        dialog.setCancelable(true);
        // With empty content, the title is shown as the message body and no title is set;
        // otherwise title and content are shown separately. okBtnText is passed before
        // cancelBtnText.
        if (StringUtil.isEmpty(content)) {
            dialog.showMessage(title, okBtnText, cancelBtnText);
        } else {
            dialog.setTitle(title);
            dialog.showMessage(content, okBtnText, cancelBtnText);
        }
    }

    /*输入音乐名字*/
    public static void showAudioNameInputDialog(final Context activity, ShareInfo info, final InputListener listener) {
        if (activity == null || ((Activity) activity).isFinishing()) {
            return;
        }
        final AlertDialog alert = new AlertDialog.Builder(activity, R.style.DialogStyle).setTitle("").setMessage("").create();
        LayoutInflater factory = LayoutInflater.from(activity);//提示框
        final View entryView = factory.inflate(R.layout.dialog_import_load_auido, null);
        alert.setView(entryView);
        alert.show();
        double scale = 0.9;
        int startW = (int) (ScreenUtil.getScreenSize(activity) * scale);
        alert.getWindow().setLayout(startW, -1);
        alert.getWindow().setContentView(R.layout.dialog_import_load_auido);
        final EditText titleEdit = alert.getWindow().findViewById(R.id.titleId);
        // The edit box starts with info.url appended to any text the layout gives it.
        titleEdit.append(info.url);
        LinearLayout cancel = alert.getWindow().findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        LinearLayout save = alert.getWindow().findViewById(R.id.okBtn);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String titleAudioName = titleEdit.getText().toString();
                // Empty input shows a toast and keeps the dialog open; non-empty input goes to the
                // listener, and the dialog closes only when a listener was given.
                if (StringUtil.isNotEmpty(titleAudioName)) {
                    if (listener != null) {
                        listener.onConfirm(titleAudioName);
                        alert.dismiss();
                    }
                } else {
                    Toast.makeText(activity, "请输入音乐名称", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /*带标题的知悉弹窗*/
    public static void showNoticeDialog(Context activity, CommonDialog.ButtonListener listener, String title, String content) {
        CommonDialog dialog = new CommonDialog(listener);
        dialog.setCancelable(true);
        // Same as showTipDialog but with a title above the content.
        dialog.setTitle(title);
        dialog.showConfirm(content, activity.getString(R.string.dialog_common_i_know));
    }

    /*三选一弹窗*/
    public static void showThreeButtonDialog(Context activity, String title, String first, String second, String third, final ButtonListener listener) {
        // Uses the same show-then-size pattern as the naming dialogs; each button reports its
        // zero-based position 0, 1 or 2.
        final AlertDialog alert = new AlertDialog.Builder(activity, R.style.DialogStyle).setTitle("").setMessage("").create();
        LayoutInflater factory = LayoutInflater.from(activity);//提示框
        final View entryView = factory.inflate(R.layout.dialog_three_btn_dialog, null);
        alert.setView(entryView);
        alert.show();
        double scale = 0.9;
        int startW = (int) (ScreenUtil.getScreenSize(activity) * scale);
        alert.getWindow().setLayout(startW, -1);
        alert.getWindow().setContentView(R.layout.dialog_three_btn_dialog);
        TextView titleDialog = alert.getWindow().findViewById(R.id.dialog_three_title);
        titleDialog.setText(title);
        Button firstBtn = alert.getWindow().findViewById(R.id.dialog_three_firstBtn);
        firstBtn.setText(first);
        firstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                listener.onButtonClick(0);
                alert.dismiss();
            }
        });
        Button secondBtn = alert.getWindow().findViewById(R.id.dialog_three_secondBtn);
        secondBtn.setText(second);
        secondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onButtonClick(1);
                alert.dismiss();
            }
        });
        Button thirdBtn = alert.getWindow().findViewById(R.id.dialog_three_thirdBtn);
        thirdBtn.setText(third);
        thirdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onButtonClick(2);
                alert.dismiss();
            }
        });
    }

    /*进度对话框*/
    public static AlertDialog showProgressDialog(Context activity, String message) {
        // show() is part of the builder chain, so the window already exists when its attributes
        // are edited below.
        final AlertDialog alert = new AlertDialog.Builder(activity, R.style.DialogStyle).setTitle("").setMessage("").show();
        Window window = alert.getWindow();
        int[] dm = ScreenUtil.getDisplaySize(activity);
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.CENTER;
        // The window is sized to the full display from ScreenUtil.getDisplaySize: index 0 is the
        // width and index 1 the height.
        p.width = dm[0];
        p.height = dm[1];
        window.setAttributes(p);
        // The content layout is set after the attributes are applied, and the views below are
        // looked up in it.
        window.setContentView(R.layout.dialog_progressbar);
        ProgressBar progressBar = alert.findViewById(R.id.dialog_progress_round);
        TextView textView = alert.findViewById(R.id.dialog_progress_tips);
        // An empty or null message keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(message)) {
            textView.setText(message);
        }
        // Outside touches do not cancel it, and the key listener returns false for every key, so
        // keys fall through to the dialog's default handling. The caller gets the dialog back and
        // must dismiss it.
        alert.setCanceledOnTouchOutside(false);
        alert.setOnKeyListener((dialog, keyCode, event) -> {
            return false;
        });
        return alert;
    }

    /*可勾选不再提示的说明弹窗*/
    public static void showCheckNextDialog(Context context, String tipstr) {
        // The context must be an Activity because of this cast.
        if (((Activity) context).isFinishing()) {
            return;
        }
        // Shown only while the preference says the tip should appear.
        if (AppPreferences.getInstance().isShowNextTip()) {
            AlertDialog checkNextdialog = new AlertDialog.Builder(context, R.style.DialogStyle).setTitle("").setMessage("").show();
            checkNextdialog.getWindow().setLayout((int) (ScreenUtil.getScreenSize(context) * 0.9), -1);
            checkNextdialog.getWindow().setContentView(R.layout.dialog_check_next);
            TextView contentTxt = checkNextdialog.getWindow().findViewById(R.id.compileContent);
            contentTxt.setText(tipstr);
            CheckBox isShowTip = checkNextdialog.getWindow().findViewById(R.id.checkBoxId);
            isShowTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The preference changes as soon as the box is toggled, not when the button is
                    // pressed; checking it stores false, so later calls return without showing.
                    if (b) {
                        AppPreferences.getInstance().setShowNextTip(false);
                    } else {
                        AppPreferences.getInstance().setShowNextTip(true);
                    }
                }
            });

            LinearLayout nextBtn = checkNextdialog.getWindow().findViewById(R.id.checknextbtn);
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkNextdialog.dismiss();
                }
            });
        }
    }

    /*知悉*/
    public static void showOkDialog(Context activity, String content) {
        // Both button callbacks are empty, so the dialog only acknowledges the content.
        CommonDialog dialog = new CommonDialog(new CommonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        dialog.setCancelable(true);
        dialog.showConfirm(content, activity.getString(R.string.dialog_common_i_know));
    }

    /*工具重命名弹窗*/
    public static void showToolsRenameDialog(Activity activity, TTSData data) {
        // Reuses the export naming dialog with type "tools", which is handed on to ExportActivity.
        showExportNameDialog(activity, data, "tools");
    }

    /*是否同意用户隐私政策*/
    public static void showConsentDialog(final Activity mActivity, BaseDialog.DialogConfirmListener listener) {
        // Builds a full-width bottom sheet, dismissible by touching outside or tapping the close
        // icon.
        BaseDialog.BottomDialogBuilder builder = new BaseDialog.BottomDialogBuilder(mActivity);
        builder.setContentView(R.layout.dialog_consent_privacy);
        builder.setGravity(Gravity.BOTTOM);
        builder.setAnimStyle(R.style.BottomAnimStyle);
        builder.setCanceledOnTouchOutside(true);
        builder.setFullWidth(true);
        builder.setOnClickListener(R.id.iv_close, (dialog, view) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        // The statement and privacy views open web pages in SpreadWebActivity without closing the
        // dialog.
        builder.setOnClickListener(R.id.user_statement, (dialog, view) -> {
            SpreadWebActivity.start(mActivity, "用户服务条款",
                    "http://www.app-docs.example/newapp/default/#/?app=DemoApp&c=ExampleCompany&type=py&abb=Example");
        });
        builder.setOnClickListener(R.id.privacy, (dialog, view) -> {
            SpreadWebActivity.start(mActivity, mActivity.getString(R.string.app_name) + "隐私政策",
                    "http://www.app-docs.example/newapp/default/#/pages/privacy/xz/privacy?app=DemoApp&c=ExampleCompany&type=py&abb=Example");
        });
        // The caller's listener, when given, runs before dismiss; with no listener the button only
        // closes the dialog.
        builder.setOnClickListener(R.id.tv_ok, new BaseDialog.DialogConfirmListener<View>() {
            @Override
            public void onConfirm(BaseDialog dialog, View clickView) {
                if (listener != null) {
                    listener.onConfirm(dialog, clickView);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * All three methods default to no-ops, so callers override only the events they need.
     */
    public interface SaveCallback {
        default void onComplete() {
        }

        default void onTitleSaved(String title) {
        }

        default void onCancel() {
        }
    }

    /**
     * Receives the non-empty text typed in showAudioNameInputDialog.
     */
    public interface InputListener {
        void onConfirm(String audioName);
    }

    /**
     * num is the zero-based position of the pressed button in showThreeButtonDialog.
     */
    public interface ButtonListener {
        void onButtonClick(int num);
    }
}
