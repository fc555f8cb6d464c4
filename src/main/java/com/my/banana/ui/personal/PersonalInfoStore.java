package com.my.banana.ui.personal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.banana.MyApplication;
import com.my.banana.bl.bizinterface.model.PersonalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal data the app has collected, kept per kind (key) as a list of PersonalInfo records
 * so the user can look at them; the two count keys are counters in the app preferences.
 */
public class PersonalInfoStore {
    public static final String deviceId = "personal_device_id";
    public static final String KEY_VERSION_NAME = "personal_version_name";
    public static final String KEY_DEVICE_INFO = "personal_device_info";
    public static final String weixinCountKey = "personal_weixin_count";
    public static final String smsCountKey = "personal_sms_count";

    private static PersonalInfoStore instance;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    PersonalInfoStore(Context context) {
        preferences = context.getSharedPreferences("personal_info", Context.MODE_PRIVATE);
    }

    public static synchronized PersonalInfoStore getInstance() {
        if (instance == null) {
            instance = new PersonalInfoStore(MyApplication.getInstance());
        }
        return instance;
    }

    /** The records saved under key; an empty list when there are none. */
    public List<PersonalInfo> get(String key) {
        List<PersonalInfo> list = gson.fromJson(preferences.getString(key, null), new TypeToken<List<PersonalInfo>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void save(String key, List<PersonalInfo> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }
}
