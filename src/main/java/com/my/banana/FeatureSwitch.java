package com.my.banana;

import android.content.Context;

import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.bl.db.TTSData;
import com.my.banana.common.cache.CacheHelper;
import com.my.banana.common.member.MemberManager;
import com.my.banana.common.session.TtsSession;
import com.my.banana.remoteconfig.RemoteConfig;

import java.util.List;

/**
 * The feature gates. Member tools open to VIP and SVIP members, SVIP voices and the larger
 * quotas to SVIP members; the coupon and payment offers follow the review flags of the remote
 * config; works are kept as plain MP3 (the .mykj form is not used).
 */
public class FeatureSwitch {

    private static FeatureSwitch instance;
    private final Context context;

    private FeatureSwitch(Context context) {
        this.context = context;
    }

    public static synchronized FeatureSwitch getInstance() {
        if (instance == null) {
            instance = new FeatureSwitch(MyApplication.getInstance());
        }
        return instance;
    }

    public static FeatureSwitch getInstance(Context context) {
        return getInstance();
    }

    public static FeatureSwitch get(Context context) {
        return getInstance();
    }

    public static FeatureSwitch of(Context context) {
        return getInstance();
    }

    public static FeatureSwitch check(Context context) {
        return getInstance();
    }

    public static FeatureSwitch checkFeature(Context context) {
        return getInstance();
    }

    public static FeatureSwitch getState(Context context) {
        return getInstance();
    }

    public static FeatureSwitch isEnabled(Context context) {
        return getInstance();
    }

    public static MemberManager getUserInfo() {
        return MemberManager.getInstance(getInstance().context);
    }

    private MemberManager member() {
        return MemberManager.getInstance(context);
    }

    /** VIP or SVIP member: the member-only tools. */
    public boolean isEnabled() {
        return member().isVip() || member().isSvip();
    }

    public boolean isSupported() {
        return isEnabled();
    }

    public boolean canUse() {
        return isEnabled();
    }

    /** SVIP member: SVIP voices, SVIP quotas. */
    public boolean isAllowed() {
        return member().isSvip();
    }

    public boolean isVipFeatureEnabled() {
        return member().isSvip();
    }

    /** Plain VIP member (the VIP quotas, with the SVIP upgrade offered at their end). */
    public boolean isVipBonusEnabled() {
        return member().isVip();
    }

    public boolean isFreeFeatureEnabled() {
        return member().isVip();
    }

    public boolean isUnderReview() {
        return RemoteConfig.getInstance().getFlag("underReview");
    }

    public boolean isHidden() {
        return RemoteConfig.getInstance().getFlag("hidden");
    }

    /** Coupons are offered only while the config's "isCoupon" is on. */
    public boolean isCouponBlocked() {
        return !RemoteConfig.getInstance().getFlag("isCoupon");
    }

    public boolean isPaused() {
        return isCouponBlocked();
    }

    public boolean isPayBlocked() {
        return RemoteConfig.getInstance().getFlag("payBlocked");
    }

    /** Works and their mixes are kept as plain MP3 files. */
    public boolean isMixAllowed() {
        return true;
    }

    public boolean isLegacyMix() {
        return true;
    }

    public boolean isMixEnabled() {
        return true;
    }

    public boolean isPcmEnabled() {
        return true;
    }

    public boolean isPcmSource() {
        return true;
    }

    public boolean isMp3MixSupported() {
        return true;
    }

    public boolean isMykjMixSupported() {
        return true;
    }

    /** The work being saved or exported. */
    public void save(TTSData ttsData) {
        TtsSession.getInstance(context).setCurrentTts(ttsData);
    }

    public void updateTtsData(TTSData ttsData) {
        save(ttsData);
    }

    public List<ChargeInfo> getCachedChargeInfos() {
        return CacheHelper.getInstance(context).getChargeInfos();
    }
}
