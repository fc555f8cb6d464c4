/*
 * Builds and drives the user-center page. onCreate inflates the layout once, wires click handling
 * and draws account state through updateUserView, and onCreateView only returns that view. Refresh
 * events on the RxBus "refresh" tag become delayed what-codes on messageHandler, which then does
 * the UI work: avatar display, ID text and QR file, full redraw, ad clearing, and showing or
 * hiding a login dialog. loadAvatar downloads the photo in the background and hands the bitmap
 * back through the same handler. The membership display is chosen from VIP and SVIP status strings
 * and end times read from AppPreferences.
 */
package com.my.banana.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.QrCodeUtil;
import com.my.banana.dialog.CashCouponDialog;
import com.my.banana.dialog.LoadingDialog;
import com.my.banana.ui.usercenter.AboutActivity;
import com.my.banana.ui.usercenter.SpreadWebActivity;
import com.my.banana.ui.usercenter.BillsActivity;
import com.my.banana.ui.usercenter.CharacterPackageActivity;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.banana.ui.usercenter.FeedBackActivity;
import com.my.banana.ui.usercenter.InviteToEarnCashActivity;
import com.my.banana.ui.usercenter.SettingsActivity;
import com.my.banana.ui.usercenter.TaskCenterActivity;
import com.my.banana.ui.usercenter.UserInfoActivity;
import com.my.utils.strings.StringUtil;
import com.my.widget.RoundImageView;

import java.io.File;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
    View rootView;
    RoundImageView avatarImage;
    TextView nameText;
    TextView userIdText;
    /**
     * Status strings from AppPreferences; updateUserView compares them with "1", "-1" and "0", and
     * treats both empty as no membership.
     */
    String vipStatus;
    String svipStatus;
    ImageView statusImage;
    LinearLayout loggedInLayout;
    /**
     * Set true by what-code 4 and false when code 5 or 6 dismisses a showing dialog.
     */
    private boolean loggingIn;
    ImageView vipTitleIcon;
    private TextView vipTitleText;
    private TextView benefitsButton;
    private TextView remainingText;
    private RelativeLayout unloginLayout;
    private ViewGroup adContainer;
    private RelativeLayout bannerLayout;
    LinearLayout feedbackLayout;

    /**
     * Created lazily by code 4 and set to null once dismissed, so the next login builds a fresh
     * dialog.
     */
    LoadingDialog loadingDialog;

    private ProgressDialog progressDialog;

    /**
     * Id the QR file was last written for; it starts null, so the first call that has an id always
     * writes the file.
     */
    private String qrUserId;

    /**
     * couponCount is loaded in updateUserView and clamped at zero, so a stored -3 becomes 0.
     */
    int couponCount = 0;
    int ticketCount = 0;

    /**
     * A no-argument Handler runs on the looper of the thread that creates it. Codes: 0 sets the
     * avatar bitmap, 1 refreshes the ID and QR, 2 ensures directories and redraws, 3 clears ads, 4
     * shows the login dialog, 5 hides it and redraws, 6 only hides it.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // The bitmap comes from loadAvatar, which posts whatever downloadBitmap
                    // returned.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    avatarImage.setImageBitmap(bitmap);
                    break;
                }

                case 1:
                    refreshUserInfoText();
                    break;

                case 2:
                    AppUtils.ensureDirectories();
                    updateUserView();
                    break;

                case 3:
                    adContainer.removeAllViews();
                    break;

                case 4:
                    loggingIn = true;
                    // Repeated code-4 messages reuse the same dialog while the field is non-null
                    // instead of building another one.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(getActivity(), "登录中...");
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                    loadingDialog.showIfNotShowing();
                    break;

                case 5:
                    // The flag and the field are reset only when the dialog is actually showing; a
                    // dialog that exists but is hidden is kept for reuse.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loggingIn = false;
                        loadingDialog = null;
                    }
                    // The redraw runs even when no dialog was up, so login_complete without an
                    // earlier logining still refreshes the page.
                    updateUserView();
                    break;
                // Same dismissal as code 5 but with no redraw; hide_login uses it.
                case 6:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loggingIn = false;
                        loadingDialog = null;
                    }

                    break;
            }
        }
    };

    /**
     * Shows the formatted id and writes a QR code of "ID:" plus the id to banana_face in external
     * storage. Nothing happens when the id is null or empty, or when getActivity is null. Example:
     * id 123 gives QR text ID:123, and a later call with 123 skips regeneration while the file
     * exists.
     */
    private void refreshUserInfoText() {
        if (UserInfo.getInstance().userId != null && UserInfo.getInstance().userId.length() > 0 && getActivity() != null) {
           userIdText.setText(String.format(getString(R.string.user_id), UserInfo.getInstance().userId));
           String path = Environment.getExternalStorageDirectory() + "/banana_face";
            File f = new File(path);
            // The QR image is generated when the file is absent or was not made here for the
            // current id.
            if(!f.exists() || !UserInfo.getInstance().userId.equals(qrUserId)){
                Bitmap bm = BitmapFactory.decodeResource(getResources(),R.mipmap.face);
                // The decoded face mipmap goes into the QR builder, and the builder's result
                // replaces bm before it is saved.
                bm = QrCodeUtil.createQrCode(getActivity(),bm,"ID:"+UserInfo.getInstance().userId,4, Color.parseColor("#000000"),3,3);
                AppUtils.saveBitmapAsJpeg(bm,path);
                // qrUserId is recorded only after the save, so an exception while building or
                // saving leaves it unchanged and the next call tries again.
                qrUserId = UserInfo.getInstance().userId;
            }
        }
    }

    /**
     * Dispatches by view id; the Intent built up front is used only by some branches. The avatar
     * and the login button share a branch: logged-in users open their profile, and others open the
     * login page unless AppUtils.isRapidRepeat(800) reports a rapid repeat tap.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.usericon:
            case R.id.login_btn:
                if (UserInfo.getInstance().isLoggedIn()) {
                    intent.setClass(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                } else {
                    if (!AppUtils.isRapidRepeat(800)) {
                        AppUtils.openLoginPage(getActivity());
                    }
                }
                break;
            case R.id.m_kefu_ll:
                SpreadWebActivity.start(getActivity(), null, "http://www.helpcenter.example/app/android/help/index.html");
                break;
            case R.id.order_history:
                intent.setClass(getActivity(), BillsActivity.class);
                startActivity(intent);
                break;
            case R.id.m_feedback_ll:
                intent.setClass(getActivity(), FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.m_about_ll:
                intent.setClass(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.m_set_ll:
                intent.setClass(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.m_vip_iv:
            // The VIP icon and the member-centre text both open ChargeActivity with an "index"
            // extra of 0.
            case R.id.member_centre_tv:
                intent.setClass(getActivity(), ChargeActivity.class);
                intent.putExtra("index",0);
                startActivity(intent);
                break;
            case R.id.m_earn_coin_ll:
                intent.setClass(getActivity(), TaskCenterActivity.class);
                startActivity(intent);
                break;

            case R.id.buy_character_pack_tv: {//查看权益
                // requireActivity throws if the fragment is detached, while the other branches
                // pass getActivity.
                intent.setClass(requireActivity(), CharacterPackageActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.voucher_tv:
                new CashCouponDialog(getActivity()).show();
                break;
            case R.id.copy_id_tv:
                // Copies the whole displayed text, which refreshUserInfoText built from the
                // user_id format resource, not just UserInfo's bare id.
                AppViewUtil.copyToClipboard(userIdText.getText().toString());
                break;
            case R.id.make_money_promoting_tv:
                startActivity(new Intent(requireActivity(), InviteToEarnCashActivity.class));
                break;
        }
    }

    /**
     * Registers on RxBus first, then builds the whole view hierarchy here instead of in
     * onCreateView, so getActivity must be non-null at creation. vipStatus and svipStatus are
     * seeded before the first updateUserView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);

        // The viewpager is passed as the parent with attach set to false, so the layout's root
        // parameters resolve without the view being added there.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_user_center4, (ViewGroup) getActivity().findViewById(R.id.viewpager), false);
        userIdText = rootView.findViewById(R.id.user_id);
        avatarImage = rootView.findViewById(R.id.usericon);
        avatarImage.setOnClickListener(this);
        rootView.findViewById(R.id.login_btn).setOnClickListener(this);
        unloginLayout = rootView.findViewById(R.id.unlogin_layout);
        loggedInLayout = rootView.findViewById(R.id.logined_layout);
        nameText = rootView.findViewById(R.id.username);
        statusImage = rootView.findViewById(R.id.status_iv);
        vipTitleIcon = rootView.findViewById(R.id.vip_title_iv);
        vipTitleText = rootView.findViewById(R.id.vip_title_tv);
        benefitsButton = rootView.findViewById(R.id.buy_character_pack_tv);
        remainingText = rootView.findViewById(R.id.remaining_characters_tv);
        feedbackLayout = rootView.findViewById(R.id.m_feedback_ll);

        rootView.findViewById(R.id.order_history).setOnClickListener(this);
        rootView.findViewById(R.id.m_earn_coin_ll).setOnClickListener(this);
        rootView.findViewById(R.id.m_set_ll).setOnClickListener(this);
        rootView.findViewById(R.id.m_about_ll).setOnClickListener(this);
        rootView.findViewById(R.id.m_contact_ll).setOnClickListener(this);
        rootView.findViewById(R.id.m_vip_iv).setOnClickListener(this);
        rootView.findViewById(R.id.copy_id_tv).setOnClickListener(this);
        rootView.findViewById(R.id.member_centre_tv).setOnClickListener(this);
        rootView.findViewById(R.id.voucher_tv).setOnClickListener(this);
        rootView.findViewById(R.id.make_money_promoting_tv).setOnClickListener(this);
        rootView.findViewById(R.id.m_kefu_ll).setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        // Hidden for members in updateUserView and emptied by code 3.
        adContainer = rootView.findViewById(R.id.container);
        // bannerLayout is never assigned from the layout
        if (!RemoteConfig.getInstance().isOpenRecommender() && bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
        }
        vipStatus = AppPreferences.getInstance().getVipStatus();
        svipStatus = AppPreferences.getInstance().getSVipStatus();

        updateUserView();
    }

    /**
     * Returns the rootView built in onCreate instead of inflating a new one here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    /**
     * Unregistering stops refresh events from reaching this instance; any showing dialogs are then
     * closed and their fields cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Pending codes 0 to 5 are dropped so delayed work does not run while paused; code 6 is left
     * queued. Because RxBus stays registered until onDestroy, events arriving while paused still
     * queue new messages.
     */
    @Override
    public void onPause() {
        super.onPause();
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(3);
        messageHandler.removeMessages(4);
        messageHandler.removeMessages(5);
    }

    /**
     * Maps each known action to a delayed handler code and ignores unknown actions; a null action
     * throws in equals. logining uses 200 ms, so its dialog appears before completions that are
     * queued at 1000 ms.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("refresh")
            }
    )
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        if (action.equals("userinfo")) {
            // Both messages have the same delay and 5 is sent first, so the dialog is closed and
            // the page redrawn, then code 2 ensures directories and redraws again.
            messageHandler.sendEmptyMessageDelayed(5, 1000);
            messageHandler.sendEmptyMessageDelayed(2, 1000);
        } else if (action.equals("coin")) {
            messageHandler.sendEmptyMessageDelayed(1, 1000);
        } else if (action.equals("ad")) {
            messageHandler.sendEmptyMessageDelayed(3, 1000);
        } else if (action.equals("logining")) {
            messageHandler.sendEmptyMessageDelayed(4, 200);
        } else if (action.equals("login_complete")) {
            messageHandler.sendEmptyMessageDelayed(5, 1000);
        } else if (action.equals("hide_login")) {
            messageHandler.sendEmptyMessageDelayed(6, 1000);
        }
    }


    /**
     * Redraws whenever the page becomes visible, but only once onCreate has set rootView, since
     * the hint can arrive before creation.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && rootView != null) {
            updateUserView();
        }
    }

    /**
     * Each call starts a new AsyncTask that downloads UserInfo's photo on a worker thread.
     * doInBackground returns null, and the result travels only through the code-0 message.
     */
    public void loadAvatar() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Bitmap bitmap = AppUtils.downloadBitmap(UserInfo.getInstance().photo);
                // The bitmap is sent to the handler because views must be touched on the handler's
                // thread, not on this worker.
                Message message = new Message();
                message.what = 0;
                message.obj = bitmap;
                messageHandler.sendMessage(message);
                return null;
            }
        }.execute();
    }

    /**
     * Redraws the page from UserInfo and AppPreferences. Logged in, the membership branch is
     * chosen in this order: SVIP "1", VIP "-1", VIP "1", then either status "0". So an SVIP of "1"
     * wins over any VIP status, and any other value leaves the branch-specific views unchanged.
     */
    public void updateUserView() {
        // Hidden at the start of every call; only the SVIP "1" and VIP "1" branches show it again.
        vipTitleIcon.setVisibility(View.GONE);

        if (UserInfo.getInstance().isLoggedIn()) {
            unloginLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);

            // A new CryptographicUtils gets UserInfo's device id when present, otherwise one
            // resolved from the activity; the object is not kept after this method.
            CryptographicUtils utils = new CryptographicUtils();
            if (StringUtil.isEmpty(UserInfo.getInstance().deviceId)) {
                utils.setDeviceId(AppUtils.resolveDeviceId(requireActivity()));
            } else {
                utils.setDeviceId(UserInfo.getInstance().deviceId);
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog = null;
            }
            nameText.setText(UserInfo.getInstance().getContactInfo());
            refreshUserInfoText();
            String photoUrl = UserInfo.getInstance().photo;
            // Skips empty urls and the literal text "null", so loadAvatar runs only for a value
            // that looks like a url.
            if (photoUrl != null && photoUrl.length() > 0 && !photoUrl.isEmpty() && !photoUrl.equals("null")) {
                loadAvatar();
            }
            String vipEndTime = AppPreferences.getInstance().getVipEndTime();
            vipStatus = AppPreferences.getInstance().getVipStatus();
            svipStatus = AppPreferences.getInstance().getSVipStatus();
            if (StringUtil.isEmpty(vipStatus) && StringUtil.isEmpty(svipStatus)) {//没有vip
                remainingText.setText("你还不是VIP会员哦~");
                statusImage.setBackgroundResource(R.mipmap.bg_status);
                benefitsButton.setText("查看会员权益");
                benefitsButton.setClickable(false);
            } else {
                // ticketCount is not loaded here, so only couponCount takes a new value before the
                // clamps.
                couponCount = AppPreferences.getInstance().getRemainingTextCount();
                if (couponCount < 0) {
                    couponCount = 0;
                }
                if (ticketCount < 0) {
                    ticketCount = 0;
                }
                if ("1".equals(svipStatus)) {
                    statusImage.setBackgroundResource(R.mipmap.bg_status_svip);
                    vipTitleText.setText("超级会员");
                    vipTitleIcon.setVisibility(View.VISIBLE);
                    vipTitleIcon.setBackgroundResource(R.mipmap.ic_title_svip);
                    benefitsButton.setText("查看会员权益");
                    benefitsButton.setClickable(false);
                    String svipEndTime = AppPreferences.getInstance().getSVipEndTime();
                    if (StringUtil.isEmpty(svipEndTime)) {
                        remainingText.setText("-");
                    } else {
                        // The first four characters are parsed as the year and the first ten are
                        // shown, so an end time shorter than ten characters or without a numeric
                        // year throws. An end year 31 or more past the current year counts as
                        // lifetime; a gap of 2 shows the ten-character prefix.
                        int expireYear = Integer.parseInt(svipEndTime.substring(0, 4));
                        // The current time is turned into seconds and formatted with the "yyyy"
                        // pattern to get the year.
                        int currentYear = Integer.parseInt(AppUtils.formatTimestamp("" + System.currentTimeMillis() / 1000, "yyyy"));
                        if (expireYear - currentYear > 30) {//如果30年后才到期，说明是终身会员
                            remainingText.setText("超级会员：终身会员");
                        } else {
                            remainingText.setText("超级会员：" + svipEndTime.substring(0, 10));
                        }
                    }
                    adContainer.setVisibility(View.GONE);
                } else if ("-1".equals(vipStatus)) {
                    // The second setText below replaces this text, so remainingText ends as the
                    // prompt to enjoy more member benefits.
                    remainingText.setText("你还不是VIP会员哦~");
                    statusImage.setBackgroundResource(R.mipmap.bg_status);
                    vipTitleText.setText("开通会员");
                    remainingText.setVisibility(View.VISIBLE);
                    remainingText.setText("享受更多会员权益");

                    benefitsButton.setText("查看会员权益");
                    benefitsButton.setClickable(false);
                } else if ("1".equals(vipStatus)) {
                    adContainer.setVisibility(View.GONE);
                    statusImage.setBackgroundResource(R.mipmap.bg_status_vip);
                    vipTitleText.setText("普通会员");
                    vipTitleIcon.setVisibility(View.VISIBLE);
                    vipTitleIcon.setBackgroundResource(R.mipmap.ic_title_vip);
                    benefitsButton.setText("查看会员权益");
                    benefitsButton.setClickable(false);
                    if (StringUtil.isEmpty(vipEndTime)) {
                        remainingText.setText("-");
                    } else {
                        int expireYear = Integer.parseInt(vipEndTime.substring(0, 4));
                        int currentYear = Integer.parseInt(AppUtils.formatTimestamp("" + System.currentTimeMillis() / 1000, "yyyy"));
                        if (expireYear - currentYear > 30) {//如果30年后才到期，说明是终身会员
                            remainingText.setText("普通会员：终身会员");
                        } else {
                            remainingText.setText("普通会员：" + vipEndTime.substring(0, 10));
                        }
                    }
                    adContainer.setVisibility(View.GONE);
                } else if ("0".equals(vipStatus) || "0".equals(svipStatus)) {
                    remainingText.setText("会员已过期，请及时续费");
                    statusImage.setBackgroundResource(R.mipmap.bg_status);

                    benefitsButton.setText("查看会员权益");
                    benefitsButton.setClickable(false);
                }


            }


        } else {
            // refreshUserInfoText runs here too, but it changes the id text and QR only when
            // UserInfo still holds an id.
            nameText.setText(getString(R.string.login_hint));
            unloginLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
            statusImage.setBackgroundResource(R.mipmap.bg_status);
            refreshUserInfoText();
            avatarImage.setImageResource(R.drawable.avatar_default);
            vipTitleText.setText("开通会员");
            benefitsButton.setText("查看会员权益");
            benefitsButton.setClickable(false);
            remainingText.setText("享受会员权益");

        }
    }
}
