/*
 * Reports tracked events by POSTing JSON to one server endpoint per report method, each from a
 * task handed to ThreadPool, and passes the outcome to a Callback. Some public report methods
 * first check the static ChannelHelper.channel and return silently on a mismatch. A post method,
 * or for reportJladEvent an inline Runnable, then builds an envelope {cmd, appid, base, param}:
 * base comes from buildBaseParams, and param carries the event type, an optional fee and device
 * identifiers, hashed or raw depending on the method. The reply's status string selects onSuccess
 * or onFailed, and any exception becomes onFailed with the app's network_error string. State
 * shared across calls lives in statics read here: ChannelHelper.channel,
 * DeviceIdHelper.deviceName, and the DeviceInfo and UserInfo singletons.
 */
package com.my.banana.bl.bizinterface;

import com.my.banana.common.util.ErrorReporter;
import android.content.Context;
import com.mingyang.jni.curl.utils.Misc;

import com.my.banana.DeviceInfo;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.DeviceIdHelper;
import com.my.banana.common.util.ChannelHelper;
import com.my.banana.common.util.HashUtil;
import com.my.banana.common.util.ThreadPool;
import com.my.banana.finder.Finder;
import com.my.banana.channel.MarketDataReader;
import com.my.utils.strings.StringUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;


/**
 * Instances hold only the Context used to resolve the failure message. Each call builds its
 * request state fresh, so calls on one reporter share no per-request fields.
 */
public class AdEventReporter extends BaseService implements Finder {


    /**
     * Result sink for every report. Both methods are invoked from within the task given to
     * ThreadPool.execute, not from the report method itself.
     */
    public interface Callback {
        /**
         * Receives the raw, line-joined response body when the server's status is "0". Callers
         * parse it themselves if they need more.
         */
        void onSuccess(String result);

        /**
         * Receives a displayable reason: a fixed text for status "100027", the server's descinfo
         * for any other non-zero status, or the network_error resource for any exception
         * (connection, HTTP error status, malformed JSON, missing key).
         */
        void onFailed(String reason);
    }

    /**
     * Used only to resolve R.string.network_error in the catch blocks, and kept for the reporter's
     * whole lifetime.
     */
    Context context;

    public AdEventReporter(Context context) {
        this.context = context;
    }

    /**
     * Unlike the other post methods, this one sends no addf key. It sends androidid and oaid
     * unhashed, adds hash_oaid as the HashUtil digest of the same oaid, and stamps the send time.
     */
    private void postXiaomi(String eventType, String fee, Callback callback) {
        try {
            String response = "";
            // The endpoint literal goes through Misc.serverUrl before URL parsing. A malformed
            // result throws MalformedURLException, which the outer catch turns into the
            // network_error failure.
            URL url = new URL(Misc.serverUrl("https://events.example/bizad/adxiaomi/xiaomiEvent"));

            // This envelope shape is shared by every post method: cmd and appid at the top level,
            // the device/user block under base, and the event fields under param.
            JSONObject param = new JSONObject();
            param.put("cmd", "eventCall");
            param.put("appid", "banana");
            JSONObject base = buildBaseParams();
            param.put("base", base);

            JSONObject data = new JSONObject();
            // When StringUtil.isEmpty reports fee as empty, the key is left out rather than sent
            // as zero. The server then sees param without fee, for example {eventType, hash_oaid,
            // ...}.
            if(!StringUtil.isEmpty(fee))
                data.put("fee", AppUtils.formatDecimal("0",fee));
            data.put("eventType", eventType);

            // hash_oaid and oaid carry the same identifier, once through HashUtil.hash and once
            // as-is. getOaid is read at build time for each key.
            data.put("hash_oaid", HashUtil.hash(MyApplication.getInstance().getOaid()));
            data.put("androidid", DeviceIdHelper.getAndroidId());
            data.put("oaid", MyApplication.getInstance().getOaid());
            data.put("idfa", "");
            // Milliseconds since the epoch, sent as a string through concatenation rather than as
            // a JSON number.
            data.put("time", "" + System.currentTimeMillis());

            param.put("param", data);

            // openConnection does no network I/O yet. The timeouts, method and headers below must
            // be set before getOutputStream connects.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                // Connecting and reading are each bounded here, to 20000 ms (20 s).
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setRequestMethod("POST");
                // setDoOutput(true) is what permits getOutputStream below. Together with POST, the
                // JSON becomes the request body.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                String req = param.toString();
                // The JSON text is encoded as UTF-8 to match the charset declared in Content-Type.
                // Only write(byte[]) is used, so the raw bytes go out unchanged.
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(req.getBytes("utf8"));
                dos.flush();
                dos.close();
                // getInputStream throws for HTTP error statuses (400 and up). Such replies never
                // reach the status check and end as the network_error failure.
                InputStream is = conn.getInputStream();
                // No charset is given, so the body is decoded with the platform default, which on
                // Android is UTF-8.
                BufferedReader bufrIn = new BufferedReader(new InputStreamReader(is));
                String line = null;
                // readLine drops line terminators, so a multi-line body is joined without
                // separators. The two lines {"status":"0", and "x":1} are read as
                // {"status":"0","x":1}, which still parses.
                while ((line = bufrIn.readLine()) != null) {
                    response += line;
                }
                bufrIn.close();
                // Parsing runs before the log call here, so a non-JSON reply throws first and is
                // never logged.
                JSONObject ro = new JSONObject(response);
                ErrorReporter.log(response);
                // getString throws when status is absent. That case also goes to the network_error
                // failure, not to onFailed with a server reason.
                String ret = ro.getString("status");
                // Status is compared as a string. For example, {"status":"0","data":...} calls
                // onSuccess with the whole body.
                if (ret.equals("0")) {
                    callback.onSuccess(response);
                } else {
                    // Status "100027" gets a fixed message instead of the server text. Any other
                    // non-zero status, for example "5", forwards descinfo; if descinfo is missing,
                    // that getString throws and the caller gets network_error instead.
                    if (ret.equals("100027")) {
                        callback.onFailed("请检查权限或升级版本");
                    } else {
                        callback.onFailed(ro.getString("descinfo"));
                    }
                }
            } finally {
                // disconnect runs after success and after every exception from the inner block,
                // before the outer catch reports the failure.
                conn.disconnect();
            }

        } catch (Exception e) {
            // Every failure path above, including JSON and I/O errors, collapses to one localized
            // message. The exception itself is not passed on.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Same protocol as above. It also sends addf from remote config, and trackid from
     * DeviceIdHelper.deviceName, which reportHuaweiEvent fills in before dispatching.
     */
    private void postHuawei(String eventType, String fee, Callback callback) {
        // Beyond the fields named above, androidid and oaid go unhashed. The URL and the request
        // JSON are written to ErrorReporter before connecting.
        try {
            String response = "";
            URL url = new URL(Misc.serverUrl("https://events.example/bizad/adhuawei/linkEvent"));

            JSONObject param = new JSONObject();
            param.put("cmd", "eventCall");
            param.put("appid", "banana");
            JSONObject base = buildBaseParams();
            param.put("base", base);

            JSONObject data = new JSONObject();
            if(!StringUtil.isEmpty(fee))
                data.put("fee", AppUtils.formatDecimal("0",fee));
            data.put("eventType", eventType);
            // addf is read from RemoteConfig on each call, not cached here.
            data.put("addf", RemoteConfig.getInstance().getAdDef());
            // the IMEI is not collected, so this is always empty
            if (StringUtil.isEmpty("")) {
                data.put("imei", "");
            } else {
                data.put("imei","");
            }

            data.put("idfa", "");
            data.put("androidid", DeviceIdHelper.getAndroidId());
            data.put("oaid", MyApplication.getInstance().getOaid());
            data.put("idfa", "");
            // reportHuaweiEvent fills in this static before queuing. If it is still null here,
            // org.json's put removes the trackid mapping instead of sending null.
            data.put("trackid", DeviceIdHelper.deviceName);
            param.put("param", data);

            // URL and request body are logged before the connection opens, so the request is
            // recorded even when the network call later fails.
            ErrorReporter.log(url.toString());
            ErrorReporter.log(param.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                String req = param.toString();
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(req.getBytes("utf8"));
                dos.flush();
                dos.close();
                InputStream is = conn.getInputStream();
                BufferedReader bufrIn = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = bufrIn.readLine()) != null) {
                    response += line;
                }
                bufrIn.close();
                ErrorReporter.log(response);
                // Unlike postXiaomi, the raw reply is logged before parsing, so even a non-JSON
                // body reaches ErrorReporter before the parse throws.
                JSONObject ro = new JSONObject(response);

                String ret = ro.getString("status");
                if (ret.equals("0")) {
                    callback.onSuccess(response);
                } else {
                    if (ret.equals("100027")) {
                        callback.onFailed("请检查权限或升级版本");
                    } else {
                        callback.onFailed(ro.getString("descinfo"));
                    }
                }
            } finally {
                conn.disconnect();
            }

        } catch (Exception e) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Uses the same envelope, addf and logging as postHuawei, but has no trackid. androidid and
     * oaid go unhashed.
     */
    private void postHonor(String eventType, String fee, Callback callback) {
        try {
            String response = "";
            URL url = new URL(Misc.serverUrl("https://events.example/bizad/adhonor/honorEvent"));

            JSONObject param = new JSONObject();
            param.put("cmd", "eventCall");
            param.put("appid", "banana");
            JSONObject base = buildBaseParams();
            param.put("base", base);

            JSONObject data = new JSONObject();
            if(!StringUtil.isEmpty(fee))
                data.put("fee", AppUtils.formatDecimal("0",fee));
            data.put("eventType", eventType);
            data.put("addf", RemoteConfig.getInstance().getAdDef());
            // the IMEI is not collected, so this is always empty
            if (StringUtil.isEmpty("")) {
                data.put("imei", "");
            } else {
                data.put("imei","");
            }

            data.put("idfa", "");
            data.put("androidid", DeviceIdHelper.getAndroidId());
            data.put("oaid", MyApplication.getInstance().getOaid());
            data.put("idfa", "");
            param.put("param", data);

            ErrorReporter.log(url.toString());
            ErrorReporter.log(param.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                String req = param.toString();
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(req.getBytes("utf8"));
                dos.flush();
                dos.close();
                InputStream is = conn.getInputStream();
                BufferedReader bufrIn = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = bufrIn.readLine()) != null) {
                    response += line;
                }
                bufrIn.close();
                ErrorReporter.log(response);
                JSONObject ro = new JSONObject(response);

                String ret = ro.getString("status");
                if (ret.equals("0")) {
                    callback.onSuccess(response);
                } else {
                    if (ret.equals("100027")) {
                        callback.onFailed("请检查权限或升级版本");
                    } else {
                        callback.onFailed(ro.getString("descinfo"));
                    }
                }
            } finally {
                conn.disconnect();
            }

        } catch (Exception e) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Both androidid and oaid are replaced by their HashUtil digests. No raw oaid and no hash_oaid
     * key is sent.
     */
    private void postVivo(String eventType, String fee, Callback callback) {
        try {
            String response = "";
            URL url = new URL(Misc.serverUrl("https://events.example/bizad/advivo/vivoEvent"));

            JSONObject param = new JSONObject();
            param.put("cmd", "eventCall");
            param.put("appid", "banana");
            JSONObject base = buildBaseParams();
            param.put("base", base);

            JSONObject data = new JSONObject();
            if(!StringUtil.isEmpty(fee))
                data.put("fee", AppUtils.formatDecimal("0",fee));
            data.put("eventType", eventType);
            data.put("addf", RemoteConfig.getInstance().getAdDef());

            // the IMEI is not collected, so this is always empty
            if (StringUtil.isEmpty("")) {
                data.put("imei", "");
            } else {
                data.put("imei", HashUtil.hash(""));
            }

            data.put("idfa", "");
            data.put("androidid", HashUtil.hash(DeviceIdHelper.getAndroidId()));
            data.put("oaid", HashUtil.hash(MyApplication.getInstance().getOaid()));
            param.put("param", data);

            ErrorReporter.log(url.toString());
            ErrorReporter.log(param.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                String req = param.toString();
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(req.getBytes("utf8"));
                dos.flush();
                dos.close();
                InputStream is = conn.getInputStream();
                BufferedReader bufrIn = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = bufrIn.readLine()) != null) {
                    response += line;
                }
                bufrIn.close();
                ErrorReporter.log(response);
                JSONObject ro = new JSONObject(response);

                String ret = ro.getString("status");
                if (ret.equals("0")) {
                    callback.onSuccess(response);
                } else {
                    if (ret.equals("100027")) {
                        callback.onFailed("请检查权限或升级版本");
                    } else {
                        callback.onFailed(ro.getString("descinfo"));
                    }
                }
            } finally {
                conn.disconnect();
            }

        } catch (Exception e) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * androidid is sent hashed, while oaid is sent both raw and as hash_oaid. postXiaomi uses a
     * different mix and keeps androidid raw.
     */
    private void postOppo(String eventType, String fee, Callback callback) {
        try {
            String response = "";
            URL url = new URL(Misc.serverUrl("https://events.example/bizad/adoppo/oppoEvent"));

            JSONObject param = new JSONObject();
            param.put("cmd", "eventCall");
            param.put("appid", "banana");
            JSONObject base = buildBaseParams();
            param.put("base", base);

            JSONObject data = new JSONObject();
            if(!StringUtil.isEmpty(fee))
                data.put("fee", AppUtils.formatDecimal("0",fee));
            data.put("eventType", eventType);
            data.put("addf", RemoteConfig.getInstance().getAdDef());
            // the IMEI is not collected, so this is always empty
            if (StringUtil.isEmpty("")) {
                data.put("imei", "");
            } else {
                data.put("imei",HashUtil.hash(""));
            }

            data.put("idfa", "");
            data.put("androidid", HashUtil.hash(DeviceIdHelper.getAndroidId()));
            data.put("hash_oaid", HashUtil.hash(MyApplication.getInstance().getOaid()));
            data.put("oaid", MyApplication.getInstance().getOaid());
            param.put("param", data);

            ErrorReporter.log(url.toString());
            ErrorReporter.log(param.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                String req = param.toString();
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(req.getBytes("utf8"));
                dos.flush();
                dos.close();
                InputStream is = conn.getInputStream();
                BufferedReader bufrIn = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = bufrIn.readLine()) != null) {
                    response += line;
                }
                bufrIn.close();
                ErrorReporter.log(response);
                JSONObject ro = new JSONObject(response);
                String ret = ro.getString("status");
                if (ret.equals("0")) {
                    callback.onSuccess(response);
                } else {
                    if (ret.equals("100027")) {
                        callback.onFailed("请检查权限或升级版本");
                    } else {
                        callback.onFailed(ro.getString("descinfo"));
                    }
                }
            } finally {
                conn.disconnect();
            }

        } catch (Exception e) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }


    /**
     * Fills the static DeviceIdHelper.deviceName on the calling thread before queuing, so
     * postHuawei can send it as trackid. The market lookup repeats on later calls only while the
     * value stays empty. There is no channel check, so the report is queued regardless of
     * ChannelHelper.channel.
     */
    public void reportHuaweiEvent(String eventType, String fee, Callback callback) {
        if (StringUtil.isEmpty(DeviceIdHelper.deviceName)) {
            DeviceIdHelper.deviceName = MarketDataReader.queryMarketValue("com.my.banana");
        }
        ThreadPool.getInstance().execute(() -> postHuawei(eventType,fee,callback));
    }

    public void reportOppoEvent(String eventType, String fee, Callback callback) {
        // This comparison requires ChannelHelper.channel to be non-null. For any other channel the
        // event is dropped and the callback is never called.
        if (!ChannelHelper.channel.equals("oppo")) {
            return;
        }
        ThreadPool.getInstance().execute(() -> postOppo(eventType,fee,callback));
    }

    /**
     * There is no channel gate: the report is queued whatever ChannelHelper.channel holds.
     */
    public void reportVivoEvent(String eventType, String fee, Callback callback) {
        ThreadPool.getInstance().execute(() -> postVivo(eventType,fee,callback));
    }
    /**
     * Builds and sends its request inline in an anonymous Runnable instead of through a post
     * method. The protocol and status handling are the same, but addf is the fixed "gdtad" instead
     * of the RemoteConfig value.
     */
    public void reportJladEvent(String eventType, String fee, Callback callback) {
        // The constant-first equals makes a null channel return quietly here. reportXiaomiEvent
        // and reportOppoEvent call equals on the channel itself and would throw
        // NullPointerException on the caller's thread.
        if(!"jlad".equals(ChannelHelper.channel))
            return;
        ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String response = "";
                        URL url = new URL(Misc.serverUrl("https://events.example/bizad/jlad/jladEvent"));

                        JSONObject param = new JSONObject();
                        param.put("cmd", "eventCall");
                        param.put("appid", "banana");
                        // buildBaseParams and, below, context resolve to the enclosing
                        // AdEventReporter, captured by the anonymous class.
                        JSONObject base = buildBaseParams();
                        param.put("base", base);

                        JSONObject data = new JSONObject();
                        if (!StringUtil.isEmpty(fee))
                            data.put("fee", AppUtils.formatDecimal("0", fee));
                        data.put("eventType", eventType);
                        data.put("addf", "gdtad");

                        // the IMEI is not collected, so this is always empty
                        if (StringUtil.isEmpty("")) {
                            data.put("imei", "");
                        }else {
                            data.put("imei", HashUtil.hash(""));
                        }

                        data.put("idfa", "");
                        // Every identifier here is hashed, and hash_oaid and oaid carry the same
                        // digest.
                        data.put("androidid", HashUtil.hash(DeviceIdHelper.getAndroidId()));
                        data.put("hash_oaid", HashUtil.hash(MyApplication.getInstance().getOaid()));
                        data.put("oaid", HashUtil.hash(MyApplication.getInstance().getOaid()));
                        param.put("param", data);

                        // Neither URL nor request body is logged on this path, unlike postHuawei,
                        // postHonor, postVivo and postOppo. Only the reply is logged, before
                        // parsing.
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        try {
                            conn.setConnectTimeout(20000);
                            conn.setReadTimeout(20000);
                            conn.setRequestMethod("POST");
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");


                            String req = param.toString();
                            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                            dos.write(req.getBytes("utf8"));
                            dos.flush();
                            dos.close();
                            InputStream is = conn.getInputStream();
                            BufferedReader bufrIn = new BufferedReader(new InputStreamReader(is));
                            String line = null;
                            while ((line = bufrIn.readLine()) != null) {
                                response += line;
                            }
                            bufrIn.close();

                            ErrorReporter.log(response);
                            JSONObject ro = new JSONObject(response);
                            String ret = ro.getString("status");
                            if (ret.equals("0")) {
                                callback.onSuccess(response);
                            } else {
                                if (ret.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(ro.getString("descinfo"));
                                }
                            }
                        } finally {
                            conn.disconnect();
                        }

                    } catch (Exception e) {
                        // Any exception, including one from a missing status or descinfo key, ends
                        // here with the enclosing reporter's network_error text.
                        callback.onFailed(context.getString(R.string.network_error));
                    }
                }
        });

    }

    /**
     * Requires a non-null ChannelHelper.channel. Non-matching channels return without calling the
     * callback.
     */
    public void reportXiaomiEvent(String eventType, String fee, Callback callback) {
        if(!ChannelHelper.channel.equals("xiaomi"))
            return;
        ThreadPool.getInstance().execute(() -> postXiaomi(eventType,fee,callback));
    }

    /**
     * Like reportVivoEvent, this queues unconditionally. The channel reaches the request only as
     * the df value in buildBaseParams.
     */
    public void reportHonorEvent(String eventType, String fee, Callback callback) {
        ThreadPool.getInstance().execute(() -> postHonor(eventType,fee,callback));
    }


    // Common "base" block sent with every event report
    public JSONObject buildBaseParams() {
        // Built fresh on every call and never cached, so userid and sid reflect the UserInfo
        // singleton at send time.
        JSONObject baseInfo = new JSONObject();
        try {
            // DeviceInfo is collected lazily. An empty signature triggers collect(), and later
            // calls skip it once signature is set.
            if(StringUtil.isEmpty(DeviceInfo.getInstance().signature)){
                DeviceInfo.getInstance().collect();
            }
            baseInfo.put("sha1", DeviceInfo.getInstance().signature);
            // df carries the current channel. A null channel leaves the key out, because
            // org.json's put removes a mapping when the value is null.
            baseInfo.put("df", ChannelHelper.channel);
            baseInfo.put("userid", UserInfo.getInstance().userId);
            baseInfo.put("sid", UserInfo.getInstance().sid);
            baseInfo.put("deviceid", UserInfo.getInstance().deviceId);
            baseInfo.put("osid", DeviceInfo.getInstance().platform);
            baseInfo.put("lg", DeviceInfo.getInstance().language);
            baseInfo.put("version", DeviceInfo.getInstance().versionName);
            baseInfo.put("ua", DeviceInfo.getInstance().userAgent);
            // The network type is sent as the constant "wifi" rather than measured.
            baseInfo.put("ap", "wifi");
            baseInfo.put("appid", "banana");

        } catch (Exception e) {

        }
        // Any exception above is swallowed, so callers may receive a partly filled object. For
        // example, if reading UserInfo threw, only sha1 and df would be present. The result is
        // never null.
        return baseInfo;
    }


}
