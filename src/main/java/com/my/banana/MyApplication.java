/*
 * Application subclass that wires up the app's libraries and tracks whether any activity is
 * visible. onCreate sets up cryptography, logging, toasts, the Unicorn customer-service SDK and
 * Hawk storage; initSdks, called later from elsewhere, registers lifecycle callbacks, sets the
 * channel and starts the OAID lookup; initSdkAfterPermission finishes setup once external-storage
 * access is granted. The static oaid and deviceId and the cryptoUtils field are shared: every OAID
 * path ends in saveDeviceInfo, which needs cryptoUtils from onCreate. Started and stopped
 * activities are counted, and when the count falls to zero a Timer sets timerFired after the
 * remote-configured delay.
 */
package com.my.banana;

import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.HashUtil;
import com.my.banana.common.util.PrefsManager;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.ErrorReporter;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.multidex.MultiDex;


import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.mingyang.jni.curl.JniCurl;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.mingyang.jni.curl.utils.Misc;
import com.my.banana.bl.bizinterface.BizNetWrapper;
import com.my.banana.bl.bizinterface.RequestHelper;
import com.my.banana.bl.bizinterface.SignInApi;
import com.my.banana.bl.bizinterface.model.PersonalInfo;
import com.my.banana.bl.tts.SynthesizerManage;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.ChannelHelper;
import com.my.banana.common.util.ThreadPool;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.Finder;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.common.util.GlideImageLoader;
import com.my.banana.common.util.UnicornEvent;
import com.my.banana.support.OaidHelper;
import com.my.banana.base.NoopToastCallback;
import com.my.banana.base.ToastStyle;
import com.my.banana.ui.main.SplashActivity;
import com.my.banana.ui.personal.PersonalInfoStore;
import com.my.utils.strings.StringUtil;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogLevel;
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.event.EventProcessFactory;
import com.qiyukf.unicorn.api.event.SDKEvents;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.socialize.PlatformConfig;

import tech.oom.idealrecorder.IdealRecorder;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set by the constructor, so it refers to the system-created Application; getInstance builds a
     * new one only if this is still null.
     */
    private static MyApplication instance;
    /**
     * Cancelled and nulled whenever an activity starts. It is recreated when the count reaches
     * zero, because a cancelled java.util.Timer can no longer schedule tasks.
     */
    private Timer timer = new Timer();
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so it holds the number of
     * started activities seen since initSdks registered the callbacks.
     */
    private int activityCount = 0;
    /**
     * Becomes true only after the permission-gated block of initSdkAfterPermission completes.
     * Until then, each call to that method runs the block again.
     */
    private static volatile boolean initialized = false;

    public MyApplication() {
        instance = this;
    }

    /**
     * Null until initOaid, fetchHonorOaid or the Umeng callback stores a value. Each of these then
     * calls saveDeviceInfo.
     */
    private static String oaid;
    /**
     * Derived from oaid in saveDeviceInfo: the raw id, or HashUtil.hash of it when it is longer
     * than 50 characters.
     */
    private static String deviceId;
    /**
     * Created in onCreate and updated by saveDeviceInfo with the derived device id.
     * initSdkAfterPermission builds its own local instance and leaves this field alone.
     */
    CryptographicUtils cryptoUtils;

    /**
     * Reads the id through the HMS advertising-id client. A null Info leaves oaid unchanged and
     * saves nothing. An IOException propagates, so callers can fall back to Umeng.
     */
    private void initOaid() throws IOException {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.getInstance());
        if (info != null) {
            oaid = info.getId();
            ErrorReporter.log("oaid = " + oaid);
            saveDeviceInfo();
        }
    }

    public static String getOaid() {
        return oaid;
    }
    public static String getAppDeviceId() {
        return deviceId;
    }
    /**
     * On success, the date is stored as today's sign-in marker, so the date check in
     * initSdkAfterPermission skips the call for the rest of that day. A failure stores nothing, so
     * the next run tries again.
     */
    private static void submitSignDate(final String date){
        new SignInApi(MyApplication.getInstance()).signIn(new SignInApi.SignInCallback() {
            @Override
            public void onSuccess(String message) {
                AppPreferences.getInstance().setIsToday(date);
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    /**
     * Reads the "timestamp" field of the response as a string, parses it to a long and hands it to
     * JniCurl.setTime. A missing field or bad number is printed and ignored, and a failed request
     * changes nothing.
     */
    private void syncServerTime() {
        RequestHelper.requestTts(this, "1114", "", new LoginListener() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    JniCurl.setTime(Long.parseLong(jsonObject.getString("timestamp")));
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });

    }
    /**
     * Chooses the OAID source from ChannelHelper.channel, which initSdks sets just before calling
     * this. The vendor SDK calls run on the thread pool and fall back to fetchOaidFromUmeng when
     * they fail; every other channel goes straight to Umeng.
     */
    private void initDeviceIdByBrand() {
        if ("huawei".equals(ChannelHelper.channel)) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ErrorReporter.log(OaidHelper.isHonorIdAvailable());
                        MyApplication.this.initOaid();
                    } catch (IOException e) {
                        // Only IOException is caught in this branch, so any other exception from
                        // the HMS lookup skips the Umeng fallback.
                        fetchOaidFromUmeng();
                    }
                }
            });
        } else if ("honor".equals(ChannelHelper.channel)) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ErrorReporter.log(OaidHelper.isHonorIdAvailable());
                        // If the Honor identifier service is available, the Honor SDK is used;
                        // otherwise the HMS client is tried. Any exception from either falls back
                        // to Umeng.
                        if (OaidHelper.isHonorIdAvailable()) {
                            fetchHonorOaid();
                        } else {
                            MyApplication.this.initOaid();
                        }
                    } catch (Exception e) {
                        fetchOaidFromUmeng();
                    }
                }
            });
        } else {
            fetchOaidFromUmeng();
        }
    }

    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    /**
     * Appends one history entry per call, so repeated OAID callbacks add duplicates. time is
     * formatted from epoch seconds and timestamp holds epoch milliseconds. An empty oaid leaves
     * deviceId and cryptoUtils untouched. An id longer than 50 characters is replaced by
     * HashUtil.hash(oaid).
     */
    private void saveDeviceInfo() {
        // Reads the stored history, appends the new entry and writes the whole list back. Example:
        // a 64-character oaid is stored raw in the history, but deviceId becomes its hash; a
        // 36-character oaid is used as is.
        List<PersonalInfo> deviceIdList = PersonalInfoStore.getInstance().get(PersonalInfoStore.deviceId);
        PersonalInfo body = new PersonalInfo();
        body.time = AppUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "", "yyyy年MM月dd日  HH:mm:ss");
        body.content = oaid;
        body.timestamp = System.currentTimeMillis() + "";
        deviceIdList.add(body);
        PersonalInfoStore.getInstance().save(PersonalInfoStore.deviceId, deviceIdList);
        if( !StringUtil.isEmpty(oaid) ) {
            if( oaid.length() > 50 ) {
               deviceId = HashUtil.hash(oaid);
            } else {
                deviceId = oaid;
            }
            // Relies on cryptoUtils having been created in onCreate before any OAID callback
            // arrives.
            cryptoUtils.setDeviceId(deviceId);
        }
    }

    /**
     * Customer-service options with a default status-bar notification config. The event factory
     * returns a UnicornEvent only for event type 5 and null for every other type.
     */
    private YSFOptions buildYsfOptions() {
        YSFOptions options = new YSFOptions();

        options.statusBarNotificationConfig = new StatusBarNotificationConfig();

        // 自定义客服视图的事件监听
        SDKEvents sdkEvents = new SDKEvents();
        sdkEvents.eventProcessFactory = new EventProcessFactory() {
            @Override
            public UnicornEventBase eventOf(int eventType) {
                if(eventType==5){
                    return new UnicornEvent(MyApplication.getInstance());
                }
                return null;
            }
        };
        options.sdkEvents = sdkEvents;

        return options;
    }

    /**
     * The callback may pass an empty string. saveDeviceInfo still adds it to the history but
     * leaves deviceId and cryptoUtils as they were.
     */
    private void fetchOaidFromUmeng() {
        UMConfigure.getOaid(instance, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String s) {
                oaid = s;
                saveDeviceInfo();
            }
        });
    }

    /**
     * Queries the Honor advertising-id SDK. A null Info leaves oaid unchanged and skips saving.
     */
    private void fetchHonorOaid() {
        com.hihonor.ads.identifier.AdvertisingIdClient.Info info = com.hihonor.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
        if (info != null) {
            ErrorReporter.log("getAdvertisingIdInfo id=" + info.id + ", isLimitAdTrackingEnabled=" + info.isLimit);
            oaid = info.id;
            ErrorReporter.log("oaid = " + oaid);
            saveDeviceInfo();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppManager.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppManager.getInstance().removeActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Any start cancels a pending background timer. Returning within getSplashAdRefreshTime
        // milliseconds therefore never sets timerFired.
        activityCount += 1;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A report requested through setPendingReport is sent on the next activity start, and only
        // once.
        if (pendingReport) {
            RemoteConfig.getInstance().reportStart();
            pendingReport = false;
        }
    }

    /**
     * Set from outside through setPendingReport and cleared after RemoteConfig.reportStart runs.
     */
    private boolean pendingReport = false;

    public void setPendingReport(boolean pending) {
        this.pendingReport = pending;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppManager.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: when A opens B, B's start makes the count 2 and A's stop makes it 1, so no
        // timer is set. Leaving B drops the count to 0 and schedules the task with the delay in
        // milliseconds.
        activityCount -= 1;
        if (activityCount == 0) {
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new BackgroundTask(), RemoteConfig.getInstance().getSplashAdRefreshTime());
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Set to true on the Timer's thread once the app has stayed in the background for the
     * configured delay. Nothing shown here resets it.
     */
    private boolean timerFired;

    @Override
    public void onCreate() {
        super.onCreate();
        BizNetWrapper.INSTANCE.init(MyApplication.this);

        // Created first, so that saveDeviceInfo, which is reached from later OAID lookups, finds a
        // non-null instance.
        cryptoUtils = new CryptographicUtils();
        cryptoUtils.initAppinfo("1", "1", "1", "", this);
        // The stored "version" defaults to 0, so a fresh install always passes this check. When
        // the stored value is below AppUtils.getVersionMarker, agree_permission is cleared and the
        // user must agree again.
        int prevVersion = (Integer) PrefsHelper.get(this, "version", 0);
        if (prevVersion < AppUtils.getVersionMarker()) {
            PrefsHelper.put(MyApplication.this, "agree_permission", false);
        }

        ErrorReporter.init(false, "KLog");
        ToastUtils.init(this, new NoopToastCallback());
        ToastUtils.setDebugMode(false);
        ToastUtils.setStyle(new ToastStyle());
        // 七鱼接入初始化
        Unicorn.init(MyApplication.this, "YOUR_UNICORN_APP_KEY", buildYsfOptions(), new GlideImageLoader(MyApplication.getInstance()));
        // The setters only configure the builder; Hawk is usable after build() returns.
        HawkBuilder hawkBuilder = Hawk.init(this);
        hawkBuilder.setEncryptionMethod(HawkBuilder.EncryptionMethod.MEDIUM);
        hawkBuilder.setStorage(HawkBuilder.newSqliteStorage(this));
        hawkBuilder.setLogLevel(LogLevel.NONE);
        hawkBuilder.build();
    }

    /**
     * Counting for activityCount and AppManager starts only at
     * registerActivityLifecycleCallbacks, so activities created earlier are not tracked.
     */
    public void initSdks() {
        // Runs after onCreate. The order matters: the channel is set before UMConfigure.preInit
        // and initDeviceIdByBrand read it.
        syncServerTime();
        AppUtils.ensureDirectories();
        FileUtil.copyRawResource(this, R.raw.diamond,"diamond.mp3",StoragePaths.getMusicDir());
        PrefsManager.getInstance().init(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        AppUtils.initSmartRefreshDefaults();
        registerActivityLifecycleCallbacks(this);
        IdealRecorder.getInstance().init(MyApplication.getInstance());
        // Also read later by UMConfigure.init in initSdkAfterPermission, so initSdks is expected
        // to run first.
        ChannelHelper.channel = AppUtils.getChannel();
        UMConfigure.preInit(MyApplication.getInstance(), "YOUR_UMENG_APP_KEY", ChannelHelper.channel);
        initDeviceIdByBrand();
        // Read by AppUtils.openLoginPage: the WeChat sign-in page only when WeChat is on the device.
        PrefsHelper.put(this, "isWeixinInstalled", Finder.isAppInstalled(this, "com.tencent.mm"));
    }

    /**
     * Finishes the tracked activities, launches SplashActivity and then kills the process.
     * FLAG_ACTIVITY_NEW_TASK is required when an Application context starts an activity. Any
     * exception is only printed.
     */
    public void restartApp() {
        try {
            AppManager.getInstance().finishAllActivities();
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false before initSdks registers the callbacks, since nothing is counted until then.
     */
    public boolean isAppInForeground() {
        return activityCount > 0;
    }

    /**
     * Runs on the Timer's background thread, not the main thread.
     */
    class BackgroundTask extends TimerTask {
        @Override
        public void run() {
            timerFired = true;
        }
    }

    public void onPrivacyAgreed() {

    }
    /**
     * Synchronized, so concurrent calls run one at a time. Umeng and the share platforms are
     * configured only while UMConfigure reports that it is uninitialized. The storage-gated block
     * runs until it succeeds once. Without MANAGE_EXTERNAL_STORAGE, initialized stays false and a
     * later call retries.
     */
    public synchronized void initSdkAfterPermission() {
        if (!UMConfigure.getInitStatus()) {
            UMConfigure.submitPolicyGrantResult(this.getApplicationContext(), true);
            UMConfigure.init(MyApplication.getInstance(), "YOUR_UMENG_APP_KEY", ChannelHelper.channel, UMConfigure.DEVICE_TYPE_PHONE, "");
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            PlatformConfig.setWXFileProvider("com.my.banana.fileprovider");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            PlatformConfig.setQQFileProvider("com.my.banana.fileprovider");
        }
        if (!initialized) {
            if (XXPermissions.isGranted(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                Misc.copyCertFile(this);
                DeviceInfo.getInstance().collect();
                AppUtils.ensureDirectories();
                com.my.banana.channel.ChannelStatReporter.getInstance().reportActivation();
                // A missing coupon file marks the data for reset and stores apiVersion 4.
                if (!com.my.banana.common.util.FileUtil.isExistingFile(StoragePaths.getCouponFile())) {
                    PrefsHelper.put(MyApplication.getInstance(), "reset_data", true);
                    PrefsHelper.put(MyApplication.getInstance(), "apiVersion", Integer.parseInt("4"));
                }
                com.my.banana.common.util.FileUtil.copyRawResource(MyApplication.getInstance(), R.raw.diamond, "diamond.mp3",StoragePaths.getMusicDir());
                com.my.banana.common.util.FileUtil.copyRawResource(MyApplication.getInstance(), R.raw.samplebgm, "samplebgm.mp3",StoragePaths.getMusicDir());
                com.my.banana.bl.db.UserInfo.getInstance();
                String deviceId;
                // A new account takes its device id from UserInfo; other accounts resolve it
                // through AppUtils. An empty result becomes "1". This local variable hides the
                // static deviceId.
                if (com.my.banana.bl.db.UserInfo.getInstance().isNewAccount()) {
                    deviceId = com.my.banana.bl.db.UserInfo.getInstance().deviceId;
                } else {
                    deviceId = AppUtils.resolveDeviceId(this);
                }
                CryptographicUtils cryptoUtils = new CryptographicUtils();
                if (StringUtil.isEmpty(deviceId)) {
                    deviceId = "1";
                }
                cryptoUtils.initAppinfo(deviceId, DeviceInfo.getInstance().startTime, DeviceInfo.getInstance().platform,
                        com.my.banana.bl.db.UserInfo.userId, MyApplication.getInstance());
                com.my.banana.pay.payinfo.PayInfoManage.getInstance(MyApplication.getInstance()).checkPay("", null);
                com.my.banana.character.cache.CharacterPackageLoader.getInstance().onRefresh("");
                // Both dates use the "yyyy-MM-dd" format, so they compare directly. On the first
                // run of a new day, or after a failed sign-in, the daily flags are cleared, the
                // counters are zeroed and the sign-in is submitted again.
                String isToday = AppPreferences.getInstance().getIsToday();
                String systemDate = AppUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd");
                if (!systemDate.equals(isToday)) {
                    PrefsHelper.put(MyApplication.getInstance(), "SignStatus", false);
                    PrefsHelper.put(MyApplication.getInstance(), "ShowCoupou", false);
                    submitSignDate(systemDate);
                    PrefsHelper.put(MyApplication.getInstance(), "RemoveWatermark", 0);
                    PrefsHelper.put(MyApplication.getInstance(), "CopyExtraction", 0);
                }
                AppUtils.createDelayAudioFile(60f);
                com.my.banana.common.core.DataLoader.getInstance(MyApplication.getInstance()).loadData("", null);
                initialized = true;
            }
            // Runs on every call while initialized is false, even without the storage permission,
            // so isShowYZS always follows the latest RemoteConfig value. SynthesizerManage is
            // created only when the charge version is 1.
            if (RemoteConfig.getInstance().isYzsEnableNew()) {
                PrefsHelper.put(MyApplication.getInstance(), "isShowYZS", true);
                if (RemoteConfig.getInstance().getChargeVersion() == 1) {
                    SynthesizerManage.instance(MyApplication.getInstance());
                }
            } else {
                PrefsHelper.put(MyApplication.getInstance(), "isShowYZS", false);
            }
        }
    }
}
