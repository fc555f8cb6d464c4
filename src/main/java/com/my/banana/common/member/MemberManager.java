package com.my.banana.common.member;

import android.content.Context;

import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.common.session.TtsSession;
import com.my.banana.common.util.AppPreferences;

/**
 * The signed-in user's membership, as the server last reported it (status "1" = active).
 */
public class MemberManager {

    private static MemberManager instance;
    private final Context context;

    private MemberManager(Context context) {
        this.context = context;
    }

    public static synchronized MemberManager getInstance(Context context) {
        if (instance == null) {
            instance = new MemberManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isVip() {
        return "1".equals(AppPreferences.getInstance().getVipStatus());
    }

    public boolean isSvip() {
        return "1".equals(AppPreferences.getInstance().getSVipStatus());
    }

    /** The user id as a number, as the request library takes it; 0 when signed out. */
    public int getUserId() {
        try {
            return Integer.parseInt(UserInfo.userId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The work being edited. */
    public void setTtsData(TTSData ttsData) {
        TtsSession.getInstance(context).setCurrentTts(ttsData);
    }
}
