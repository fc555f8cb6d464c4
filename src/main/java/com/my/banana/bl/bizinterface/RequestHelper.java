/*
 * Sends three kinds of POST requests through BizNetWrapper (share, TTS, and a paged request tagged
 * with the current user id) and reports each outcome to a LoginListener. A transport failure makes
 * the method call itself again with the retry count raised by one. Once the count reaches
 * maxRetryCount, it reports the error code, and for share and the paged request it logs an
 * Analytics event. TTS replies are checked by their "status" field and paged replies by exact
 * message texts. Known values trigger a toast, a login, upgrade or charge prompt from
 * AppUtils.showAgreementDialog, or the dialog built by showBuyResourcePackDialog. Every request
 * checks network availability first and fails at once without it.
 */
package com.my.banana.bl.bizinterface;

import com.my.banana.common.util.ToastUtil;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.my.banana.AppManager;
import com.my.banana.R;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.bizinterface.model.ConsumeInfo;
import com.my.banana.FeatureSwitch;
import com.my.banana.Analytics;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.AppUtils;
import com.my.banana.ui.usercenter.CharacterPackageActivity;
import com.my.banana.ui.usercenter.ChargeActivity;

import org.json.JSONException;
import org.json.JSONObject;


public class RequestHelper {
    /**
     * Retry ceiling read by all three retrying methods. Calls start at 0 and retry while the count
     * is below this value, so counts 0 to 4 each trigger another call. The call made with count 5
     * reports failure, which gives at most six attempts in all.
     */
    private static int maxRetryCount = 5;

    /**
     * Callers normally enter through requestShare with retryCount 0. The JSON body of a successful
     * reply is passed through as is, without any status check.
     */
    public static void requestShareWithRetry(final Context context, final String secret, final String token, final int retryCount, final LoginListener callback) {
        if (AppUtils.isNetworkAvailable(context)) {
            BizNetWrapper.PostRequest request = new BizNetWrapper.PostRequest();
            // The share request manager is chosen here. The TTS and paged methods differ mainly in
            // which manager they pick and which post variant they call.
            request.setRequestManager(BizNetWrapper.INSTANCE.getShareRequestManager(context));
            request.setUrl("");
            request.setSecret(secret);
            request.setToken(token);
            request.postJson(
                    2, new BizNetWrapper.RequestCallback2() {
                        @Override
                        public void success(String jsonstr) {
                            callback.onSuccess(jsonstr);
                        }

                        @Override
                        public void progress(float totalSize) {
                        }

                        @Override
                        public void fail(int errCode) {
                            // Each failure re-issues the whole request with a new PostRequest and
                            // the same callback. The callback therefore fires only once, either on
                            // the first success or after the final failure.
                            if (retryCount < maxRetryCount) {
                                requestShareWithRetry(context, secret, token, retryCount + 1, callback);
                            } else {
                                // Analytics is logged only for the final failure, not for each
                                // retry.
                                Analytics.onEvent(context, "httpShareRequestFailed", "errcode = " + errCode);
                                // The numeric error code is sent as a string through the
                                // one-argument onFailed, unlike the TTS and paged methods, which
                                // also pass a detail string.
                                callback.onFailed(errCode + "");
                            }
                        }
                    }
            );
        } else {
            // No retry happens when the network is unavailable, because the check runs before any
            // request is built.
            callback.onFailed("没有网络,请联网");
        }

    }

    /**
     * Entered through requestTts with retryCount 0. Unlike the share method, it reads the reply's
     * "status" field and maps known failure statuses to UI prompts before reporting them to the
     * callback.
     */
    public static void requestTtsWithRetry(final Context context, final String secret, final String token, final int retryCount, final LoginListener callback) {
        if (AppUtils.isNetworkAvailable(context)) {
            BizNetWrapper.PostRequest request = new BizNetWrapper.PostRequest();
            request.setRequestManager(BizNetWrapper.INSTANCE.getTTSRequestManager(context));
            request.setUrl("");
            request.setSecret(secret);
            request.setToken(token);
            // The first argument differs per method (2 for share, 1 here, 4 for the paged request)
            // and is passed to BizNetWrapper unchanged.
            request.postJson(1, new BizNetWrapper.RequestCallback2() {
                @Override
                public void success(String jsonstr) {
                    try {
                        JSONObject jsonobj = new JSONObject(jsonstr);
                        // opt returns null when the key is absent, and that case is treated below
                        // as success.
                        String status = (String) jsonobj.opt("status");
                        if (status == null) {
                            callback.onSuccess(jsonstr);
                            return;
                        }
                        // An empty status is treated the same as a missing one: the raw JSON goes
                        // to onSuccess.
                        if (TextUtils.isEmpty(status)) {
                            callback.onSuccess(jsonstr);
                            return;


                        } else if ("0".equals(status)) {
                            // Status "0" is the only explicit success value. Every other non-empty
                            // status goes to onFailed, sometimes after a UI prompt.
                            callback.onSuccess(jsonstr);
                        } else {
                            // Membership in this fixed set of secret values selects a quieter
                            // path. Such requests get a toast instead of the upgrade dialog for
                            // 100027, and get no login prompt for 100047 or 100048.
                            boolean isVoice = "1076".equals(secret) || "1101".equals(secret) || "1102".equals(secret) || "1024".equals(secret)
                                    || "1025".equals(secret) || "1026".equals(secret) || "1027".equals(secret) || "1083".equals(secret)
                                    || "1084".equals(secret);

                            if (status.equals("100027")) {

                                if (isVoice) {
                                    ToastUtil.show(context, "请检查权限或升级版本");
                                } else {
                                    // Callers outside the secret set above get the upgrade dialog
                                    // instead of a toast.
                                    AppUtils.showUpgradeDialog(context);
                                }

                                callback.onFailed(status);
                            } else if (status.equals("100046")) {
                                // Unlike most statuses, 100046 gets the same toast whatever the
                                // secret is.
                                ToastUtil.show(context, "认证信息出错，请升级版本");
                                callback.onFailed(status);
                            } else if (status.equals("100047")) {//未登录
                                if (!isVoice) {
                                    // Button code 1 is the confirming "登录" choice. Any other code
                                    // closes the prompt without opening the login page.
                                    AppUtils.showAgreementDialog(context, "长时间未登录，请重新登录", "取消", "登录", new CodeListener() {
                                        @Override
                                        public void onCode(int code) {
                                            if (code == 1) {
                                                // openLoginPage needs an Activity, so a non-Activity
                                                // context falls back to the activity AppManager
                                                // reports on top.
                                                if (context instanceof Activity) {
                                                    AppUtils.openLoginPage((Activity) context);
                                                } else {
                                                    AppUtils.openLoginPage(AppManager.getInstance().getTopActivity());
                                                }
                                            }
                                        }
                                    });
                                }
                                callback.onFailed(status);
                            } else if (status.equals("100048")) {//试听次数用完，请登录
                                if (!isVoice)
                                    AppUtils.showAgreementDialog(null, "试听次数已用完，请登录", "取消", "登录", new CodeListener() {
                                        @Override
                                        public void onCode(int code) {
                                            if (code == 1) {
                                                if (context instanceof Activity) {
                                                    AppUtils.openLoginPage((Activity) context);
                                                } else {
                                                    AppUtils.openLoginPage(AppManager.getInstance().getTopActivity());
                                                }
                                            }
                                        }
                                    });
                                callback.onFailed(status);
                            } else if (status.equals("100049")) {//试听次数用完，请开通会员

                                // Shown for every secret, including those in the set above, and
                                // leads to ChargeActivity on confirm.
                                AppUtils.showAgreementDialog(context, "试听次数已用完，请开通会员", "取消", "去开通", new CodeListener() {
                                    @Override
                                    public void onCode(int code) {
                                        if (code == 1) {
                                            Intent intent = new Intent();
                                            intent.setClass(context, ChargeActivity.class);
                                            // An Application context cannot start an activity
                                            // without FLAG_ACTIVITY_NEW_TASK, so the flag is added
                                            // only in that case.
                                            if (context instanceof Application) {
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            }
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                                callback.onFailed(status);
                            } else if ("100050".equals(status) || "100053".equals(status)) {

                                // The two statuses share one dialog and differ only in the message
                                // chosen here. Both lead to ChargeActivity.
                                String msg = "100050".equals(status)?"会员时间已到期，请开通会员":"本月试听额度已用尽，请开通超级会员";
                                AppUtils.showAgreementDialog(context, msg,"取消","去开通",new CodeListener() {
                                    @Override
                                    public void onCode(int code) {
                                        if (code == 1) {
                                            Intent intent = new Intent();
                                            intent.setClass(context, ChargeActivity.class);
                                            if (context instanceof Application) {
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            }
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                                callback.onFailed(status);
                            }else if("100051".equals(status) || "100052".equals(status)){
                                // Shows the resource-pack dialog, which loads usage info on its
                                // own, and reports the status at once without waiting for that
                                // dialog.
                                showBuyResourcePackDialog(context);
                                callback.onFailed(status);
                            }else if("100054".equals(status) || "100055".equals(status)){
                                // These statuses fail with no UI at all, leaving any prompt to the
                                // caller.
                                callback.onFailed(status);
                            } else {
                                try {
                                    // Any other status is reported using the server's "descinfo"
                                    // text. If that key is missing, a generic retry message is
                                    // used instead.
                                    String description = jsonobj.getString("descinfo");
                                    callback.onFailed(description);
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                    callback.onFailed("请稍后重试");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Reached when the reply is not valid JSON. A generic retry message is
                        // reported and no retry is attempted, because retries happen only through
                        // fail().
                        e.printStackTrace();
                        callback.onFailed("请稍后重试");
                    }

                }

                @Override
                public void progress(float totalSize) {
                }

                @Override
                public void fail(int errCode) {
                    // Unlike the share method, an Analytics event is logged on every failed
                    // attempt, not only the last.
                    Analytics.onEvent(context, "httpRequest", "errcode = " + errCode);
                    if (retryCount < maxRetryCount) {
                        requestTtsWithRetry(context, secret, token, retryCount + 1, callback);
                    } else {
                        // The two-argument onFailed carries a detail string made of the error code
                        // and the secret, for example "errCode:404;abc".
                        callback.onFailed(errCode + "", "errCode:" + errCode + ";" + secret);
                    }
                }
            });
        } else {
            callback.onFailed("没有网络,请联网");
        }

    }

    /**
     * True only for 100046 through 100051, which is six codes. 100052 to 100055 and 100027 return
     * false, even though requestTts also treats them as failures.
     */
    public static boolean isRechargeErrorCode(String code){
        return "100046".equals(code) || "100047".equals(code) || "100048".equals(code) || "100049".equals(code)
                || "100050".equals(code) || "100051".equals(code);
    }

    /**
     * Has no zero-count wrapper in this class, so callers pass the starting retryCount themselves.
     * A reply counts as failed only when it matches one of the fixed message texts below. Each
     * match is reported with the numeric status that requestTts uses for the same case, so callers
     * can compare codes across both methods.
     */
    public static void requestTestWithRetry(final Context context, final String secret, final String token, final int retryCount, final LoginListener callback) {
        if (AppUtils.isNetworkAvailable(context)) {
            BizNetWrapper.PostRequest request = new BizNetWrapper.PostRequest();
            request.setRequestManager(BizNetWrapper.INSTANCE.getTestRequestManager(context));
            request.setUrl("");
            request.setSecret(secret);
            request.setToken(token);
            // The paged variant also sends the current user's id from FeatureSwitch, which is read
            // once per attempt.
            request.postJsonPaged(
                    4, FeatureSwitch.getUserInfo().getUserId(), new BizNetWrapper.RequestCallback2() {
                        @Override
                        public void success(String jsonstr) {
                            try {
                                // The whole reply body is compared by exact equality, so any extra
                                // whitespace or wrapping makes it fall through to onSuccess.
                                if (jsonstr.equals("认证信息出错，请重试")) {
                                    ToastUtil.show(context, "认证信息出错，请升级版本");
                                    // Reported as ("100046", original text), matching requestTts's
                                    // status for the same toast.
                                    callback.onFailed("100046", jsonstr);
                                } else if (jsonstr.equals("身份信息失效，请重新登录")) {//未登录
                                    AppUtils.showAgreementDialog(context, "长时间未登录，请重新登录", "取消", "登录", new CodeListener() {
                                        @Override
                                        public void onCode(int code) {
                                            if (code == 1) {
                                                if (context instanceof Activity) {
                                                    AppUtils.openLoginPage((Activity) context);
                                                } else {
                                                    AppUtils.openLoginPage(AppManager.getInstance().getTopActivity());
                                                }
                                            }
                                        }
                                    });
                                    callback.onFailed("100047", jsonstr);
                                } else if (jsonstr.equals("试听额度已用尽，请登录")) {//试听次数用完，请登录
                                    AppUtils.showAgreementDialog(context, "试听额度已用尽，请登录", "取消", "登录", new CodeListener() {
                                        @Override
                                        public void onCode(int code) {
                                            if (code == 1) {
                                                if (context instanceof Activity) {
                                                    AppUtils.openLoginPage((Activity) context);
                                                } else {
                                                    AppUtils.openLoginPage(AppManager.getInstance().getTopActivity());
                                                }
                                            }
                                        }
                                    });
                                    callback.onFailed("100048", jsonstr);
                                }else if (jsonstr.equals("试听额度已用尽，请开通会员")) {//试听次数用完，请开通会员
                                    // Picks which prompt to show from membership: 1 when the user
                                    // is neither VIP nor SVIP, 2 when SVIP, 3 otherwise (VIP
                                    // without SVIP).
                                    int type = 0;//1：非会员去开通，2：SVIP知道了，3：VIP去升级
                                    String text = "字符包已用尽,如要试听请开通VIP";
                                    String button = "去开通";

                                    // Because SVIP is tested before the final else, a user flagged
                                    // as both VIP and SVIP gets type 2.
                                    if (!FeatureSwitch.getUserInfo().isVip() && !FeatureSwitch.getUserInfo().isSvip()) {
                                        type = 1;
                                    } else if (FeatureSwitch.getUserInfo().isSvip()) {
                                        text = "字符包已用尽，请购买字符包";
                                        type = 2;
                                        button = "知道了";
                                    } else {
                                        button = "去升级";
                                        text = "字符包已用尽,如要试听请升级到SVIP";
                                        type = 3;
                                    }

                                    // Type 1 shows its own fixed message and button and ignores
                                    // the text and button set above.
                                    if (type == 1) {
                                        AppUtils.showAgreementDialog(context, "试听次数已用完，请开通会员", "取消", "去开通", new CodeListener() {
                                            @Override
                                            public void onCode(int code) {
                                                if (code == 1) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(context, ChargeActivity.class);
                                                    if (context instanceof Application) {
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    }
                                                    context.startActivity(intent);
                                                }
                                            }
                                        });
                                    } else {
                                        // A final copy is needed because type is reassigned above
                                        // and the listener captures it.
                                        final int finalType = type;
                                        AppUtils.showAgreementDialog(context, text, "取消", button, new CodeListener() {
                                            @Override
                                            public void onCode(int code) {
                                                if (code == 1) {
                                                    Intent intent = new Intent();
                                                    // Only type 3 opens ChargeActivity, with extra
                                                    // "index" set to 1. For type 2, confirming just
                                                    // closes the prompt.
                                                    if (finalType == 3) {
                                                        intent.setClass(context, ChargeActivity.class);
                                                        if (context instanceof Application) {
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        }
                                                        intent.putExtra("index" , 1);
                                                        context.startActivity(intent);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    // All three membership cases report "100049", whichever prompt
                                    // was shown.
                                    callback.onFailed("100049", jsonstr);
                                } else if (jsonstr.contains("会员时间已到期") || jsonstr.equals("本月试听额度已用尽，请开通超级会员")) {

                                    AppUtils.showAgreementDialog(context, jsonstr, "取消", "去开通", new CodeListener() {
                                        @Override
                                        public void onCode(int code) {
                                            if (code == 1) {

                                                Intent intent = new Intent();
                                                intent.setClass(context, ChargeActivity.class);
                                                if (context instanceof Application) {
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                }
                                                intent.putExtra("index",1);
                                                context.startActivity(intent);

                                            }
                                        }
                                    });
                                    // Uses contains() for the expiry text, so any reply mentioning
                                    // it matches. The reply text itself is shown as the dialog
                                    // message.
                                    callback.onFailed("100050", jsonstr);

                                }else if(jsonstr.equals("字符包已用尽，请购买字符包") || jsonstr.equals("字符包余额不足，请购买字符包")){
                                    // 余额不足，或字符已用尽
                                    showBuyResourcePackDialog(context);
                                    // Both pack-exhaustion texts map to "100051" and show the buy
                                    // dialog.
                                    callback.onFailed("100051", jsonstr);
                                }else if (jsonstr.equals("本月金牌字符已用尽，您可以切换至普通主播或购买字符加量包") || jsonstr.equals("本月金牌字符余额不足，您可以切换至普通主播或购买字符加量包")){
                                    // 余额不足，或字符已用尽
                                    callback.onFailed("100055", jsonstr);
                                }else {
                                    // Any reply not matched above, including normal content,
                                    // counts as success.
                                    callback.onSuccess(jsonstr);
                                }

                            }catch (Exception ex){
                                ex.printStackTrace();
                                // Any runtime exception while handling the reply, for example from
                                // UI calls, is reported as "500" with the raw reply and is not
                                // retried.
                                callback.onFailed("500",jsonstr);
                            }



                        }

                        @Override
                        public void progress(float totalSize) {
                        }

                        @Override
                        public void fail(int errCode) {
                            if (retryCount < maxRetryCount) {
                                requestTestWithRetry(context, secret, token, retryCount + 1, callback);
                            } else {
                                Analytics.onEvent(context, "httpRequestFailed", "errcode = " + errCode);
                                // Final failure after retries, reported with the same
                                // "errCode:<code>;<secret>" detail format as requestTts.
                                callback.onFailed(errCode + "", "errCode:" + errCode + ";" + secret);
                            }
                        }

                    });
        } else {
            // Unlike the other two methods, no-network here uses code "500" with the message as
            // detail.
            callback.onFailed("500","没有网络,请联网");
        }


    }


    /**
     * Starts the share request with a retry count of 0.
     */
    public static void requestShare(final Context context, final String secret, final String token, final LoginListener callback) {
        requestShareWithRetry(context, secret, token, 0, callback);
    }


    /**
     * Starts the TTS request with a retry count of 0.
     */
    public static void requestTts(final Context context, final String secret, final String token, final LoginListener callback) {
        requestTtsWithRetry(context, secret, token, 0, callback);
    }


    /**
     * Fetches character usage through ConsumeInfoLoader and then shows a centered, non-cancelable
     * dialog with the remaining count and a button to buy more packs. If loading fails, only a
     * toast with the loader's error is shown.
     */
    public static void showBuyResourcePackDialog(Context context) {
        final Context finalContext;
        // An Application context or one that is no longer alive cannot host the dialog, so the top
        // activity from AppManager is used instead.
        if (context instanceof Application || !AppUtils.isContextAlive(context)) {
            finalContext = AppManager.getInstance().getTopActivity();
        } else {
            finalContext = context;
        }
        ConsumeInfoLoader loader = new ConsumeInfoLoader(finalContext);
        loader.loadConsumeInfo(new ConsumeInfoLoader.ConsumeInfoCallback() {
            @Override
            public void onFailed(String err) {
                com.hjq.toast.ToastUtils.show(err);
            }

            @Override
            public void onSuccess(ConsumeInfo info) {
                // Both remainders start at 0, so a parse failure in the first subtraction leaves
                // the total at 0.
                int vipLeftSize = 0;
                int freeLeftSize = 0;
                try {
                    // Remaining amount is size minus used, for example "1000" minus "1200" gives
                    // -200, clamped to 0 below.
                    vipLeftSize = Integer.parseInt(info.getVipTextSize()) - Integer.parseInt(info.getVipTextNum());
                    freeLeftSize = Integer.parseInt(info.getFreeTextSize()) - Integer.parseInt(info.getFreeTextNum());
                    // Clamping keeps the displayed total from shrinking when one quota is
                    // overdrawn. With VIP at -200 and free at "500" minus "100" = 400, the total
                    // is 400 rather than 200.
                    if (vipLeftSize < 0) {
                        vipLeftSize = 0;
                    }
                    if (freeLeftSize < 0) {
                        freeLeftSize = 0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The VIP and free remainders are summed into one number shown in the dialog.
                final int finalLeftSize = vipLeftSize + freeLeftSize;


                BaseDialog.BottomDialogBuilder<?> builder = new BaseDialog.BottomDialogBuilder<>(finalContext);
                builder.setContentView(R.layout.dialog_buy_resource_packs);
                builder.setGravity(Gravity.CENTER);
                builder.setAnimStyle(R.style.ScaleAnimStyle);
                // Cancel only dismisses the dialog. setCancelable(false) below means this button
                // and buy are the only ways out.
                builder.setOnClickListener(R.id.cancel_tv, (dialog1, view1) -> dialog1.dismiss());
                // Opens CharacterPackageActivity and then dismisses the dialog. The new-task flag
                // covers the case where finalContext is an Application.
                builder.setOnClickListener(R.id.buy_tv, (dialog1, view1) -> {
                            Intent intent = new Intent(finalContext, CharacterPackageActivity.class);
                            if (finalContext instanceof Application) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            finalContext.startActivity(intent);
                            dialog1.dismiss();
                        });
                builder.setCancelable(false);
                TextView content_tv = (TextView) builder.findViewById(R.id.content_tv);
                // The resource string is used as a format pattern with the total remaining count
                // as its single argument.
                content_tv.setText(String.format(finalContext.getString(R.string.buy_resource_packs_content2), finalLeftSize));
                builder.show();

            }
        });
    }

}
