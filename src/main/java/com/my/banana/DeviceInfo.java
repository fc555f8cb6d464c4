/*
 * Gathers platform, language, app version, user agent and device details into one shared instance
 * whose public fields other code reads. It also appends timestamped brand and model entries to two
 * lists kept in PersonalInfoStore. Call collect before reading the fields; until then they stay
 * null, except signature, which starts empty. Each collect call reads both stored lists, appends
 * new entries and saves them back, so repeated calls add more entries.
 */
package com.my.banana;

import com.my.banana.common.util.SignatureUtil;
import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.my.banana.bl.bizinterface.model.PersonalInfo;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.ui.personal.PersonalInfoStore;

import java.util.List;


public class DeviceInfo {
    /**
     * Set on the first getInstance call and returned unchanged afterwards.
     */
    private static DeviceInfo instance;
    public String platform;
    public String deviceInfo;
    public String language;
    public String versionName;     // 版本名
    public String startTime;
    public String signature = "";//sign
    public String userAgent;

    /**
     * 获取当前软件版本名
     *
     * @return 当前手机中安装的软件版本名
     */
    private String getVersionName() {
        String versionName = null;
        try {
            String packageName = MyApplication.getInstance().getPackageName();
            // 获取手机当前安装的软件信息
            PackageInfo packInfo = MyApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A package-lookup failure yields null, so versionName stays null after collect.
            versionName = null;
        }
        return versionName;
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void collect() {
        // 平台类型
        platform = "android";
        // 语言
        language = "zh_hans";
        // 版本名
        versionName = getVersionName();
        userAgent = System.getProperty("http.agent");
        String deviceBrand = Build.BRAND;
        String deviceModel = Build.MODEL;
        String phoneApiVersion = Build.VERSION.RELEASE;
        // Brand, product, model and OS release joined by "|", then screen width*height, e.g.
        // brand|product|model|release|1080*1920.
        deviceInfo = deviceBrand + "|" + Build.PRODUCT + "|" + deviceModel + "|" + phoneApiVersion + "|" + ScreenUtil.getScreenWidth(MyApplication.getInstance()) + "*" + ScreenUtil.getScreenHeight(MyApplication.getInstance());

        List<PersonalInfo> infoList = PersonalInfoStore.getInstance().get(PersonalInfoStore.KEY_VERSION_NAME);
        PersonalInfo info = new PersonalInfo();
        // Milliseconds divided by 1000 give whole epoch seconds as a string, e.g. 1700000000123
        // becomes "1700000000", which is then formatted with the pattern.
        info.time = AppUtils.formatTimestamp("" + System.currentTimeMillis() / 1000, "yyyy年MM月dd日  HH:mm:ss");
        info.content = deviceBrand;
        // timestamp keeps full milliseconds, while time is built from whole seconds only.
        info.timestamp = System.currentTimeMillis() + "";
        // The version-name key receives two entries per call, one holding the brand and one
        // holding the model.
        infoList.add(info);
        PersonalInfo infoModel = new PersonalInfo();
        infoModel.time = AppUtils.formatTimestamp("" + System.currentTimeMillis() / 1000, "yyyy年MM月dd日  HH:mm:ss");
        infoModel.content = deviceModel;
        infoModel.timestamp = System.currentTimeMillis() + "";
        infoList.add(infoModel);
        PersonalInfoStore.getInstance().save(PersonalInfoStore.KEY_VERSION_NAME, infoList);

        List<PersonalInfo> deviceList = PersonalInfoStore.getInstance().get(PersonalInfoStore.KEY_DEVICE_INFO);
        PersonalInfo deviceInfo = new PersonalInfo();
        deviceInfo.time = AppUtils.formatTimestamp("" + System.currentTimeMillis() / 1000, "yyyy年MM月dd日  HH:mm:ss");
        deviceInfo.content = deviceBrand;
        deviceInfo.timestamp = System.currentTimeMillis() + "";
        deviceList.add(deviceInfo);
        // The device-info key receives one brand entry per call.
        PersonalInfoStore.getInstance().save(PersonalInfoStore.KEY_DEVICE_INFO, deviceList);

        // startTime holds the device identifier resolved by AppUtils, not a time.
        startTime = AppUtils.resolveDeviceId(MyApplication.getInstance());
        // SHA1 signature of this app's own package, trimmed of surrounding whitespace.
        signature = SignatureUtil.getSignature(MyApplication.getInstance(), MyApplication.getInstance().getPackageName(), "SHA1").trim();
    }

}
