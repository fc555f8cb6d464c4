package com.my.banana.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.my.banana.MyApplication;
import com.my.banana.bl.bizinterface.RequestHelper;
import com.my.banana.login.callback.LoginListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings the server hands out: one flat JSON object (request "1027") kept in preferences
 * until the next fetch. Each getter reads the key named like it without its get/is prefix
 * (getRecordPrice reads "recordPrice") unless its line names another, and falls back to a plain
 * default while the server has not named it.
 */
public class RemoteConfig {

    public interface VerifyCallback {
        void onVerified();
    }

    private static RemoteConfig instance;
    private final SharedPreferences preferences;
    private volatile JSONObject config;

    private RemoteConfig(Context context) {
        preferences = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
        try {
            config = new JSONObject(preferences.getString("config", "{}"));
        } catch (JSONException e) {
            config = new JSONObject();
        }
    }

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Fetches the config; the callback (may be null) runs on the main thread once the server's
     * answer is stored. No answer leaves the last stored config and skips the callback.
     */
    public void checkStoreVerify(final VerifyCallback callback) {
        RequestHelper.requestTts(MyApplication.getInstance(), "1027", "", new LoginListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject reply = new JSONObject(body);
                    reply.remove("status");
                    reply.remove("descinfo");
                    config = reply;
                    preferences.edit().putString("config", reply.toString()).apply();
                } catch (JSONException e) {
                    return;
                }
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(callback::onVerified);
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    /** Fetches the config again when the app comes back to the front. */
    public void reportStart() {
        checkStoreVerify(null);
    }

    /** A feature flag of the config; false unless the server sets it. */
    public boolean getFlag(String key) {
        return bool(key, false);
    }

    private int integer(String key, int def) {
        return config.optInt(key, def);
    }

    private long lng(String key, long def) {
        return config.optLong(key, def);
    }

    private String str(String key, String def) {
        return config.optString(key, def);
    }

    private boolean bool(String key, boolean def) {
        Object value = config.opt(key);
        return value == null ? def : "true".equals(value.toString()) || "1".equals(value.toString());
    }

    // versions of the data sets the app caches
    public int getAnchorDetailVersion() { return integer("anchorDetailVersion", 0); }
    public int getRealAnchorVersion() { return integer("realAnchorDetailVersion", 0); }
    public int getCharacterPackageVersion() { return integer("characterPackageVersion", 0); }
    public int getChargeVersion() { return integer("chargeVersion", 0); }
    public int getConfigVersion() { return integer("configVersion", 0); }

    // text limits, in characters
    public int getMaxTextSize() { return integer("maxTextSize", 1000); }
    public int getVipMaxTextSize() { return integer("vipMaxTextSize", 5000); }
    public int getSvipMaxTextSize() { return integer("svipMaxTextSize", 10000); }
    public int getSvipTrialMaxTextSize() { return integer("svipTrialMaxTextSize", 1000); }
    public int getSvipTextLimit() { return integer("svipTextLimit", 300); }
    public int getFreeSaveTextSize() { return integer("freeSaveTextSize", 300); }
    public String getTextLimits() { return str("textLimits", ""); }
    public String getVipTextTip() { return str("vipTextTip", "-|-"); }
    /** Share of the pack used (percent) and text length from which the pack reminder shows. */
    public String[] getShowConsumeResourcePacks() { return str("showConsumeResourcePacks", "80,1000").split(","); }

    // text checks: words separated by '|', voice-prefix bits, shortest text checked
    public String getTextCheck() { return str("textCheck", ""); }
    public int getTextCheckFlag() { return integer("textCheckFlag", 0); }
    public int getTextCheckSize() { return integer("textCheckSize", 0); }

    // prices, rewards and daily counts
    public int getRecordPrice() { return integer("recordPrice", 10); }
    public int getSignMaxCoins() { return integer("signcoinsmax", 10); }
    public int getCoupouTime() { return integer("coupouTime", 86400); }
    public String getProxyReward() { return str("proxyReward", "0.1;0.05;20"); }
    public String getMiniProgramSecret() { return str("miniProgramSecret", "0.1;0.05"); }
    public int getWaterMarkVip() { return integer("waterMarkVip", 3); }
    public int getWaterMarkSvip() { return integer("waterMarkSvip", 10); }
    public int getWaterMarkSvipAlt() { return integer("waterMarkSvipAlt", 10); }
    public int getRecognizerNumbers() { return integer("recognizerNumbers", 10); }
    /** Largest file (bytes) and longest audio (ms) that text extraction takes. */
    public long getExtractCopyFileSize() { return lng("extractCopyFileSize", 100L * 1024 * 1024); }
    public long getExtractCopyFileTime() { return lng("extractCopyFileTime", 10 * 60 * 1000L); }
    public long getSplashAdRefreshTime() { return lng("splashAdRefreshTime", 30 * 1000L); }

    // switches
    public boolean isSbcEnable() { return bool("sbcEnable", false); }
    public boolean isYzsEnableNew() { return bool("yzsEnableNew", false); }
    public boolean isDeWatermark() { return bool("isWatermark", false); }
    public boolean isShowPayCash() { return bool("showPayCash", false); }
    public boolean isShowCircle() { return bool("showCircle", false); }
    public boolean isUpUseCoupon() { return bool("upUseCoupon", false); }
    public boolean isOpenRecommender() { return bool("openRecommender", false); }
    public boolean isOpenEarnCoinInCharge() { return bool("openEarnCoinInCharge", false); }
    public int getRealVoiceEnable() { return integer("isRealVoice", 0); }
    public String getRealVoiceText() { return str("realVoiceText", ""); }
    public int getRecordTransType() { return integer("recordTransType", 0); }

    // share, mini-program and page addresses
    public String getCdnUrl() { return str("cdnUrl", "https://assets.example"); }
    public String getPrefixShareUrl() { return str("prefixShareUrl", ""); }
    public String getEarnCoinUrl() { return str("earnCoinUrl", ""); }
    public String getShareVipSmallId() { return str("shareVipSmallId", ""); }
    public int getShareWXSmallApp() { return integer("shareWXSmallApp", 0); }
    public String getShareWxAppidNew() { return str("shareWxAppidNew", ""); }
    public int getShareWxSmallAppRatio() { return integer("shareWxSmallAppRatio", 0); }
    public String getMiniProgramStartPath() { return str("miniProgramStartPath", ""); }
    public String getAdDef() { return str("adDef", ""); }

    // cloud speech recognition keys
    public String getRecognizerAppId() { return str("recognizerAppId", ""); }
    public String getRecognizerSecretId() { return str("recognizerSecretId", ""); }
    public String getRecognizerSecretKey() { return str("recognizerSecretKey", ""); }
}
