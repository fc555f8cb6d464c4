/*
 * Static helpers shared across the app's screens: click debouncing and throttling, text and
 * BigDecimal number formatting, consent and permission dialogs, file, asset and gallery storage,
 * device-id resolution, pricing, quota and login checks, customer-service binding, and
 * refresh-layout defaults. The methods are mostly independent. Shared state is kept in static
 * fields: the two timestamps behind isRapidRepeat and shouldThrottle, the one confirmDialog reused
 * by showTwoButtonDialog and showUpgradeDialog, and the cached channel string. Dialog helpers
 * report the user's answer through CodeListener codes (1 for the right or accept button, 0 for the
 * left or refuse button) or by running an Action. openCustomerService and retryUnicornSetup call
 * each other, and a counter bounds how often they do.
 */
package com.my.banana.common.util;

import com.my.banana.login.callback.Action;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.my.banana.AppManager;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.core.UpgradeHelper;
import com.my.banana.bl.bizinterface.model.KFBean;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.db.RealInfoDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.FeatureSwitch;
import com.my.banana.dialog.ConfirmDialog;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.dialog.VipDialog;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.banana.ui.usercenter.OtherLoginActivity;
import com.my.banana.ui.usercenter.PreLoginActivity;
import com.my.banana.base.Toaster;
import com.my.utils.strings.StringUtil;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class AppUtils {

    /**
     * Single dialog shared by showTwoButtonDialog and showUpgradeDialog; each dismisses whatever
     * it holds before creating a new one, so those two never stack their dialogs.
     */
    private static ConfirmDialog confirmDialog;

    /**
     * Sentinel value: getChannel replaces it with the manifest's UMENG_CHANNEL metadata on its
     * first successful read and returns the cached field after that.
     */
    private static String channel = "umeng";

    /**
     * Returns true when this call comes less than debounceMs after the previous one. The stored
     * time moves on every call, so a steady stream of taps keeps reporting repeats. Example with
     * debounceMs 500: calls at 1000 and 1300 give a diff of 300, so true. The first call compares
     * with 0, gets a huge diff and returns false. The timestamp is shared by all callers, whatever
     * view they belong to.
     */
    public static boolean isRapidRepeat(int debounceMs) {
        long diff, currentTime = System.currentTimeMillis();
        diff = currentTime - lastDebounceTime;
        lastDebounceTime = currentTime;
        return (0 < diff && diff < debounceMs);
    }

    /**
     * Epoch-millisecond time of the last isRapidRepeat call, written on every call.
     */
    public static long lastDebounceTime;

    /**
     * Unlike isRapidRepeat, the stored time only moves when a call is let through, so the window
     * is measured from the last accepted call. Example with intervalMs 1000: after an accepted
     * call at 5000, calls at 5400 and 5900 return true, and a call at 6100 returns false and
     * resets the time. A diff exactly equal to intervalMs returns false without updating
     * lastCheckTime.
     */
    public static boolean shouldThrottle(int intervalMs) {
        long diff, currentTime = System.currentTimeMillis();
        diff = currentTime - lastCheckTime;
        if (0 < diff && diff < intervalMs) {
            return true;
        } else {
            if (diff > intervalMs) {
                lastCheckTime = currentTime;
            }
            return false;
        }
    }

    /**
     * Time of the last call that shouldThrottle let through; it starts at 0, so the first call
     * passes.
     */
    public static long lastCheckTime;

    /**
     * Matches the whole string against an optional minus, digits and an optional fraction with at
     * least one digit: "-12.5" passes, while "+3", ".5", "1." and "1e3" fail. A null input throws
     * from matcher.
     */
    public static boolean isNumeric(String input) {
        String regex = "-?[0-9]+(\\.[0-9]+)?";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes newlines, a set of ASCII and full-width punctuation, and ordinary, no-break and
     * full-width spaces. It then turns the remaining control characters into spaces. Each pattern
     * goes through replaceAll, so regex metacharacters are escaped or wrapped in a character
     * class. Example: "Hi, 你好！\n" becomes "Hi你好". Any exception, including one from a null input,
     * is swallowed, and the string is returned as it stood at that moment.
     */
    public static String sanitizeText(String s) {
        try {
            s = s.replaceAll("\n","");
            s = s.replaceAll("｀","");
            s = s.replaceAll("～","");
            s = s.replaceAll("！","");
            s = s.replaceAll("@","");
            s = s.replaceAll("＃","");
            s = s.replaceAll("¥","");
            s = s.replaceAll("％","");
            s = s.replaceAll("……","");
            s = s.replaceAll("&","");
            s = s.replaceAll("＊","");
            s = s.replaceAll("（","");
            s = s.replaceAll("）","");
            s = s.replaceAll("＋","");
            s = s.replaceAll("—","");
            s = s.replaceAll("[：]","");
            s = s.replaceAll("？","");
            s = s.replaceAll("／","");
            s = s.replaceAll("｜","");
            s = s.replaceAll("[《]","");
            s = s.replaceAll("[》]","");
            s = s.replaceAll("[；]","");
            s = s.replaceAll("[。]","");
            s = s.replaceAll("。","");
            s = s.replaceAll("？","");
            s = s.replaceAll("、","");
            s = s.replaceAll("，","");
            s = s.replaceAll("~","");
            s = s.replaceAll("!","");
            s = s.replaceAll(",","");
            s = s.replaceAll("\\?","");
            s = s.replaceAll("@","");
            s = s.replaceAll("#","");
            s = s.replaceAll("\\$","");
            s = s.replaceAll("%","");
            s = s.replaceAll("&","");
            s = s.replaceAll("\\/^","");
            s = s.replaceAll("[:]","");
            s = s.replaceAll("[?]","");
            s = s.replaceAll("[*]","");
            s = s.replaceAll("[(]","");
            s = s.replaceAll("[)]","");
            s = s.replaceAll("[-]","");
            s = s.replaceAll("[+]","");
            s = s.replaceAll("[|]","");
            s = s.replaceAll("[<]","");
            s = s.replaceAll("[>]","");
            s = s.replaceAll("[;]","");
            s = s.replaceAll(" ","");
            s = s.replaceAll("\u00a0", "");
            s = s.replaceAll("　", "");
            // Runs after all the removals, so a tab or other control character survives as a space
            // in the result.
            s = AppUtils.stripControlChars(s);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Replaces every char below U+0020, and DEL (U+007F), with a space, so the length stays the
     * same; null or empty input gives "". Example: "a\tb" becomes "a b".
     */
    public static String stripControlChars(String s) {
        if (s == null || s.length() <= 0) {
            return "";
        }
        final char[] array = s.toCharArray();
        for (int i = 0; i < array.length; ++i) {
            if (array[i] < ' ' || array[i] == '\u007f') {
                array[i] = ' ';
            }
        }
        return new String(array);
    }

    /**
     * Produces an mp3 for the given delay inside the sign directory's .delay folder, only if that
     * file is missing, through FfmpegCMD.setVolume with the delay rounded half-up to one decimal
     * by divide. The file name is the delay in tenths of a second, truncated: 0.5 gives 5.mp3.
     * Delays of zero or below are raised to 0.1 and give 1.mp3. Delays 0.52 and 0.58 both map to
     * 5.mp3, so the second call reuses the file the first one made. ensureDirectories creates the
     * .delay folder.
     */
    public static void createDelayAudioFile(float delaySeconds) {
        if(delaySeconds<=0){
            delaySeconds=0.1f;
        }
        int targetDelayMillisFinal=(int)(delaySeconds*10);
        // The paths are concatenated without a separator, so getSignDir must end with a slash.
        String targetAudioPot = StoragePaths.getSignDir() + ".delay/" + targetDelayMillisFinal + ".mp3";
        if (!new File(targetAudioPot).exists()){
            String volume = "" + delaySeconds;
            FfmpegCMD.setVolume(targetAudioPot, divide(volume, "1", 1));
        }
    }

    /**
     * An Activity counts as alive while it is not finishing, a Service while isServiceRunning
     * finds its class name, and an Application always. Null and any other Context type give false.
     */
    public static boolean isContextAlive(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    return true;
                }
            } else if (context instanceof Service) {
                if (isServiceRunning(context, context.getClass().getName())) {
                    return true;
                }
            }else if(context instanceof Application){
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the running services that ActivityManager reports and returns true at the first whose
     * component class name equals the given name; an empty list gives false. From Android 8 on,
     * getRunningServices only lists the calling app's own services.
     */
    public static boolean isServiceRunning(Context context, String service) {
        boolean isWork = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(Integer.MAX_VALUE);
        if (infos.size() <= 0) {
            return false;
        }
        for (int i = 0; i < infos.size(); i++) {
            String mName = infos.get(i).service.getClassName();
            if (mName.equals(service)) {
                isWork = true;
                return isWork;
            }
        }
        return isWork;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Builds its own local dialog, separate from the shared confirmDialog field. Refusing stores
     * refuse_camera = true in prefs, while agreeing only runs the callback and stores nothing.
     */
    public static void showCameraPermissionDialog(Context context, Action runnable){
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitleText("使用提示");
        confirmDialog.setMessage("存储权限用于打开相机进行拍照");
        confirmDialog.setNegativeButton("不同意", v -> {
            PrefsHelper.put(context, "refuse_camera", true);
        });
        confirmDialog.setPositiveButton("同意",0, 0,v -> {
            runnable.run();
        });
        confirmDialog.show();
    }

    /**
     * Wrapper that fixes the title of showTwoButtonDialog; the listener gets 0 for the left button
     * and 1 for the right.
     */
    public static void showAgreementDialog(Context context,String content,String negativeBtn,String positiveBtn, CodeListener codeListener){
        showTwoButtonDialog(context,"温馨提示",content,negativeBtn,positiveBtn,codeListener);
    }

    /**
     * Shows a payment privacy notice once per payment type and remembers consent in prefs:
     * isWeChatPay == 1 uses the wechat_pay_tip flag, and any other value uses alipay_pay_tip. If
     * the flag is already set, the listener gets 1 at once and no dialog appears. Otherwise
     * agreeing stores the flag and passes 1, while refusing passes 0 and stores nothing, so the
     * notice is shown again next time.
     */
    public static void showPaymentNotice(Activity activity,int isWeChatPay,CodeListener codeListener){
        if(isWeChatPay==1){
            Boolean wechat_pay_tip = (boolean) PrefsHelper.get(activity, "wechat_pay_tip", false);
            if(wechat_pay_tip){
                codeListener.onCode(1);
            }else{
                showAgreementDialog(activity,"为实现让用户在"+activity.getString(R.string.app_name)+"应用中使用"
                                +"微信支付功能，微信会收集用户发起支付时"+activity.getString(R.string.app_name)+"应用生成的微信支付订单标识并"
                                +"向微信APP传输，并在用户进行支付操作后向"+activity.getString(R.string.app_name)+"应用传输本次支付是否成功"
                                +"的状态信息。请注意，微信支付功能由财付通支付科技有限公司（下称“财付通公司”）提供服务。如需进"
                                +"一步了解微信支付功能的隐私政策，请在浏览器打开以下链接进行查看：" +
                                "\n https://posts.tenpay.com/posts/18ed0968618e3db204d4931651708953.html "
                        ,"不同意","同意",isAgree->{
                            if(isAgree==1){
                                PrefsHelper.put(activity, "wechat_pay_tip", true);
                                codeListener.onCode(1);
                            }else{
                                codeListener.onCode(0);

                            }
                        });
            }
        }else{
            Boolean alipay_pay_tip = (boolean) PrefsHelper.get(activity, "alipay_pay_tip", false);
            if(alipay_pay_tip){
                codeListener.onCode(1);
            }else{
                showAgreementDialog(activity,activity.getString(R.string.app_name)+"应用中使用"
                                +"支付宝支付功能，为了保障您的账户和资金安全以及支付服务的安全稳定运"
                                +"行，同时为了履行反洗钱、反恐怖融资、反电信网络诈骗等法定义务，"
                                +"支付宝需要收集和使用您的下列个人信息：不可变更设备唯一标识、可变"
                                +"更设备唯一标识、基本设备信息、软件安装列表以及网络信息。"
                                +"为实现网络链路的选择和优化，以提升用户体验，支付宝需要收集和使用"
                                +"网络信息。如需进一步了解支付宝支付功能的隐私政策，请在浏览器打开以"
                                +"下链接进行查看：" +
                                "\n https://opendocs.alipay.com/common/02kiq3"
                        ,"不同意","同意",isAgree->{
                            if(isAgree==1){
                                PrefsHelper.put(activity, "alipay_pay_tip", true);
                                codeListener.onCode(1);
                            }else{
                                codeListener.onCode(0);

                            }
                        });
            }

        }

    }

    /**
     * Same storage dialog, with a fixed message about saving the finished work.
     */
    public static void showSaveStorageDialog(Context context, Action runnable){
        showSdcardPermissionDialog(context, "存储权限用于将合成作品存储到存储卡,保存您的作品", runnable);
    }

    /**
     * Both buttons set refuse_sdcard to true, so the stored flag is the same whichever button is
     * pressed; only agreeing runs the callback.
     */
    public static void showSdcardPermissionDialog(Context context, String message, Action runnable){
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitleText("使用提示");
        confirmDialog.setMessage(message);
        confirmDialog.setNegativeButton("不同意", v -> {
            PrefsHelper.put(context, "refuse_sdcard", true);
        });
        confirmDialog.setPositiveButton("同意",0, 0,v -> {
            PrefsHelper.put(context, "refuse_sdcard", true);
            runnable.run();
        });
        confirmDialog.show();
    }

    /**
     * refuse_record is written as true before the dialog is shown, so it is set as soon as the
     * dialog is offered, whatever the answer. Refusing writes it again, and agreeing runs the
     * callback.
     */
    public static void showRecordPermissionDialog(Context context, Action runnable){
        PrefsHelper.put(context, "refuse_record", true);
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitleText("使用提示");
        confirmDialog.setMessage("录音权限用于记录声音,生成您的作品");
        confirmDialog.setNegativeButton("不同意", v -> {
            PrefsHelper.put(context, "refuse_record", true);
        });
        confirmDialog.setPositiveButton("同意",0, 0,v -> {
            runnable.run();
        });
        confirmDialog.show();
    }

    /**
     * Falls back to AppManager's top Activity when given an Application, or a Context that
     * isContextAlive rejects, because a dialog needs an Activity window. Any dialog still held in
     * the shared field is dismissed first. Each button reports its code (0 left, 1 right) and then
     * dismisses. The right button is styled with bg_tip_left and white text.
     */
    public static void showTwoButtonDialog(Context context1,String title,String messageStr,
                                           String leftBtnName,String rightBtnName, CodeListener codeListener){
        Context context=context1;
        if (context1 instanceof Application||!isContextAlive(context1)){
            context=AppManager.getInstance().getTopActivity();
        }
        if(confirmDialog!=null){
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitleText(title);
        confirmDialog.setMessage(messageStr);
        confirmDialog.setNegativeButton(leftBtnName,v -> {
            codeListener.onCode(0);
            // The lambdas read the static field when clicked, so if a newer dialog has replaced it
            // in the meantime, that newer one is the one dismissed.
            confirmDialog.dismiss();
        });
        confirmDialog.setPositiveButton(rightBtnName,R.drawable.bg_tip_left, R.color.white,v -> {
            codeListener.onCode(1);
            confirmDialog.dismiss();
        });
        confirmDialog.show();
    }

    /**
     * Synchronous HTTP GET decoded straight into a Bitmap; Android throws
     * NetworkOnMainThreadException if this runs on the main thread. Null or empty URLs, malformed
     * URLs and IO errors return null, and so does a body that BitmapFactory cannot decode.
     */
    public static Bitmap downloadBitmap(String url) {
        if(url==null||StringUtil.isEmpty(url)){
            return null;
        }
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(url);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same context fallback and shared dialog field as showTwoButtonDialog, but has only
     * one button. Clicking it dismisses the dialog and starts UpgradeHelper with the resolved
     * context.
     */
    public static void showUpgradeDialog(Context context1){
        Context context=context1;
        if (context1 instanceof Application||!isContextAlive(context1)){
            context=AppManager.getInstance().getTopActivity();
        }
        if(confirmDialog!=null){
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitleText("温馨提示");
        confirmDialog.setMessage("请升级版本");
        // Copied into an effectively final local because context is reassigned above and the
        // lambda can only capture effectively final variables.
        Context finalContext = context;
        confirmDialog.setPositiveButton("当前版本不可用,请升级版本",R.drawable.bg_tip, R.color.white,v -> {
            confirmDialog.dismiss();
            new UpgradeHelper(finalContext).start();
        });
        confirmDialog.show();
    }

    /**
     * Builds a file name for a recorded voice work that no stored record uses. The name is cut to
     * 15 chars, passed through StringUtil.sanitize and prefixed. Each stored RealInfo's
     * mp3worksName is compared with the candidate plus ".mp3". On a match the counter grows, the
     * candidate becomes prefix + name_N, and the scan restarts from the first record (i = -1, then
     * i++ gives 0). Example: with prefix+name.mp3 and prefix+name_1.mp3 stored, the result is
     * prefix+name_2.mp3. A null name throws.
     */
    public static String generateVoiceName(Context context,String iwrName){
        iwrName=StringUtil.sanitize(iwrName.length()>15? iwrName.substring(0,15):iwrName);
        String voicePrefixName="真人配音_";
        String mp3Name = voicePrefixName + iwrName;
        int sameNameNums=0;
        List<RealInfo> all = RealInfoDao.getInstance(context).getAll();
        for (int i=0;i<all.size();i++){
            if(i<0)i=0;
            RealInfo realInfo = all.get(i);
            if (realInfo.mp3worksName!=null&&realInfo.mp3worksName.equals(mp3Name + ".mp3")){
                sameNameNums++;
                mp3Name = voicePrefixName + String.format("%s_%s",iwrName,sameNameNums);
                i=-1;
            }
        }
        return mp3Name + ".mp3";
    }

    /**
     * Exact decimal product of two numeric strings, rounded half-up to round places: "1.005" times
     * "2" with round 2 gives "2.01". Non-numeric strings throw NumberFormatException.
     */
    public static String multiply(String v1,String v2,int round){
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).setScale(round, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * setScale also pads: "3.145" gives "3.15" and "2" gives "2.00".
     */
    public static String formatTwoDecimals(String s){
        BigDecimal b = new BigDecimal(s);
        String f1 = b.setScale(2, RoundingMode.HALF_UP).toString();
        return f1;
    }

    /**
     * Parses through double, then formats with the given DecimalFormat pattern and half-up
     * rounding: the pattern "0.00" turns "5" into "5.00" and "3.456" into "3.46".
     */
    public static String formatDecimal(String format,String s){
        DecimalFormat df=new java.text.DecimalFormat(format);
        //四舍五入
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(Double.parseDouble(s));
    }
    /**
     * Quotient rounded half-up to scale decimals, then converted to float, so the caller gets a
     * float near the decimal: divide("10", "3", 2) gives 3.33f. A zero divisor makes BigDecimal
     * throw ArithmeticException.
     */
    public static float divide(String d1, String d2, int scale) {
        // 当然在此之前，你要判断分母是否为0，
        // 为0你可以根据实际需求做相应的处理

        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Exact difference, rounded half-up: "5.5" minus "2.25" is 3.25, which rounds to "3.3" with
     * round 1.
     */
    public static String subtract(String v1,String v2,int round){
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.subtract(b2).setScale(round, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Hands the explanation dialog for the given permission to StoragePermissionHelper.
     */
    public static void showStorageRationale(Context context,String permission) {
        StoragePermissionHelper.showRationaleDialog(context, permission);
    }

    /**
     * 判断手机当前网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Only the active network is checked; with no active network, getActiveNetworkInfo returns
        // null and the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * timestamp is in seconds and is multiplied by 1000 for Date, so "90" means 90 000 ms after
     * the epoch, shown in the device's default time zone. An empty pattern falls back to
     * yyyy-MM-dd HH:mm:ss. An empty timestamp gives "", and a non-numeric one throws
     * NumberFormatException.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTimestamp(String timestamp,String parentString){
        if(TextUtils.isEmpty(timestamp))return "";
        parentString = TextUtils.isEmpty(parentString) ? "yyyy-MM-dd HH:mm:ss" : parentString;
        SimpleDateFormat format = new SimpleDateFormat(parentString);
        Long aLong = Long.valueOf(timestamp);
        String d = format.format(new Date(aLong * 1000L));
        return d;
    }

    /**
     * Keeps at most the first 15 UTF-16 chars; null throws.
     */
    public static String truncateName(String name) {
        return name.length() > 15 ? name.substring(0, 15) : name;
    }

    /**
     * 判断字符串中是否包含空格、跳格、换行符等空白字符
     *
     * @param char_value 待检测的字符串
     * @return 包含空白字符时返回true
     */
    public static boolean hasWhitespace(String char_value) {
        // find searches anywhere in the string, so a single tab in the middle gives true; null
        // throws.
        Pattern p = Pattern.compile("\\s+");
        Matcher m = p.matcher(char_value);
        return m.find();
    }

    /**
     * 将指定格式的日期字符串转换为秒级时间戳
     * @param formatStr 日期格式
     * @return 解析失败时返回null
     */
    public static String dateToUnixSeconds(String date_string,String formatStr){
        // Drops the last three digits of the millisecond time as text, which for positive times
        // cuts it to whole seconds: 1500 ms gives "1", and anything under 1000 ms gives "".
        // Parsing uses the default locale and time zone.
        String unixTime =null;
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        try {
            String date = sdf.parse(date_string).getTime()+"";
            unixTime  = date.substring(0,date.length()-3);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return unixTime;
    }

    /**
     * Reads the file line by line in the platform charset and joins the lines without separators,
     * so line breaks are lost. With a non-empty key, the joined text goes through
     * CryptoUtils.decrypt. Any exception, such as a missing file or a failed decryption, returns
     * "".
     */
    public static String readFileText(String filePath, String key) {
        String result = "";
        try {
            StringBuilder stringBuilder = new StringBuilder();
            File file = new File(filePath);
            InputStream inputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            inputStream.close();
            // 传入key时对文件内容解密
            return !StringUtil.isEmpty(key)
                    ? CryptoUtils.decrypt(stringBuilder.toString(), key) : stringBuilder.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Copies the drawing cache into a new Bitmap so the result stays valid after the cache is
     * switched off on the next line.
     */
    public static Bitmap captureView(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * Writes a JPEG at quality 100 to path, replacing any existing file; the parent directory must
     * already exist, and an IOException is only printed.
     */
    public static void saveBitmapAsJpeg(Bitmap bmp,String path){
        File file = new File(path);

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates each working directory from StoragePaths only when it is missing; mkdirs also
     * creates parents. The .delay folder inside the sign directory is where createDelayAudioFile
     * writes.
     */
    public static void ensureDirectories() {
        StoragePaths.ensureRootDir();

        File voice_data = new File(StoragePaths.getVoiceDataDir());
        if (!voice_data.exists()) {
            voice_data.mkdirs();
        }

        File musicDir = new File(StoragePaths.getMusicDir());
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }

        File configurationsDir = new File(StoragePaths.getConfDir());
        if (!configurationsDir.exists()) {
            configurationsDir.mkdirs();
        }

        File logDir = new File(StoragePaths.getLogDir());
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        File tmp = new File(StoragePaths.getTmpDir());
        if (!tmp.exists()) {
            tmp.mkdirs();
        }

        File works = new File(StoragePaths.getWorksDir());
        if (!works.exists()) {
            works.mkdirs();
        }

        File img = new File(StoragePaths.getImgDir());
        if (!img.exists()) {
            img.mkdirs();
        }

        File sign = new File(StoragePaths.getSignDir());
        if (!sign.exists()) {
            sign.mkdirs();
        }
        File delay = new File(StoragePaths.getSignDir() + ".delay/");
        if (!delay.exists()) {
            delay.mkdirs();
        }
    }

    /**
     * Builds the MediaStore row for an MP4 video. The same time value goes to datetaken,
     * date_modified and date_added, so its unit is up to the caller. Before Android 10 the row
     * points at the file itself through _data.
     */
    public static ContentValues buildVideoContentValues(Context context, File file, long time, long duration) {
        ContentValues values = new ContentValues();
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        values.put("mime_type", "video/mp4");
        values.put("datetaken", time);
        values.put("date_modified", time);
        values.put("date_added", time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 _data may not be set: the row goes under Movies and stays hidden
            // until writeVideoToGallery has written the file's bytes through its Uri.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        } else {
            values.put("_data", file.getAbsolutePath());
        }
        // The size is taken when the values are built, so the file should be complete by then; a
        // missing file gives 0.
        values.put("_size", file.length());
        values.put("duration", duration);
        return values;
    }

    /** Fills the gallery row inserted with buildVideoContentValues (Android 10 on) and shows it. */
    public static void writeVideoToGallery(Context context, File file, Uri uri) {
        // Does nothing before Android 10 or without a Uri, since older rows already point at the
        // file. The bytes are copied through the resolver stream, and IS_PENDING is cleared only
        // after the copy returns, which makes the video visible. An IOException leaves the row
        // pending.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || uri == null) return;
        try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            FileUtil.copy(in, out);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each path, inserts the image into MediaStore, titled by the path with the tmp-dir prefix
     * removed, then broadcasts a media scan for the file. If the file is missing, the insert
     * failure is printed, but the scan broadcast still goes out.
     */
    public static void saveImagesToGallery(ArrayList<String> paths, Activity activity) {
        for (int i = 0; i < paths.size(); i++) {
            String title = paths.get(i).replace(StoragePaths.getTmpDir(), "");
            File file = new File(paths.get(i));
            try {
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), title, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
        }
    }

    /**
     * Both sources are advanced by the same 44 bytes, so the file and the raw resource must carry
     * a header of that size. The caller owns the returned stream and must close it.
     */
    public static InputStream openAudioStream(String listenAudioPath, int rawId) throws IOException {
        // 打开音频文件流
        InputStream inputStream;
        if (StringUtil.isEmpty(listenAudioPath)) {
            // 如果listenAudioPath为空，则从资源中读取音频数据
            inputStream = MyApplication.getInstance().getResources().openRawResource(rawId);
            inputStream.skip(44L); // 跳过前面的wave参数
        } else {
            // 从文件中读取音频数据
            inputStream = new FileInputStream(listenAudioPath);
            inputStream.skip(44L);
        }
        return inputStream;
    }

    /**
     * Lookup order: the id held by MyApplication, which is copied into prefs; then the device_id
     * pref; then, only when MANAGE_EXTERNAL_STORAGE is granted, the id file from StoragePaths,
     * also copied into prefs. Failing all of these, a new random id is made, and generateRandomId
     * stores it in prefs. This method reads the id file but does not write it.
     */
    public static String resolveDeviceId(Context ctx) {
        String deviceId = MyApplication.getAppDeviceId();
        if (StringUtil.isEmpty(deviceId)) {
            deviceId = (String) PrefsHelper.get(ctx, "device_id", "");
            if (StringUtil.isEmpty(deviceId)) {
                if (hasStoragePermission(ctx, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    if (FileUtil.isExistingFile(StoragePaths.getRandomDeviceIdFile())) {
                        deviceId = FileUtil.readFile(StoragePaths.getRandomDeviceIdFile());
                        PrefsHelper.put(ctx, "device_id", deviceId);
                    } else {
                        deviceId = generateRandomId(ctx);
                    }
                } else {
                    deviceId = generateRandomId(ctx);
                }
            }
        } else {
            PrefsHelper.put(ctx, "device_id", deviceId);
        }
        return deviceId;
    }

    /**
     * Draws 32 chars from ALPHABET with java.util.Random and saves the result under device_id
     * before returning; ctx is used only for that save.
     */
    private static String generateRandomId(Context ctx) {
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            stringBuilder.append(ALPHABET[random.nextInt(ALPHABET.length)]);
        }
        PrefsHelper.put(ctx, "device_id", stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * 62 symbols: A-Z, a-z and 0-9.
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
            .toCharArray();

    public static int getVersionMarker() {
        return 1117;
    }

    /**
     * Thresholds are compared with imgSize in whatever unit the caller uses, and each upper bound
     * is exclusive, so 1000 gives 80 and 9999 gives 85.
     */
    public static int getCompressQuality(String imgPath, int imgSize) {
        // 根据文件大小动态调整压缩质量
        if (imgSize < 1000) {
            return 70; // 非常小的文件，降低质量
        } else if (imgSize < 5000) {
            return 80; // 中等大小的文件，适当降低质量
        } else if (imgSize < 10000) {
            return 85; // 较大的文件，保持较高质量
        } else {
            return 90; // 超大文件，尽量保持高质量
        }
    }

    /**
     * The value rises by 10 per band below 15000, and sizes of 15000 or more give 15: 999 gives
     * 10, 12000 gives 40 and 20000 gives 15.
     */
    public static int getLevelBySize(String path, int size) {
        if (size < 1000) {
            return 10;
        } else if (size < 5000) {
            return 20;
        } else if (size < 10000) {
            return 30;
        } else if (size < 15000) {
            return 40;
        } else {
            return 15;
        }
    }

    /**
     * Rules are "|"-separated "chars,price" pairs and only the first pair is read, so the default
     * rule gives a price label of 40 per 100 characters. A first pair without a comma throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String formatPerCharPrice(String priceRules){
        if(StringUtil.isEmpty(priceRules)){
            priceRules = "100,40|200,80|300,120|400,160|500,200|600,240";
        }
        String[] split = priceRules.split("\\|");
        String first = split[0];//100,40
        String[] str = first.split(",");
        String perCharPrice="每"+str[0]+"字"+str[1]+"元";
        return perCharPrice;
    }

    /**
     * Charges the first pair's price for each started block of characters, rounding the block
     * count up. Example with the default 100,40 and charLength "250": 250 / 100 = 2, the remainder
     * 50 adds one block, so 3 × 40 = 120. Later pairs are not read. charLength must be an integer
     * string, and a block size of 0 throws ArithmeticException.
     */
    public static int calcChargeAmount(String priceRules,String charLength){
        if(StringUtil.isEmpty(priceRules)){
            priceRules = "100,40|200,80|300,120|400,160|500,200|600,240";
        }
        String[] split = priceRules.split("\\|");
        String first = split[0];//100,40
        String[] str = first.split(",");
        int eachCount = Integer.parseInt(str[1]);
        int eachTextLen = Integer.parseInt(str[0]);
        int textLen = Integer.parseInt(charLength);
        int amount = eachCount * (textLen / eachTextLen + ((textLen % eachTextLen) > 0 ? 1 : 0));
        return amount;
    }

    /**
     * Joins the asset's lines without separators, in the platform charset. A missing asset or read
     * error is printed, and whatever was read so far is returned, possibly "".
     */
    public static String readAssetText(Context mContext,String fileName){
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = mContext.getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Input is "|"-separated "id,weight" pairs read as percents. The pairs are bubble-sorted by
     * ascending weight, each weight is replaced by the running total, and a draw from 0 to 99
     * returns the first id whose total is at least the draw. Example: "a,30|b,70" keeps its order
     * and the totals become 30 and 100, so draws 0 to 30 pick a (31 values) and 31 to 99 pick b.
     */
    public static String pickWeightedItem(String productIds) {
        String[] productArray = productIds.split("\\|");
        int randomNum = 0;
        //概率从小到大排序
        for (int i = 0; i < productArray.length - 1; i++) {
            for (int j = 1; j < productArray.length - i; j++) {
                Double a1 = Double.valueOf(Double.parseDouble(productArray[j - 1].split(",")[1]));
                Double a2 = Double.valueOf(Double.parseDouble(productArray[j].split(",")[1]));
                if (a1.compareTo(a2) > 0) {
                    String temp = productArray[j - 1];
                    productArray[j - 1] = productArray[j];
                    productArray[j] = temp;
                }
            }
        }
        int probSum = 0;//概率计数器
        for (int i = 1; i < productArray.length; i++) {
            // Weights must be whole numbers here even though the sort accepted decimals, because
            // parseInt is used. The previous element already holds the running total, so each sum
            // extends it.
            int pro1 = Integer.parseInt(productArray[i - 1].split(",")[1]);
            int pro2 = Integer.parseInt(productArray[i].split(",")[1]);
            probSum = pro2 + pro1;
            productArray[i] = productArray[i].split(",")[0] + "," + probSum;
        }
        Random random = new Random();
        // When the last total is below 100, larger draws match no element and fall through to the
        // fixed fallback id.
        randomNum = random.nextInt(100);

        for (int i = 0; i < productArray.length; i++) {
            if (randomNum <= Integer.parseInt(productArray[i].split(",")[1])) {
                return productArray[i].split(",")[0];
            }
        }
        return "gh_000000000000";
    }

    /**
     * Returns 1 when bitPerSample is below wavSize. Otherwise it divides (bitPerSample −
     * start×1000 − duration×1000 + end×1000) by (wavSize + end×1000) and truncates the result. A
     * zero duration counts as 1. Example: wavSize 1000, bitPerSample 10000, start 0, end 1,
     * duration 2 gives 9000 / 2000 = 4.5, so 4.
     */
    public static int computeTrimCount(long wavSize, long bitPerSample, float inputStart, float inputEnd, float inputDuration) throws IOException {
        if (inputDuration==0.0f){
            inputDuration = 1f;
        }
        if(bitPerSample<wavSize){
            return 1;
        }else{
            float textGroup = inputEnd*1000;
            int actualGroups = (int) ((bitPerSample - (inputStart*1000) - (inputDuration*1000) + textGroup) / (wavSize + textGroup));
            long trimCount=actualGroups;
            return (int) trimCount;
        }
    }

    /**
     * Creates delay.mp3 in the sign directory once, from FFmpeg's lavfi anullsrc source: 0.1 s of
     * mono 16 kHz silence. An existing file is left as it is.
     */
    public static void ensureDelayMp3(){
        String delayMp3Path = StoragePaths.getSignDir() + "delay.mp3";
        if (!new File(delayMp3Path).exists()){
            FFmpeg.execute(" -f lavfi -t 0.1 -i anullsrc=16000:cl=mono -ac 1 -ar 16000 "+ StoragePaths.getSignDir() +"delay.mp3 -y");
        }
    }

    /**
     * The whole string must be "1", then a digit from 3 to 9, then nine more digits, eleven in
     * all; a leading "+", a country code or spaces make it fail.
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone))
            return false;
        String reg = "[1][3456789]\\d{9}";
        return phone.matches(reg);
    }

    /**
     * Returns true, telling the caller to stop, once the stored CopyExtraction count has reached
     * its limit. With isVipBonusEnabled the limit is getWaterMarkVip, and reaching it also opens
     * ChargeActivity with vip_index 1; otherwise the limit is getWaterMarkSvip and only a toast is
     * shown. The counter is read here, not increased.
     */
    public static boolean checkExtractionQuota(Activity activity, Toaster toast){
        Integer copy_extraction_num = (Integer)PrefsHelper.get(MyApplication.getInstance(), "CopyExtraction", 0);
        if(copy_extraction_num == null){
            copy_extraction_num = 0;
        }
        if (FeatureSwitch.getInstance().isVipBonusEnabled()) {
            if (copy_extraction_num >= RemoteConfig.getInstance().getWaterMarkVip()) {
                toast.toast("当前次数已用尽,请开通超级会员");
                Intent intent = new Intent(activity, ChargeActivity.class);
                intent.putExtra("vip_index", 1);
                activity.startActivity(intent);
                return true;
            }
        }else {
            if (copy_extraction_num >= RemoteConfig.getInstance().getWaterMarkSvip()) {
                toast.toast("当前次数已用尽");
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as checkExtractionQuota, counting RemoveWatermark instead, with its own toast when
     * the second limit is reached.
     */
    public static boolean checkWatermarkQuota(Activity activity, Toaster toast){
        //check当前点击的次数是否已经已经达到上限，达到之后出提示，不能再继续。
        Integer copy_watermark_num = (Integer)PrefsHelper.get(MyApplication.getInstance(), "RemoveWatermark", 0);
        if(copy_watermark_num == null){
            copy_watermark_num = 0;
        }
        if (FeatureSwitch.getInstance().isVipBonusEnabled()) {
            if (copy_watermark_num >= RemoteConfig.getInstance().getWaterMarkVip()) {
                toast.toast("当前次数已用尽,请开通超级会员");
                Intent intent = new Intent(activity, ChargeActivity.class);
                intent.putExtra("vip_index", 1);
                activity.startActivity(intent);
                return true;
            }
        }else {
            if (copy_watermark_num >= RemoteConfig.getInstance().getWaterMarkSvip()) {
                toast.toast("已达到SVIP每日去水印最大次数!");
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the check to StoragePermissionHelper for any permission name given, not only storage
     * ones.
     */
    public static boolean hasStoragePermission(Context context, String permission) {
        if (StoragePermissionHelper.isPermissionGranted(context, permission)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only for a logged-in user whose FeatureSwitch state is allowed or has the VIP
     * bonus. A logged-in user with neither gets a VipDialog, skipped when isRapidRepeat(500)
     * reports a repeat so double taps do not stack dialogs. A logged-out user gets a login prompt
     * whose confirm button calls openLoginPage. Both dialog paths return false at once, without
     * waiting for the user.
     */
    public static boolean ensureLoggedIn(Activity activity) {
        UserInfo instance = UserInfo.getInstance();
        if (instance.isLoggedIn()) {
            if(FeatureSwitch.getState(activity).isAllowed()||FeatureSwitch.getState(activity).isVipBonusEnabled()){
                return true;
            }else{
                if (!AppUtils.isRapidRepeat(500)) {
                    VipDialog vipDialog = new VipDialog(activity);
                    vipDialog.show();
                }
            }
        } else {
            ConfirmDialog2 confirmDialog = new ConfirmDialog2(activity,"温馨提示","您尚未登录，请先登录!","登录","取消");
            confirmDialog.setListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                    openLoginPage(activity);
                }

                @Override
                public void onCancel() {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }
        return false;
    }

    /**
     * The choice depends only on the stored isWeixinInstalled pref, which defaults to false.
     */
    public static void openLoginPage(Activity activity) {
        if ((Boolean) PrefsHelper.get(activity, "isWeixinInstalled", false)) {
            PreLoginActivity.launch(activity);
        } else {
            OtherLoginActivity.start(activity);
        }
    }

    /**
     * Reads UMENG_CHANNEL from the application metadata while the field still holds the sentinel,
     * then keeps it. If the key is missing, getString returns null; null is not the sentinel, so
     * it is cached and returned from then on.
     */
    public static String getChannel(){
        if("umeng".equals(channel)){
            try {
                ApplicationInfo appInfo = MyApplication.getInstance().getPackageManager()
                        .getApplicationInfo(MyApplication.getInstance().getPackageName(),
                                PackageManager.GET_META_DATA);
                channel=appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    /**
     * Checks only for null or zero length; a string of spaces is not blank here.
     */
    public static boolean isBlank(String str){
        return TextUtils.isEmpty(str);
    }

    /**
     * Writes invite.jpg at quality 100 into banana/img on external storage, replacing any earlier
     * file. It then reports 0 to the listener whether or not the write worked, inserts the image
     * into MediaStore and broadcasts a media scan.
     */
    public static void saveInviteImage(Bitmap bitmap,Activity activity,CodeListener codeListener) {
        String fileName = "invite.jpg";
        String path = Environment.getExternalStorageDirectory() + "/banana/";
        String path1= path+"img/";
        File dir = new File(path1);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        File newFile = new File(path1,fileName);
        try {
            fos = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        codeListener.onCode(0);
        try {
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), newFile.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + newFile)));
    }

    /**
     * Opens the Unicorn service screen, with i counting attempts; any call with i above 3 returns
     * at once, which ends the loop through retryUnicornSetup. The UnicornId pref holds the user id
     * last bound to the service, with "1" meaning none. If the logged-in user differs from a bound
     * id, the binding is cleared first. If the bound id matches the logged-in user, the screen
     * opens directly; otherwise a YSFUserInfo is built and set, and on success its id is stored
     * and the screen opens.
     */
    public static void openCustomerService(int i,Context context) {
        if(i>3){
            return;
        }

        String unicornId = (String) PrefsHelper.get(context, "UnicornId", "1");
        UserInfo.getInstance();
        // 已登录但客服绑定的是其他用户时，先注销再重试
        if(!StringUtil.isEmpty(UserInfo.userId)&&!unicornId.equals(UserInfo.userId)&&!"1".equals(unicornId)){
            retryUnicornSetup(i, context);
            return;
        }
        if(!unicornId.equals("1")&&!StringUtil.isEmpty(UserInfo.userId)){
            ConsultSource consultSource=new ConsultSource("来源页面的url","来源页面标题","来源扩展参数");
            Unicorn.openServiceActivity(context, "智能客服",consultSource);
        }else{
            YSFUserInfo userInfo = new YSFUserInfo();
            // Logged-out users get a new random UUID on each call, so each visit is bound to a
            // fresh identity.
            String userId = StringUtil.isEmpty(UserInfo.userId) ? UUID.randomUUID().toString() : UserInfo.userId;
            userInfo.userId = userId;
            userInfo.authToken = "auth-token-from-user-server";

            List<KFBean> kfBeans = new ArrayList<>();
            // The user info's data field carries the app label and the account, or the
            // not-logged-in text, as JSON from JsonUtil.
            kfBeans.add(new KFBean("real_name", context.getString(R.string.app_name) + "_Android"));
            KFBean kfBean1 = new KFBean(0, "account", "账号", StringUtil.isEmpty(UserInfo.userId) ? "未登录" : UserInfo.userId);
            kfBeans.add(kfBean1);
            userInfo.data = JsonUtil.toJson(kfBeans);
            Unicorn.setUserInfo(userInfo, new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    PrefsHelper.put(context, "UnicornId", userInfo.userId);
                    ConsultSource consultSource=new ConsultSource("来源页面的url","来源页面标题","来源扩展参数");
                    Unicorn.openServiceActivity(context, "智能客服",consultSource);
                }

                @Override
                public void onFailed(int code) {
                    // Failures clear the binding and retry with a higher counter instead of
                    // reporting an error.
                    retryUnicornSetup(i, context);
                }

                @Override
                public void onException(Throwable exception) {
                    retryUnicornSetup(i, context);
                }
            });
        }
    }
    /**
     * Clears the bound user by passing null to Unicorn. On success it resets UnicornId to "1" and
     * calls openCustomerService with i + 1, until the i > 3 guard there ends the chain. Failures
     * end the chain silently.
     */
    private static void retryUnicornSetup(int i, Context context){
        Unicorn.setUserInfo(null, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                PrefsHelper.put(context, "UnicornId", "1");
                openCustomerService(i+1,context);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }
    /**
     * getById's result is dereferenced directly, so it must return an object even for an id that
     * is not stored; an ID of 0 on that object is what the code treats as not stored.
     */
    public static RealInfo fillRealInfo(Context context,RealInfo realInfo){
        RealInfo realInfoInfo = RealInfoDao.getInstance(context).getById(realInfo.id);
        // Mutates and returns the passed object. Only these four fields are copied from the stored
        // record found by id; with no record yet, the work's name is its result URL, to download.
        realInfo.shareUrl = realInfoInfo.shareUrl;
        realInfo.title = realInfoInfo.title;
        realInfo.mp3worksName = realInfoInfo.ID == 0 ? realInfo.resulturl : realInfoInfo.mp3worksName;
        realInfo.ID = realInfoInfo.ID;
        return realInfo;
    }
    /**
     * Renders the window's decor view into a bitmap, then crops the rectangle that v takes up on
     * screen. The decor view is measured without limits and laid out at that size before its cache
     * is copied. The crop uses v's screen coordinates as offsets into the decor bitmap, so the two
     * only line up when the decor view starts at the screen's top-left corner. A rectangle
     * reaching outside the bitmap makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap captureViewInActivity(Activity activity,View v) throws Exception {

        View decorView = activity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        decorView.layout(0, 0, decorView.getMeasuredWidth(), decorView.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache());
        decorView.setDrawingCacheEnabled(false);

        if(bitmap != null){
            int width = v.getWidth();
            int height = v.getHeight();
            int[] locations = new int[2];
            //获取控件实际位置，location[0]，location[1]分别代表控件实际x,y位置，左上角为0，0
            v.getLocationOnScreen(locations);
            //生产一个新的位图，从source图的指定位置截取指定大小生成新的位图
            bitmap = Bitmap.createBitmap(bitmap, locations[0], locations[1],width, height);
            v.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    /**
     * Registers the default header and footer factories on SmartRefreshLayout, so it must run
     * before the refresh layouts that should use them are created. Those layouts get a
     * MaterialHeader without the bezier wave and a ClassicsFooter that translates with the
     * content, both colored with backgroud and txt_refresh_color.
     */
    public static void initSmartRefreshDefaults() {
        // Set default header
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // 设置头部背景色
                layout.setPrimaryColorsId(R.color.backgroud, R.color.txt_refresh_color);
                MaterialHeader header = new MaterialHeader(context);
                header.setShowBezierWave(false);
                return header;
            }
        });
        // Set default footer
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // 指定为经典Footer
                layout.setPrimaryColorsId(R.color.backgroud, R.color.txt_refresh_color);
                InternalClassics<ClassicsFooter> classic = new ClassicsFooter(context);
                // 平移
                classic.setSpinnerStyle(SpinnerStyle.Translate);
                // ClassicsFooter implements RefreshFooter, so this cast from the
                // InternalClassics-typed variable succeeds.
                return (RefreshFooter) classic;
            }
        });
    }
}
