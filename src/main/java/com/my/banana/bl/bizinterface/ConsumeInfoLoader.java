/*
 * Loads the user's consumption and VIP quota data with service code "1042" and caches it in
 * AppPreferences. Calls that AppUtils.shouldThrottle rejects are dropped early. Otherwise a
 * background thread sends an empty request and Gson-parses the reply into ConsumeInfo. Ten
 * preference values are written before the status is checked, and then the optional callback is
 * told of success or failure.
 */
package com.my.banana.bl.bizinterface;

import com.my.banana.common.util.ErrorReporter;
import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.ConsumeInfo;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;


public class ConsumeInfoLoader extends BaseService {

    public ConsumeInfoLoader(Context context) {
        super.appContext = context;
    }

    public void loadConsumeInfo(ConsumeInfoCallback callback) {
        // When the throttle check returns true, the call returns without starting a thread and
        // without calling the callback. A caller waiting on the callback would then get no reply
        // at all.
        if (AppUtils.shouldThrottle(600)) {
            ErrorReporter.report("cancel frequent requests");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String reqBody = "";
                    RequestHelper.requestTts(appContext, "1042", reqBody, new LoginListener() {

                        @Override
                        public void onSuccess(String body) {
                            try {
                                Gson gson = new Gson();
                                // Gson returns null for an empty body. The next line then throws
                                // NullPointerException, which the catch below reports as
                                // network_error.
                                ConsumeInfo consumeInfo = gson.fromJson(body, ConsumeInfo.class);
                                // The preferences are written before the status check. A reply
                                // with a failing status still replaces the cached values with
                                // whatever Gson parsed, including defaults for missing fields.
                                AppPreferences.getInstance().setUpSVipMonth(consumeInfo.getUpSVipMonths());
                                AppPreferences.getInstance().setVipDays(consumeInfo.getVipDays());
                                AppPreferences.getInstance().setSVipDays(consumeInfo.getsVipDays());
                                AppPreferences.getInstance().setVipTextNum(consumeInfo.getVipTextNum());
                                AppPreferences.getInstance().setFreeTextNum(consumeInfo.getFreeTextNum());
                                AppPreferences.getInstance().setVipTextSize(consumeInfo.getVipTextSize());
                                AppPreferences.getInstance().setFreeTextSize(consumeInfo.getFreeTextSize());
                                AppPreferences.getInstance().setIsShowText(consumeInfo.getIsShowText());
                                // These two values are read as fields directly, while the others
                                // use getters.
                                AppPreferences.getInstance().setViptextnumMonth(consumeInfo.viptextnumMonth);
                                AppPreferences.getInstance().setSviptextnumMonth(consumeInfo.sviptextnumMonth);
                                if ("0".equals(consumeInfo.getStatus())) {
                                    // The callback may be null, and every call to it is guarded.
                                    // Callers can use this method just to refresh the cached
                                    // preferences.
                                    if (callback != null) {
                                        callback.onSuccess(consumeInfo);
                                    }
                                } else if (callback != null) {
                                    if ("100027".equals(consumeInfo.getStatus())) {
                                        callback.onFailed("请检查权限或升级版本");
                                    } else {
                                        callback.onFailed(consumeInfo.getDescInfo());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onFailed(appContext.getString(R.string.network_error));
                                }
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            if (callback != null) {
                                callback.onFailed(msg);
                            }
                        }
                    });
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailed(appContext.getString(R.string.network_error));
                    }
                }
            }
        }).start();
    }

    public interface ConsumeInfoCallback {
        /**
         * Both methods have empty default bodies, so a caller only needs to override the outcome
         * it cares about.
         */
        default void onSuccess(ConsumeInfo consumeInfo) {}
        default void onFailed(String msg) {}
    }
}
