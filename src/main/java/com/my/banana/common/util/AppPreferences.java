/*
 * Keeps the app's saved settings and account counters in one lazily created singleton, with a
 * setter and getter per key. Most pairs write straight to a private SharedPreferences file through
 * an Editor and commit, while a few keys, including the serialized voice list, go through
 * PrefsHelper with the stored application context instead. Each preferences-backed getter starts
 * from a hard-coded default and replaces it only when the key exists, and most reads and writes
 * swallow exceptions, so callers get the default or a silent no-op. A few getters derive their
 * result: the voice person id and name consult AnchorManager, the emotion position depends on the
 * emotion flag, and the remaining text count is computed from two stored strings.
 */
package com.my.banana.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.bl.tts.VoicePerson;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储一些数据
 */
public class AppPreferences {
    /**
     * Application instance handed in by getInstance; only the PrefsHelper-based methods use it,
     * while the other accessors work through the preferences field.
     */
    private Context context;
    /**
     * Shared by every Editor-based setter and contains-guarded getter in this class; the
     * PrefsHelper-based pairs never touch it.
     */
    private SharedPreferences preferences;
    /**
     * Created on the first getInstance call and never reset, so the context and preferences
     * captured then serve the whole process.
     */
    private static AppPreferences instance;

    /**
     * Private so that getInstance is the only way to build one; the file is opened once, in
     * MODE_PRIVATE, so only this app can read it.
     */
    private AppPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("iflytts", Context.MODE_PRIVATE);
    }

    /**
     * synchronized makes the null check and creation atomic, so concurrent first calls cannot
     * build two instances with separate handles. MyApplication.getInstance must return a live
     * application by the first call, because a null there makes the constructor throw on
     * getSharedPreferences.
     */
    public synchronized static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is ignored and any
     * exception is dropped, so a failed write leaves the old value with no signal. The
     * Editor-based setters below follow the same pattern.
     */
    public void setConsumeNum(int consumeNum) {
        try {
            Editor editor = preferences.edit();
            editor.putInt("consume_num", consumeNum);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * contains guards the read so the local default stands when the key was never written; if the
     * key holds a non-int value getInt throws ClassCastException, which the empty catch turns into
     * 0. The contains-guarded getters below work the same way.
     */
    public int getConsumeNum() {
        int consumeNum = 0;
        try {
            if (preferences.contains("consume_num"))
                consumeNum = preferences.getInt("consume_num", consumeNum);
        } catch (Exception e) {
        }

        return consumeNum;
    }

    /**
     * SharedPreferences treats putString with a null value as removing the key, so passing null
     * clears the path and the getter returns "" again.
     */
    public void setBackgroundMusicPath(String path) {
        try {
            Editor editor = preferences.edit();
            editor.putString("BackgroundMusicPath", path);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" when nothing is stored, so callers must handle an empty path.
     */
    public String getBackgroundMusicPath() {
        String path = "";
        try {
            if (preferences.contains("BackgroundMusicPath"))
                path = preferences.getString("BackgroundMusicPath", path);
        } catch (Exception e) {
        }

        return path;
    }

    /**
     * Stores the string as given with no formatting or validation; the getter hands back the same
     * text, or "" when unset.
     */
    public void setVipEndTime(String endTime) {
        try {
            Editor editor = preferences.edit();
            editor.putString("VipEndTime", endTime);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public String getVipEndTime() {
        String endTime = "";
        try {
            if (preferences.contains("VipEndTime"))
                endTime = preferences.getString("VipEndTime", "");
        } catch (Exception e) {
        }

        return endTime;
    }


    /**
     * Kept under its own key, so this end time and the one from setVipEndTime are tracked
     * separately.
     */
    public void setSVipEndTime(String endTime) {
        try {
            Editor editor = preferences.edit();
            editor.putString("SVipEndTime", endTime);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public String getSVipEndTime() {
        String endTime = "";
        try {
            if (preferences.contains("SVipEndTime"))
                endTime = preferences.getString("SVipEndTime", "");
        } catch (Exception e) {
        }

        return endTime;
    }

    /**
     * Stores the id exactly as given; getVoicePersonId may still swap it on read if it equals the
     * built-in default.
     */
    public void setVoicePersonId(String personId) {
        try {
            Editor editor = preferences.edit();
            editor.putString("VoicePersonId", personId);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The stored id, or the built-in default when none is stored, then passes through the anchor
     * substitution below; because the check compares values, an id that was explicitly saved equal
     * to the default is swapped too.
     */
    public String getVoicePersonId() {
        String personId = "al_ailun";
        try {
            if (preferences.contains("VoicePersonId"))
                personId = preferences.getString("VoicePersonId", "al_ailun");
        } catch (Exception e) {
        }

        // 默认主播不可用时，改用第一个主播
        if (personId.equals("al_ailun") && !AnchorManager.instance().isSiJiaEnable && AnchorManager.instance().getAnchors().size() > 0) {
            // Reached only when the id equals the default, AnchorManager reports isSiJiaEnable
            // false, and the anchor list is non-empty; the first anchor is cast to Anchor and its
            // id is read through getDetail().getAnchor(). With an empty list the default id is
            // returned unchanged.
            personId = ((Anchor) AnchorManager.instance().getAnchors().get(0)).getDetail().getAnchor().getId();
        }
        return personId;
    }

    public void setVoicePersonName(String name) {
        try {
            Editor editor = preferences.edit();
            editor.putString("VoicePersonName", name);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Applies the same substitution as getVoicePersonId but judged on the name alone, so a saved
     * custom id paired with an unsaved, default name still yields the first anchor's name when the
     * other conditions hold.
     */
    public String getVoicePersonName() {
        String name = "艾伦";
        try {
            if (preferences.contains("VoicePersonName"))
                name = preferences.getString("VoicePersonName", "艾伦");
        } catch (Exception e) {
        }

        // 默认主播不可用时，改用第一个主播
        if (name.equals("艾伦") && !AnchorManager.instance().isSiJiaEnable && AnchorManager.instance().getAnchors().size() > 0) {
            name = ((Anchor) AnchorManager.instance().getAnchors().get(0)).getDetail().getAnchor().getName();
        }
        return name;
    }

    /**
     * Only the exact text "1" stores true and any other text stores false, so "1" becomes true and
     * "true" becomes false; null throws inside the try and nothing is written.
     */
    public void setIsSVipVoicePerson(String islogin) {
        try {
            Editor editor = preferences.edit();
            editor.putBoolean("IsSVipVoicePerson", islogin.equals("1"));
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * false when the flag was never saved.
     */
    public boolean isSVipVoicePerson() {
        boolean isSVipVoicePerson = false;
        try {
            if (preferences.contains("IsSVipVoicePerson"))
                isSVipVoicePerson = preferences.getBoolean("IsSVipVoicePerson", false);
        } catch (Exception e) {
        }

        return isSVipVoicePerson;
    }

    public void setVoiceLanguage(String lg) {
        try {
            Editor editor = preferences.edit();
            editor.putString("VoiceLanguage", lg);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to "zh" when no language was saved.
     */
    public String getVoiceLanguage() {
        String lg = "zh";
        try {
            if (preferences.contains("VoiceLanguage"))
                lg = String.valueOf(preferences.getString("VoiceLanguage", lg));
        } catch (Exception e) {
        }

        return lg;
    }

    public void setIsAutoSaveDraftEnable(boolean enable) {
        try {
            Editor editor = preferences.edit();
            editor.putBoolean("IsAutoSaveDraftEnable", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to true, so auto-saving drafts stays on until false is explicitly stored.
     */
    public boolean isAutoSaveDraftEnable() {
        boolean enable = true;
        try {
            if (preferences.contains("IsAutoSaveDraftEnable"))
                enable = preferences.getBoolean("IsAutoSaveDraftEnable", true);
        } catch (Exception e) {
        }

        return enable;
    }

    public void setShowNextTip(boolean enable) {
        try {
            Editor editor = preferences.edit();
            editor.putBoolean("ISShowNextTip", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Same default-true rule: the tip shows until false is stored.
     */
    public boolean isShowNextTip() {
        boolean show = true;
        try {
            if (preferences.contains("ISShowNextTip"))
                show = preferences.getBoolean("ISShowNextTip", true);
        } catch (Exception e) {
        }

        return show;
    }


    /**
     * Saved as an int, while getVoiceSpeed hands it back as text.
     */
    public void setVoiceSpeed(int degree) {
        try {
            Editor editor = preferences.edit();
            editor.putInt("VoiceSpeed", degree);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the int and returns its decimal string, so setVoiceSpeed(70) makes this return "70";
     * with no key it returns "50", and a value of another type under this key makes getInt throw,
     * which the catch also turns into "50".
     */
    public String getVoiceSpeed() {
        String degree = "50";
        try {
            if (preferences.contains("VoiceSpeed"))
                degree = String.valueOf(preferences.getInt("VoiceSpeed", 50));
        } catch (Exception e) {
        }

        return degree;
    }

    public void setVoiceDegree(String degree) {
        try {
            Editor editor = preferences.edit();
            editor.putString("VoiceDegree", degree);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Empty string when no degree has been saved.
     */
    public String getVoiceDegree() {
        String degree = "";
        try {
            if (preferences.contains("VoiceDegree"))
                degree = String.valueOf(preferences.getString("VoiceDegree", degree));
        } catch (Exception e) {
        }

        return degree;
    }

    public void setVoiceEmotion(String emotion) {
        try {
            Editor editor = preferences.edit();
            editor.putString("VoiceEmotion", emotion);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Empty string when no emotion has been saved.
     */
    public String getVoiceEmotion() {
        String emotion = "";
        try {
            if (preferences.contains("VoiceEmotion"))
                emotion = String.valueOf(preferences.getString("VoiceEmotion", emotion));
        } catch (Exception e) {
        }

        return emotion;
    }

    public void setVoiceEmotionPosition(int position) {
        try {
            Editor editor = preferences.edit();
            editor.putInt("VoiceEmotionPosition", position);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns -1 unless isVoiceEmotion is true, so a saved position is hidden while the flag is
     * off and reappears unchanged once it is turned back on; with the flag on and nothing saved
     * the result is also -1.
     */
    public int getVoiceEmotionPosition() {
        int position = -1;
        if (isVoiceEmotion()) {
            try {
                if (preferences.contains("VoiceEmotionPosition"))
                    position = preferences.getInt("VoiceEmotionPosition", position);
            } catch (Exception e) {
            }
        }
        return position;
    }

    /**
     * This is the on/off flag that getVoiceEmotionPosition checks before returning a saved
     * position.
     */
    public void setIsVoiceEmotion(boolean islogin) {
        try {
            Editor editor = preferences.edit();
            editor.putBoolean("IsVoiceEmotion", islogin);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public boolean isVoiceEmotion() {
        boolean isSVipVoicePerson = false;
        try {
            if (preferences.contains("IsVoiceEmotion"))
                isSVipVoicePerson = preferences.getBoolean("IsVoiceEmotion", false);
        } catch (Exception e) {
        }

        return isSVipVoicePerson;
    }

    public void setIsBackgroundMusic(boolean islogin) {
        try {
            Editor editor = preferences.edit();
            editor.putBoolean("IsBackgroundMusic", islogin);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to false, so background music stays off until enabled.
     */
    public boolean isBackgroundMusic() {
        boolean isSVipVoicePerson = false;
        try {
            if (preferences.contains("IsBackgroundMusic"))
                isSVipVoicePerson = preferences.getBoolean("IsBackgroundMusic", false);
        } catch (Exception e) {
        }

        return isSVipVoicePerson;
    }

    /**
     * Stored as given with no clamping; getBackgroundMusicVolume returns 0.5f until a value is
     * saved.
     */
    public void setBackgroundMusicVolume(float volume) {
        try {
            Editor editor = preferences.edit();
            editor.putFloat("BackgroundMusicVolume", volume);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public float getBackgroundMusicVolume() {
        float volume = 0.5f;
        try {
            if (preferences.contains("BackgroundMusicVolume"))
                volume = preferences.getFloat("BackgroundMusicVolume", volume);
        } catch (Exception e) {
        }

        return volume;
    }

    public void setBackgroundMusicVersion(int version) {
        try {
            Editor editor = preferences.edit();
            editor.putInt("BackgroundMusicVersion", version);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to 0 when no version was recorded.
     */
    public int getBackgroundMusicVersion() {
        int version = 0;
        try {
            if (preferences.contains("BackgroundMusicVersion"))
                version = preferences.getInt("BackgroundMusicVersion", 0);
        } catch (Exception e) {
        }

        return version;
    }

    public void setTextVolume(float volume) {
        try {
            Editor editor = preferences.edit();
            editor.putFloat("TextVolume", volume);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Kept separately from the background music volume, with the same 0.5f default.
     */
    public float getTextVolume() {
        float volume = 0.5f;
        try {
            if (preferences.contains("TextVolume"))
                volume = preferences.getFloat("TextVolume", volume);
        } catch (Exception e) {
        }

        return volume;
    }

    /**
     * Turns empty input, as judged by StringUtil.isEmpty, into "0" and saves through PrefsHelper
     * rather than the preferences field, so only getIsSrt reads this key back.
     */
    public void setIsSrt(String isSrt) {
        isSrt = StringUtil.isEmpty(isSrt) ? "0" : isSrt;
        PrefsHelper.put(context, "isSrt", isSrt);
    }

    public String getIsSrt() {
        // Casts PrefsHelper's result to String with "0" as the default; there is no catch here, so
        // a non-string value under this key makes the cast throw to the caller.
        String isSrt = (String) PrefsHelper.get(context, "isSrt", "0");
        return isSrt;
    }

    public void setViptextnumMonth(String viptextnum) {
        viptextnum = StringUtil.isEmpty(viptextnum) ? "0" : viptextnum;
        PrefsHelper.put(context, "viptextnumMonth", viptextnum);
    }

    public void setWaterMarkSVip(int integer) {
        PrefsHelper.put(context, "WaterMarkSVip", integer);
    }

    public int getWaterMarkSVip() {
        // Casts the returned object to int with 0 as the default, so this relies on PrefsHelper
        // handing back an Integer for this key.
        return (int) PrefsHelper.get(context, "WaterMarkSVip", 0);
    }

    public void setSviptextnumMonth(String viptextnum) {
        viptextnum = StringUtil.isEmpty(viptextnum) ? "0" : viptextnum;
        PrefsHelper.put(context, "sviptextnumMonth", viptextnum);
    }

    public void setAnchorTypeDetailVersion(int version) {
        PrefsHelper.put(context, "AnchorTypeDetailVersion", version);
    }

    public int getAnchorTypeDetailVersion() {
        // Defaults to 1 rather than 0 and is read through PrefsHelper, so it is kept apart from
        // the AnchorDetailVersion key in the preferences file.
        return (int) PrefsHelper.get(context, "AnchorTypeDetailVersion", 1);
    }

    public void setIsToday(String isSrt) {
        try {
            Editor editor = preferences.edit();
            editor.putString("isToday", isSrt);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to "0"; setIsToday writes whatever it receives, and a null there removes the key,
     * so this falls back to "0" again.
     */
    public String getIsToday() {
        String statusDesc = "0";
        try {
            if (preferences.contains("isToday"))
                statusDesc = preferences.getString("isToday", "0");
        } catch (Exception e) {
        }

        return statusDesc;
    }

    public void setBackgroundMusicUrl(String backgroundMusicUrl) {
        try {
            Editor editor = preferences.edit();
            editor.putString("BackgroundMusicUrl", backgroundMusicUrl);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public String getBackgroundMusicUrl() {
        String backgroundMusicUrl = "";
        try {
            if (preferences.contains("BackgroundMusicUrl"))
                backgroundMusicUrl = preferences.getString("BackgroundMusicUrl", "");
        } catch (Exception e) {
        }
        return backgroundMusicUrl;
    }

    public void setBackgroundMusicName(String backgroundMusicName) {
        try {
            Editor editor = preferences.edit();
            editor.putString("BackgroundMusicName", backgroundMusicName);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public String getBackgroundMusicName() {
        // The default name comes from the R.string.empty resource through the application, so it
        // follows the app's resources instead of a hard-coded string.
        String backgroundMusicName = MyApplication.getInstance().getString(R.string.empty);
        try {
            if (preferences.contains("BackgroundMusicName"))
                backgroundMusicName = preferences.getString("BackgroundMusicName", backgroundMusicName);
        } catch (Exception e) {
        }
        return backgroundMusicName;
    }

    public void setRecordSamplesVersion(int version) {
        try {
            Editor editor = preferences.edit();
            editor.putInt("RecordSamplesVersion", version);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getRecordSamplesVersion() {
        int version = 0;
        try {
            if (preferences.contains("RecordSamplesVersion"))
                version = preferences.getInt("RecordSamplesVersion", 0);
        } catch (Exception e) {
        }

        return version;
    }

    public void setCharacterPackageVersion(int version) {
        try {
            Editor editor = preferences.edit();
            editor.putInt("characterPackageVersion", version);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getCharacterPackageVersion() {
        int version = 0;
        try {
            if (preferences.contains("characterPackageVersion"))
                version = preferences.getInt("characterPackageVersion", 0);
        } catch (Exception e) {
        }

        return version;
    }

    /**
     * The int saved here is what getTextSamplesVersion reads back.
     */
    public void setTextSamplesVersion(int isLogin) {
        try {
            Editor editor = preferences.edit();
            editor.putInt("TextSamplesVersion", isLogin);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void setRechargeVersion(int version) {
        try {
            Editor editor = preferences.edit();
            editor.putInt("rechargeVersion", version);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getRechargeVersion() {
        int version = 0;
        try {
            if (preferences.contains("rechargeVersion"))
                version = preferences.getInt("rechargeVersion", 0);
        } catch (Exception e) {
        }

        return version;
    }

    /**
     * Returns the stored limit string, or "0" by default; setVipTextSize turns empty input into
     * "0", which keeps this text numeric for getRemainingTextCount.
     */
    public String getVipTextSize() {
        String size = "0";
        try {
            if (preferences.contains("VipTextSize"))
                size = preferences.getString("VipTextSize", size);
        } catch (Exception e) {
        }

        return size;
    }

    public int getTextSamplesVersion() {
        int version = 0;
        try {
            if (preferences.contains("TextSamplesVersion"))
                version = preferences.getInt("TextSamplesVersion", 0);
        } catch (Exception e) {
        }

        return version;
    }

    public void setAnchorDetailVersion(int version) {
        try {
            Editor editor = preferences.edit();
            editor.putInt("AnchorDetailVersion", version);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getAnchorDetailVersion() {
        // Defaults to 1 when unset, while RealAnchorDetailVersion below defaults to 0.
        int version = 1;
        try {
            if (preferences.contains("AnchorDetailVersion"))
                version = preferences.getInt("AnchorDetailVersion", 1);
        } catch (Exception e) {
        }

        return version;
    }


    public void setRealAnchorDetailVersion(int count) {
        try {
            Editor editor = preferences.edit();
            editor.putInt("RealAnchorDetailVersion", count);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getRealAnchorDetailVersion() {
        int count = 0;
        try {
            if (preferences.contains("RealAnchorDetailVersion"))
                count = preferences.getInt("RealAnchorDetailVersion", count);
        } catch (Exception e) {
        }

        return count;
    }


    public void setVipTextSize(String viptextsize) {
        // Empty input is saved as "0" so getRemainingTextCount can parse it; any other string,
        // numeric or not, is stored as is.
        viptextsize = StringUtil.isEmpty(viptextsize) ? "0" : viptextsize;
        try {
            Editor editor = preferences.edit();
            editor.putString("VipTextSize", viptextsize);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void setFreeTextSize(String freetextsize) {
        freetextsize = StringUtil.isEmpty(freetextsize) ? "0" : freetextsize;
        try {
            Editor editor = preferences.edit();
            editor.putString("FreeTextSize", freetextsize);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void setFreeTextNum(String freetextnum) {
        freetextnum = StringUtil.isEmpty(freetextnum) ? "0" : freetextnum;
        try {
            Editor editor = preferences.edit();
            editor.putString("FreeTextNum", freetextnum);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void setVipTextNum(String viptextnum) {
        viptextnum = StringUtil.isEmpty(viptextnum) ? "0" : viptextnum;
        try {
            Editor editor = preferences.edit();
            editor.putString("viptextnum", viptextnum);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Subtracts the used count from the limit, both parsed from stored strings: a size of "5000"
     * and a used count of "1200" give 3800, and with neither key set both read "0" and the result
     * is 0. The result goes negative when the used count exceeds the size, and non-numeric stored
     * text makes parseInt throw NumberFormatException to the caller.
     */
    public int getRemainingTextCount() {
        return Integer.parseInt(getVipTextSize()) - Integer.parseInt(getVipTextNum());
    }

    public String getVipTextNum() {
        // The default "0" keeps getRemainingTextCount parseable before any count is saved.
        String num = "0";
        try {
            if (preferences.contains("viptextnum"))
                num = preferences.getString("viptextnum", num);
        } catch (Exception e) {
        }

        return num;
    }


    public void setIsRetainToday(String isSrt) {
        try {
            Editor editor = preferences.edit();
            editor.putString("isRetainToday", isSrt);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public String getIsRetainToday() {
        String statusDesc = "0";
        try {
            if (preferences.contains("isRetainToday"))
                statusDesc = preferences.getString("isRetainToday", "0");
        } catch (Exception e) {
        }

        return statusDesc;
    }


    public void setVipStatus(String statusDesc) {
        try {
            Editor editor = preferences.edit();
            editor.putString("VipStatus", statusDesc);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public String getVipStatus() {
        String statusDesc = "";
        try {
            if (preferences.contains("VipStatus"))
                statusDesc = preferences.getString("VipStatus", "");
        } catch (Exception e) {
        }

        return statusDesc;
    }

    public void setVipDays(String consumenum) {
        // Empty input is saved as "0".
        consumenum = StringUtil.isEmpty(consumenum) ? "0" : consumenum;
        try {
            Editor editor = preferences.edit();
            editor.putString("VipDays", consumenum);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public String getVipDays() {
        // Returns "" before the first save, even though the setter never stores an empty value;
        // the "0" passed to getString is never returned, since the key is known to exist there,
        // and a type mismatch falls into the catch, which keeps "".
        String consumenum = "";
        try {
            if (preferences.contains("VipDays"))
                consumenum = preferences.getString("VipDays", "0");
        } catch (Exception e) {
        }

        return consumenum;
    }

    public void setSVipDays(String consumenum) {
        consumenum = StringUtil.isEmpty(consumenum) ? "0" : consumenum;
        try {
            Editor editor = preferences.edit();
            editor.putString("SVipDays", consumenum);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public String getSVipDays() {
        // Same rule as getVipDays: "" until the first save.
        String consumenum = "";
        try {
            if (preferences.contains("SVipDays"))
                consumenum = preferences.getString("SVipDays", "0");
        } catch (Exception e) {
        }

        return consumenum;
    }

    public void setIsShowText(String isShowText) {
        // Empty input is saved as "0".
        isShowText = StringUtil.isEmpty(isShowText) ? "0" : isShowText;
        try {
            Editor editor = preferences.edit();
            editor.putString("IsShowText", isShowText);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void setSVipStatus(String statusDesc) {
        try {
            Editor editor = preferences.edit();
            editor.putString("SVipStatus", statusDesc);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public String getSVipStatus() {
        String statusDesc = "";
        try {
            if (preferences.contains("SVipStatus"))
                statusDesc = preferences.getString("SVipStatus", "");
        } catch (Exception e) {
        }

        return statusDesc;
    }


    public void setVoiceList(List<AnchorDetail.AnchorBean> voiceList) {
        try {
            // Serializes the list to a JSON array string with Gson and saves it via PrefsHelper;
            // any exception from Gson or PrefsHelper is dropped, leaving the previously saved list
            // in place.
            Gson gson = new Gson();
            String voiceStr = gson.toJson(voiceList);
            PrefsHelper.put(context, "VoiceList", voiceStr);
        } catch (Exception e) {
        }
    }

    public List<AnchorDetail.AnchorBean> getVoiceList() {
        List<AnchorDetail.AnchorBean> voiceList = new ArrayList<AnchorDetail.AnchorBean>();
        // When nothing is saved, a built-in JSON array of three voice entries is used instead of
        // an empty list.
        String listStr = (String) PrefsHelper.get(context, "VoiceList", "[{\"id\":\"al_sijia\",\"issvip\":\"0\",\"lg\":\"zh_en\",\"name\":\"思佳\",\"url\":\"http://cdn.audiohost.example/audio/voicepersion/al_sijia_i_1.mp3\"},{\"id\":\"tx_101004\",\"issvip\":\"0\",\"lg\":\"cn\",\"name\":\"智云\",\"url\":\"http://cdn.audiohost.example/audio/voicepersion/tx_101004_i.mp3\"},{\"id\":\"al_sijing\",\"issvip\":\"0\",\"lg\":\"zh\",\"name\":\"思婧\",\"url\":\"http://cdn.audiohost.example/audio/voicepersion/al_sijing_i.mp3\"}]");

        JsonParser parser = new JsonParser();
        // Parses the text and converts each element to an AnchorBean in array order; none of this
        // is inside a try, so stored text that is not a JSON array makes parsing throw to the
        // caller.
        JsonArray array = parser.parse(listStr).getAsJsonArray();
        Gson gson = new Gson();
        for (JsonElement json : array) {
            voiceList.add(gson.fromJson(json, AnchorDetail.AnchorBean.class));
        }

        return voiceList;
    }

    public void setMultiVoiceList(List<VoicePerson> multiVoiceList) {
        try {
            Gson gson = new Gson();
            // Written directly to the preferences file under MultiVoiceList; clearMultiVoiceList
            // removes the same key.
            String voiceStr = gson.toJson(multiVoiceList);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("MultiVoiceList", voiceStr);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Has no try/catch, unlike the setters, so an exception from edit or commit reaches the
     * caller.
     */
    public void clearMultiVoiceList() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("MultiVoiceList");
        editor.commit();
    }

    public void setRealVideoUrl(String url) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("RealVideoUrl", url);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void setFeedBackUrl(String url) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("FeedBackUrl", url);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Empty string when no feedback URL has been saved.
     */
    public String getFeedBackUrl() {
        String url = "";
        try {
            if (preferences.contains("FeedBackUrl"))
                url = preferences.getString("FeedBackUrl", "");
        } catch (Exception e) {
        }

        return url;
    }

    public boolean isClipboardEnable() {
        // The SDK check comes first, so from API level Q (29) on this returns false whatever was
        // saved; below that the stored flag is used, defaulting to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }
        boolean enable = true;
        try {
            if (preferences.contains("IsClipboardEnable"))
                enable = preferences.getBoolean("IsClipboardEnable", true);
        } catch (Exception e) {
        }

        return enable;
    }

    /**
     * The saved flag only takes effect below API level Q, since isClipboardEnable ignores it from
     * Q on.
     */
    public void setClipboardEnable(boolean enable) {
        try {
            Editor editor = preferences.edit();
            editor.putBoolean("IsClipboardEnable", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Saved with the same commit-and-ignore pattern as the other flags.
     */
    public void setIsDelAds(boolean delAds) {
        try {
            Editor editor = preferences.edit();
            editor.putBoolean("IsDelAds", delAds);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void setUpSVipMonth(String upSVipMonth) {
        // Parsing happens before the try, so null or non-numeric input throws
        // NumberFormatException to the caller and nothing is stored.
        int month = Integer.parseInt(upSVipMonth);
        // Caps the value at 99, so "120" is saved as "99" while "6" stays "6"; negative numbers
        // pass through, and re-rendering the int drops leading zeros, so "07" is saved as "7".
        if (month > 99) {
            month = 99;
        }
        try {
            Editor editor = preferences.edit();
            editor.putString("UpSVipMonth", "" + month);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public String getUpSVipMonth() {
        // Returns "" until a value is saved; the "0" passed to getString is not returned, because
        // that read runs only once the key exists.
        String month = "";
        try {
            if (preferences.contains("UpSVipMonth"))
                month = preferences.getString("UpSVipMonth", "0");
        } catch (Exception e) {
        }

        return month;
    }
}
