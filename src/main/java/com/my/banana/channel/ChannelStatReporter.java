/*
 * Routes four app lifecycle events (activation, registration, payment and retention) to one of six
 * channel reporters, picked by comparing the string in DeviceIdHelper.deviceId against fixed
 * channel names. Each public method chooses a branch, and the private method it calls builds a new
 * AdEventReporter on the application context and sends a channel-specific event code plus an
 * optional amount. Failure callbacks are all empty, so a failed report is dropped without retry.
 * For channels with a success handler, a success on that channel's retention code stores the
 * identify string through AppPreferences.setIsRetainToday.
 */
package com.my.banana.channel;

import android.app.Activity;

import com.my.banana.MyApplication;
import com.my.banana.bl.bizinterface.AdEventReporter;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.DeviceIdHelper;

/**
 * Data statistics report class
 */
public class ChannelStatReporter {
    /**
     * Created lazily by getInstance and stays null until the first call.
     */
    private static ChannelStatReporter instance;
    /**
     * Vivo is sent these named strings, while the other channels receive literal codes written
     * into each public method.
     */
    public String registerEvent = "REGISTER";
    public String activationEvent = "ACTIVATION";
    public String PayEvent = "PAY";

    /**
     * "3" is the code reportRetention sends to jlad, so only a successful retention report records
     * identify; the "" passed for other events is never stored.
     */
    private void reportJlad(String event, String amount, String identify){
        AdEventReporter eventReporter = new AdEventReporter(MyApplication.getInstance());
        eventReporter.reportJladEvent(event, amount, new AdEventReporter.Callback() {
            @Override
            public void onSuccess(String successMessage) {
                if(event.equals("3")){
                    AppPreferences.getInstance().setIsRetainToday(identify);
                }
            }

            // Failures are ignored here, with no retry and no retention flag written.
            @Override
            public void onFailed(String errorMessage) {
            }
        });
    }

    /**
     * VIVO statistical data reporting
     */
    private void reportVivo(String event, String amount){
        // Vivo has no retention branch, so neither callback needs an identify value and both are
        // empty.
        AdEventReporter eventReporter = new AdEventReporter(MyApplication.getInstance());
        eventReporter.reportVivoEvent(event, amount, new AdEventReporter.Callback() {
            @Override
            public void onSuccess(String successMessage) { }

            @Override
            public void onFailed(String errorMessage) { }
        });
    }

    /**
     * OPPO statistical data reporting
     */
    private void reportOppo(String event, String amount, String identify){
        AdEventReporter eventReporter = new AdEventReporter(MyApplication.getInstance());
        eventReporter.reportOppoEvent(event, amount, new AdEventReporter.Callback() {
            @Override
            public void onSuccess(String successMessage) {
                // "4" matches the OPPO code in reportRetention; for example, reportRetention(a,
                // "x") on oppo calls reportOppo("4", null, "x"), and on success
                // setIsRetainToday("x") runs.
                if(event.equals("4")){
                    AppPreferences.getInstance().setIsRetainToday(identify);
                }
            }

            @Override
            public void onFailed(String errorMessage) { }
        });
    }

    /**
     * HUAWEI statistical data reporting
     */
    private void reportHuawei(String event, String amount, String identify){
        AdEventReporter eventReporter = new AdEventReporter(MyApplication.getInstance());
        eventReporter.reportHuaweiEvent(event, amount, new AdEventReporter.Callback() {
            @Override
            public void onSuccess(String successMessage) {
                // Huawei's retention code is "3", the value reportRetention sends.
                if(event.equals("3")){
                    AppPreferences.getInstance().setIsRetainToday(identify);
                }
            }

            @Override
            public void onFailed(String errorMessage) { }
        });
    }

    /**
     * HONOR statistical data reporting
     */
    private void reportHonor(String event, String amount, String identify){
        AdEventReporter eventReporter = new AdEventReporter(MyApplication.getInstance());
        eventReporter.reportHonorEvent(event, amount, new AdEventReporter.Callback() {
            @Override
            public void onSuccess(String successMessage) {
                // Honor's retention code is "10003", while its other events use 10001, 10002 and
                // 10004, so those never touch the stored flag.
                if(event.equals("10003")){
                    AppPreferences.getInstance().setIsRetainToday(identify);
                }
            }

            @Override
            public void onFailed(String errorMessage) { }
        });
    }

    /**
     * Xiaomi statistical data reporting
     */
    private void reportXiaomi(String event, String amount, String identify){
        AdEventReporter eventReporter = new AdEventReporter(MyApplication.getInstance());
        eventReporter.reportXiaomiEvent(event, amount, new AdEventReporter.Callback() {
            @Override
            public void onSuccess(String successMessage) {
                // Xiaomi uses named codes, and APP_RETENTION is the one that reportRetention
                // sends.
                if(event.equals("APP_RETENTION")){
                    AppPreferences.getInstance().setIsRetainToday(identify);
                }
            }

            @Override
            public void onFailed(String errorMessage) { }
        });
    }

    /**
     * The unlocked test skips the lock once the instance exists, and the second test under the
     * class lock stops two first callers racing here from each constructing one.
     */
    public static ChannelStatReporter getInstance() {
        if (instance == null) {
            synchronized (ChannelStatReporter.class) {
                if(instance == null) {
                    instance = new ChannelStatReporter();
                }
            }
        }
        return instance;
    }

    public void reportActivation(){
        // Putting the literal first means a null deviceId matches no branch and nothing is
        // reported, rather than throwing.
        if("oppo".equals(DeviceIdHelper.deviceId)){
            reportOppo("1", null, "");
        }else if("vivo".equals(DeviceIdHelper.deviceId)){
            reportVivo(activationEvent, null);
        }else if("huawei".equals(DeviceIdHelper.deviceId)){
            reportHuawei("1", null, "");
        }else if("xiaomi".equals(DeviceIdHelper.deviceId)){
            reportXiaomi("APP_ACTIVE", null, "");
        }else if("jlad".equals(DeviceIdHelper.deviceId)){
            reportJlad("0", null, "");
        }else if("honor".equals(DeviceIdHelper.deviceId)){
            reportHonor("10001", null, "");
        }
    }

    /**
     * isSource becomes the retention identify stored on success; with no vivo branch, nothing is
     * sent on vivo.
     */
    public void reportRetention(Activity activity, String isSource){
        if("oppo".equals(DeviceIdHelper.deviceId)){
            reportOppo("4", null, isSource);
        }else if("huawei".equals(DeviceIdHelper.deviceId)){
            reportHuawei("3", null, isSource);
        }else if("xiaomi".equals(DeviceIdHelper.deviceId)){
            reportXiaomi("APP_RETENTION", null, isSource);
        }else if("jlad".equals(DeviceIdHelper.deviceId)){
            reportJlad("3", null, isSource);
        }else if("honor".equals(DeviceIdHelper.deviceId)){
            reportHonor("10003", null, isSource);
        }
    }

    /**
     * Same channel order as reportActivation, and an unrecognized deviceId reports nothing.
     */
    public void reportRegister(){
        if("oppo".equals(DeviceIdHelper.deviceId)){
            reportOppo("2", null, "");
        }else if("vivo".equals(DeviceIdHelper.deviceId)){
            reportVivo(registerEvent, null);
        }else if("huawei".equals(DeviceIdHelper.deviceId)){
            reportHuawei("7", null, "");
        }else if("xiaomi".equals(DeviceIdHelper.deviceId)){
            reportXiaomi("APP_REGISTER", null, "");
        }else if("jlad".equals(DeviceIdHelper.deviceId)){
            reportJlad("1", null, "");
        }else if("honor".equals(DeviceIdHelper.deviceId)){
            reportHonor("10002", null, "");
        }
    }

    /**
     * amount is forwarded unchanged to every channel, while activation, registration and retention
     * always send null.
     */
    public void reportPay(String amount){
        if("oppo".equals(DeviceIdHelper.deviceId)){
            reportOppo("7", amount, "");
        }else if("vivo".equals(DeviceIdHelper.deviceId)){
            reportVivo(PayEvent, amount);
        }else if("huawei".equals(DeviceIdHelper.deviceId)){
            reportHuawei("4", amount, "");
        }else if("xiaomi".equals(DeviceIdHelper.deviceId)){
            reportXiaomi("APP_PAY", amount, "");
        }else if("jlad".equals(DeviceIdHelper.deviceId)){
            reportJlad("2", amount, "");
        }else if("honor".equals(DeviceIdHelper.deviceId)){
            reportHonor("10004", amount, "");
        }
    }
}
