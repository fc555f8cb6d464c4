/*
 * Builds the settings screen: two preference toggles, a full data wipe, a cache clear, logout and
 * an entry to account deletion. initView reads each toggle from AppPreferences, attaches listeners
 * that write changes back, and sends every click target to the shared onClick switch. onResume
 * shows or hides the logout and unregister views from the current login state each time the screen
 * comes back to the front. Logout stops playback first; logout() then asks PayInfoManage to check
 * coin payments and, only on success, clears user and VIP state, posts a refresh over RxBus and
 * closes the screen.
 */
package com.my.banana.ui.usercenter;

import com.my.banana.common.util.AppPreferences;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.PrefsHelper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.base.download.DownloadManage;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.PlayerService;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.dialog.CommonDialog;
import com.my.banana.dialog.DialogHelper;


/**
 * 设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row that opens the cache-clear confirmation, handled under m_clear_rl in onClick.
     */
    RelativeLayout clearCacheLayout;

    private CheckBox clipboardCheckBox;

    private TextView clipboardTitle;

    private CheckBox autoSaveCheckBox;

    private TextView autoSaveTip;

    /**
     * Kept as a field because onResume toggles its visibility with the login state.
     */
    private TextView logoutButton;

    private void initView() {
        applyImmersionBar(findViewById(R.id.head));
        findViewById(R.id.back).setOnClickListener(this);
        logoutButton = findViewById(R.id.out_login);
        logoutButton.setOnClickListener(this);

        clipboardCheckBox = findViewById(R.id.clipboard_btn);
        clearCacheLayout = findViewById(R.id.m_clear_rl);
        clearCacheLayout.setOnClickListener(this);

        clipboardTitle = findViewById(R.id.clipboard_sw_title);
        boolean isClipboardEnable = AppPreferences.getInstance().isClipboardEnable();
        // On Android 10 (API 29) and above, the stored flag is overwritten with false and saved,
        // the switch is disabled and its title greyed out, so the checkbox below starts unchecked
        // whatever was saved before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isClipboardEnable = false;
            AppPreferences.getInstance().setClipboardEnable(false);
            ((TextView) findViewById(R.id.tip)).setText("当前系统不支持自动粘贴功能！");
            clipboardCheckBox.setEnabled(false);
            clipboardTitle.setTextColor(getColor(R.color.default_text_hint_color));
        }
        clipboardCheckBox.setChecked(isClipboardEnable);
        // Each change is saved at once, and the title text follows the new state.
        clipboardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                clipboardCheckBox.setChecked(isChecked);
                AppPreferences.getInstance().setClipboardEnable(isChecked);
                if (isChecked) {
                    clipboardTitle.setText(getText(R.string.clipboard_open));
                } else {
                    clipboardTitle.setText(getText(R.string.clipboard_closed));
                }
            }
        });
        // setChecked ran before the listener was attached, so the listener did not fire and the
        // title has to be set here to match the initial state.
        if (isClipboardEnable) {
            clipboardTitle.setText(getText(R.string.clipboard_open));
        } else {
            clipboardTitle.setText(getText(R.string.clipboard_closed));
        }

        autoSaveCheckBox = findViewById(R.id.auto_save_cb);
        autoSaveTip = findViewById(R.id.auto_save_tv);
        boolean isAutoSaveEnable = AppPreferences.getInstance().isAutoSaveDraftEnable();
        autoSaveCheckBox.setChecked(isAutoSaveEnable);
        autoSaveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                autoSaveCheckBox.setChecked(isChecked);
                AppPreferences.getInstance().setIsAutoSaveDraftEnable(isChecked);
                if (isChecked) {
                    autoSaveTip.setText(getText(R.string.auto_save_draft_open));
                } else {
                    autoSaveTip.setText(getText(R.string.auto_save_draft_close));
                }
            }
        });

        // As with the clipboard title, the first setChecked happened before the listener existed,
        // so the tip text is set here by hand.
        if (isAutoSaveEnable) {
            autoSaveTip.setText(getText(R.string.auto_save_draft_open));
        } else {
            autoSaveTip.setText(getText(R.string.auto_save_draft_close));
        }

        // The shared header's next button is hidden because this screen has no forward action.
        findViewById(R.id.next).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(R.string.settings);
        findViewById(R.id.del_catch_layout).setOnClickListener(this);
        findViewById(R.id.unregister_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.del_catch_layout:
                // Full wipe, confirmed through a system dialog whose button labels are coloured
                // with HTML font tags.
                new AlertDialog.Builder(this).setTitle("是否要清除所有数据？").setMessage("数据清除后，我的作品将无法恢复， 请慎用此功能！")
                        .setNegativeButton(Html.fromHtml("<font color=\"#545454\">取消</font>"), null)
                        .setPositiveButton(Html.fromHtml("<font color=\"#3a9ffb\">确认</font>"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Empties the app's root storage folder plus its private cache,
                                // databases and shared preferences; the restart comes last so the
                                // app starts again over the emptied storage.
                                FileUtil.clearDirectory(StoragePaths.getRootPath());
                                FileUtil.clearDirectory("/data/data/com.my.banana/cache");
                                FileUtil.clearDirectory("/data/data/com.my.banana/databases");
                                FileUtil.clearDirectory("/data/data/com.my.banana/shared_prefs");
                                MyApplication.getInstance().restartApp();
                            }
                        }).show();
                break;
            case R.id.m_clear_rl:
                DialogHelper.showChoiceDialog(this, "温馨提示", "是否要清除缓存？", "清除", "取消", new CommonDialog.ButtonListener() {
                    @Override
                    public void onRightClick() {
                        // Clears the config, music and image folders, then resets the background
                        // music name to its default label and empties the multi-voice list.
                        FileUtil.clearDirectory(StoragePaths.getConfDir());
                        FileUtil.clearDirectory(StoragePaths.getMusicDir());
                        FileUtil.clearDirectory(StoragePaths.getImgDir());
                        AppPreferences.getInstance().setBackgroundMusicName("免费音乐");
                        AppPreferences.getInstance().clearMultiVoiceList();
                        ToastUtil.show(SettingsActivity.this, "清除缓存成功!");
                        // The two bundled tracks are copied back only after the music folder was
                        // emptied; copying them earlier would delete them again.
                        FileUtil.copyRawResource(SettingsActivity.this, R.raw.diamond, "diamond.mp3",
                                StoragePaths.getMusicDir());
                        FileUtil.copyRawResource(SettingsActivity.this, R.raw.samplebgm, "samplebgm.mp3",
                                StoragePaths.getMusicDir());
                        // The store is reloaded once the files on disk are in their new state.
                        DownloadManage.getInstance().reloadStore();
                    }

                    @Override
                    public void onLeftClick() {

                    }
                });
                break;
            case R.id.out_login:
                // Drops the saved loop position and stops playback before logout(); these steps
                // run even if the coin-pay check fails later and the user stays signed in.
                PrefsHelper.remove(MyApplication.getInstance(), "loop_index");

                RxBus.get().post("refresh", new RefreshEvent("stop_play"));
                stopService(new Intent(this, PlayerService.class));

                logout();
                break;
            case R.id.unregister_layout:
                UnregisterActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Registration is paired with the unregister call in onDestroy.
        RxBus.get().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so returning from UnregisterActivity or any other screen
        // updates both views.
        if (UserInfo.getInstance().isLoggedIn()) {
            findViewById(R.id.unregister).setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.unregister).setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
        }
    }

    /**
     * Logs out only after PayInfoManage.checkCoinPay succeeds; on failure its message is shown as
     * a toast and the screen stays open with the user still signed in.
     */
    public void logout() {
        PayInfoManage.getInstance(this).checkCoinPay(new PayInfoManage.Callback() {
            @Override
            public void onSuccess() {
                UserInfo.getInstance().clear();
                // VIP and SVIP end times are blanked, both statuses set to "-1" and the upgrade
                // month count set to "0".
                AppPreferences.getInstance().setVipEndTime("");
                AppPreferences.getInstance().setVipStatus("-1");
                AppPreferences.getInstance().setSVipEndTime("");
                AppPreferences.getInstance().setSVipStatus("-1");
                AppPreferences.getInstance().setUpSVipMonth("0");
                //清除缓存用户id
                new CryptographicUtils().setUserId("", SettingsActivity.this);
                // The userinfo refresh lets RxBus subscribers to refresh react to the signed-out
                // state before this screen closes.
                RxBus.get().post("refresh", new RefreshEvent("userinfo"));
                SettingsActivity.this.finish();
            }

            @Override
            public void onFailed(String msg) {
                Toast.makeText(SettingsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
