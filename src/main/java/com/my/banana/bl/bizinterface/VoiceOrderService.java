/*
 * Places four kinds of paid orders by sending them to one remote endpoint: character packages,
 * orders of a caller-chosen type, orders with a quantity, and voice-actor recordings. Each public
 * method builds a string-to-string map of order fields, serializes it to JSON with Gson and passes
 * it to RequestHelper.requestTts with the code "1175" on a new background thread. The reply is
 * parsed the same way in each method: status "0" yields the "data" field, and other outcomes
 * become failure messages through the shared ResultCallback. The context given to the constructor
 * is used both for the request and for looking up error strings.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.common.util.AppUtils;
import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The methods share no state other than the inherited context, so several orders may be in flight
 * at once, each on its own thread.
 */
public class VoiceOrderService extends BaseService {
    /**
     * Exactly one of the two methods is expected per request: onSuccess receives the "data" string
     * of a reply whose status is "0", and onFailed receives either the server's "descinfo", a
     * fixed message, or a localized network-error string.
     */
    public interface ResultCallback {
        void onSuccess(String data);

        void onFailed(String errormsg);
    }

    /**
     * The context must be non-null before any order is submitted, because the worker threads use
     * it for the request and for R.string.network_error.
     */
    public VoiceOrderService(Context context) {
        this.context = context;
    }

    /**
     * 购买字符包
     */
    public void buyCharacterPackage(final ResultCallback callback,
                                    final double fee,
                                    final double originPrice,
                                    final String type,
                                    final String productName) {
        // Work runs off the calling thread; the catch path below calls the callback on this worker
        // thread, so a caller that updates views must switch threads itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every value is a string, so numbers are formatted before they are put into
                    // the map; Gson then emits them as JSON strings, not numbers.
                    Map<String, String> maps = new HashMap<String, String>();
                    // 设置 请求的参数
                    maps.put("productName", productName);
                    // The double is turned into text by string concatenation before formatting, so
                    // 12.5 is passed to formatDecimal as "12.5" with the pattern "#.##".
                    maps.put("fee", AppUtils.formatDecimal("#.##", "" + fee));

                    maps.put("originPrice", AppUtils.formatDecimal("#.##",
                            "" + originPrice));
                    maps.put("neednotifyadd", "1");
                    // This method always sends type "5" and a fixed subject, so the type argument
                    // it receives does not reach the request.
                    maps.put("type", "5");
                    maps.put("subject", "购买字符包");

                    // Endpoint code "1175" is shared by every order method here; only the "type"
                    // field in the body distinguishes the kind of order.
                    RequestHelper.requestTts(context,
                            "1175",
                            new Gson()
                                    .toJson(maps), new LoginListener() {

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        // getString throws JSONException when "status" is absent,
                                        // which falls through to the network-error message below.
                                        String status = obj.getString("status");
                                        // Only the exact string "0" counts as success; any other
                                        // code goes to one of the two failure branches.
                                        if (status.equals("0")) {
                                            callback
                                                    .onSuccess(obj.getString("data"));
                                        } else if (status.equals("100027")) {
                                            // Status "100027" gets a fixed message instead of the
                                            // server's "descinfo".
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            // A reply with a non-zero status but no "descinfo" key
                                            // throws here and is reported as a network error.
                                            callback.onFailed(obj
                                                    .getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Covers a body that is not valid JSON or lacks "status",
                                        // "data" or "descinfo".
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }
                                }

                                @Override
                                public void onFailed(String errorMsg) {
                                    // Transport-level failures reported by RequestHelper are
                                    // passed on with their message unchanged.
                                    callback.onFailed(errorMsg);
                                }
                            });
                } catch (Exception e) {
                    // Catches failures while building or sending the request, such as a formatting
                    // error, and reports them as a generic network error.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }

        }).start();

    }

    /**
     * 提交指定类型的订单
     * 
     * @param callback
     * @param fee
     * @param originPrice
     * @param type
     * @param productName
     */
    public void submitTypedOrder(final ResultCallback callback,
                                 final double fee, final double originPrice,
                                 final String type, final String productName) {
        // Same request and reply flow as buyCharacterPackage, but the caller supplies the order
        // type and the product name doubles as the subject.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Map<String, String> maps = new HashMap<String, String>();
                    // 设置 请求的参数
                    maps.put("type", type);
                    maps.put("productName", productName);
                    maps.put("fee", AppUtils.formatDecimal("#.##", "" + fee));

                    maps.put("originPrice", AppUtils.formatDecimal("#.##",
                            "" + originPrice));
                    maps.put("neednotifyadd", "1");
                    // Subject repeats productName, so a null product name leaves both fields
                    // without a value.
                    maps.put("subject", productName);

                    RequestHelper.requestTts(context,
                            "1175",
                            new Gson()
                                    .toJson(maps), new LoginListener() {

                                @Override
                                public void onSuccess(String result) {

                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        String status = obj.getString("status");
                                        if (status.equals("0")) {
                                            callback
                                                    .onSuccess(obj
                                                            .getString("data"));
                                        } else if (status.equals("100027")) {
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            callback.onFailed(obj
                                                    .getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }

                                }

                                @Override
                                public void onFailed(String errorMsg) {
                                    callback.onFailed(errorMsg);
                                }
                            });
                } catch (Exception e){
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }

        }).start();
    }

    /**
     * Sends an order of fixed type "4" that carries a quantity; the reply is handled exactly as in
     * the other order methods.
     */
    public void submitQuantityOrder(final ResultCallback callback,
                                    final double fee,
                                    final double originPrice,
                                    final String productName,
                                    final String quantity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> maps = new HashMap<String, String>();
                    // 设置 请求的参数
                    maps.put("fee", AppUtils.formatDecimal("#.##", "" + fee));

                    maps.put("neednotifyadd", "1");
                    maps.put("originPrice", AppUtils.formatDecimal("#.##",
                            "" + originPrice));
                    maps.put("productName", productName);
                    // Quantity is passed through as the caller's string without any parsing or
                    // range check.
                    maps.put("quantity", quantity);
                    maps.put("type", "4");
                    maps.put("subject", productName);

                    RequestHelper.requestTts(context,
                            "1175",
                            new Gson()
                                    .toJson(maps),
                            new LoginListener() {

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        String status = obj.getString("status");
                                        if (status.equals("0")) {
                                            callback.onSuccess(obj
                                                    .getString("data"));
                                        } else if (status.equals("100027")) {
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            callback.onFailed(obj
                                                    .getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }
                                }

                                @Override
                                public void onFailed(String errorMsg) {
                                    callback.onFailed(errorMsg);
                                }
                            });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * 提交真人配音的订单
     * 
     * @param callback
     * @param info
     */
    public void submitRealVoiceOrder(final ResultCallback callback,
                                     final RealInfo info) {
        // Builds the request from the fields of a RealInfo and sends it with type "6"; every field
        // except "paid" is copied into the map as given.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null info makes the first field access throw, which the outer catch turns into
                // the network-error callback.
                try {
                    Map<String, String> maps = new HashMap<String, String>();
                    // 设置 请求的参数
                    maps.put("fee", info.fee);
                    // "paid" is already a string in RealInfo, so it goes to formatDecimal directly
                    // instead of through concatenation.
                    maps.put("paid", AppUtils.formatDecimal("#.##", info.paid));
                    maps.put("giftcard", info.giftcard);
                    maps.put("neednotifyadd", "1");
                    maps.put("originTradeNo", info.originTradeNo);
                    maps.put("anchorid", info.anchorid);
                    maps.put("anchorname", info.anchorname);
                    maps.put("samplename", info.samplename);
                    maps.put("sampleurl", info.sampleurl);
                    maps.put("text", info.text);
                    maps.put("textlength", info.textlength);
                    maps.put("bgmurl", info.bgmurl);
                    maps.put("bgmname", info.bgmname);
                    maps.put("videourl", info.videourl);
                    maps.put("isaudition", info.isaudition);
                    maps.put("note", info.note);
                    // This "status" is a request field taken from info; it is separate from the
                    // "status" read from the reply below.
                    maps.put("status", info.status);
                    maps.put("telephone", info.telephone);
                    maps.put("type", "6");
                    maps.put("subject", "真人配音");
                    RequestHelper.requestTts(context,
                            "1175",
                            new Gson()
                                    .toJson(maps),
                            new LoginListener() {

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        // A reply status of "0" means success here as well, even
                                        // though the request itself carried its own "status"
                                        // field.
                                        String status = obj.getString("status");
                                        if (status.equals("0")) {
                                            callback.onSuccess(obj
                                                    .getString("data"));
                                        } else if (status.equals("100027")) {
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            callback.onFailed(obj
                                                    .getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }
                                }

                                @Override
                                public void onFailed(String errorMsg) {
                                    callback.onFailed(errorMsg);
                                }
                            });
                } catch (Exception e) {
                    // Same fallback as the other methods: any exception raised before or during
                    // the request call becomes the localized network-error message.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
