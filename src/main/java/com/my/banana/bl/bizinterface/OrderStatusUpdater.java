package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

/**
 * Moves a real-person dubbing order on under request code "1051": "4" asks for a redo with the
 * edited note, "2" accepts the result (status "6").
 */
public class OrderStatusUpdater extends BaseService {

    public OrderStatusUpdater(Context context) {
        super(context);
    }

    public void submit(String newStatus, RealInfo realInfo, LoginListener callback) {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("out_trade_no", realInfo.out_trade_no);
        reqMap.put("status", "2".equals(newStatus) ? "6" : newStatus);
        reqMap.put("note", realInfo.note);
        ApiRequest.post(context, "1051", reqMap, callback);
    }
}
