/*
 * Each public method picks the server's order kind and fills a request map; order adds the common
 * amount and product fields, and post sends the map and reads the WeChat prepay fields from the
 * reply. payRealInfo starts from the RealInfo fields instead of order.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.common.util.AppUtils;
import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places WeChat Pay orders under request code "1176". The "type" field tells the kinds apart as
 * in VoiceOrderService: "2" VIP, "3" SVIP, "4" SVIP by months, "5" character pack, "6" real-person
 * dubbing, "7" one work. onSuccess gets the prepay fields for WeChat's PayReq.
 */
public class OrderApi extends BaseService {

    public OrderApi(Context context) {
        super(context);
    }

    /** type "1" VIP, "2" SVIP. */
    public void payTypeOrder(OrderCallback callback, double fee, double originPrice, String type, String productId) {
        // type "2" becomes kind "3"; any other value, null included, becomes "2".
        order(callback, "2".equals(type) ? "3" : "2", fee, originPrice, productId, null);
    }

    public void payVipOrder(OrderCallback callback, double fee, double originPrice, String productId, String quantity) {
        // The only kind that sends a quantity; productId goes out as the product name.
        order(callback, "4", fee, originPrice, productId, quantity);
    }

    public void payNearbyOrder(OrderCallback callback, double fee, double originPrice, String payType, String productId) {
        order(callback, "5", fee, originPrice, productId, null);
    }

    public void payCashOrder(OrderCallback callback, double cash) {
        // Fee and original price are both the given cash, and the product name is the fixed text
        // "作品".
        order(callback, "7", cash, cash, "作品", null);
    }

    public void payRealInfo(OrderCallback callback, RealInfo realInfo) {
        // Round-trips RealInfo through Gson to get its fields as a map, which turns any numbers
        // into Doubles (5 becomes 5.0); no fee or originPrice keys are added here.
        HashMap<String, Object> reqMap = new Gson().fromJson(new Gson().toJson(realInfo), HashMap.class);
        reqMap.put("type", "6");
        reqMap.put("subject", "真人配音");
        post(callback, reqMap);
    }

    private void order(OrderCallback callback, String type, double fee, double originPrice, String productName, String quantity) {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("type", type);
        // Amounts go from the double's string form ("" + fee, e.g. 9.9 gives "9.9") into
        // AppUtils.formatDecimal with the pattern "#.##".
        reqMap.put("fee", AppUtils.formatDecimal("#.##", "" + fee));
        reqMap.put("originPrice", AppUtils.formatDecimal("#.##", "" + originPrice));
        reqMap.put("productName", productName);
        // The product name doubles as the subject.
        reqMap.put("subject", productName);
        // Null except for kind "4"; the key is put either way.
        reqMap.put("quantity", quantity);
        post(callback, reqMap);
    }

    private void post(final OrderCallback callback, HashMap<String, Object> reqMap) {
        ApiRequest.post(context, "1176", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject js = new JSONObject(body);
                    // All seven fields must be present; one missing throws JSONException and sends
                    // the retry message instead of a partial success.
                    callback.onSuccess(js.getString("partnerid"), js.getString("prepayid"), js.getString("noncestr"),
                            js.getString("timestamp"), js.getString("package"), js.getString("orderno"), js.getString("sign"));
                } catch (JSONException e) {
                    callback.onFailed("请稍后重试");
                }
            }

            @Override
            public void onFailed(String error) {
                callback.onFailed(error);
            }
        });
    }

    public interface OrderCallback {
        void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String orderNo, String sign);

        void onFailed(String message);
    }
}
