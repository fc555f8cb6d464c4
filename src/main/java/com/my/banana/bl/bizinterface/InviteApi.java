package com.my.banana.bl.bizinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

/**
 * Invitations: the inviters a new account may pick ("1031"), binding one by user id or invite
 * code ("1032"), the invite earnings ("1034") and the invited users ("1035"). Replies reach
 * onSuccess whole, on the main thread.
 */
public class InviteApi extends BaseService {

    public InviteApi(Context context) {
        super(context);
    }

    public void getInvitor(InviteCallback callback) {
        ApiRequest.post(context, "1031", null, forward(callback));
    }

    public void bind(InviteCallback callback, String inviterUid) {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("invitorid", inviterUid);
        ApiRequest.post(context, "1032", reqMap, forward(callback));
    }

    public void bindInvite(InviteCallback callback, String inviteCode) {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("invitecode", inviteCode);
        ApiRequest.post(context, "1032", reqMap, forward(callback));
    }

    public void getInviteInfo(InviteCallback callback) {
        ApiRequest.post(context, "1034", null, forward(callback));
    }

    public void queryHistory(InviteCallback callback) {
        ApiRequest.post(context, "1035", null, forward(callback));
    }

    /** Replies reach the callback on the main thread: the screens put them straight into their views. */
    private static LoginListener forward(final InviteCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new LoginListener() {
            @Override
            public void onSuccess(String body) {
                main.post(() -> callback.onSuccess(body));
            }

            @Override
            public void onFailed(String error) {
                main.post(() -> callback.onFailed(error));
            }
        };
    }

    public interface InviteCallback {
        void onSuccess(String response);

        void onFailed(String msg);
    }
}
