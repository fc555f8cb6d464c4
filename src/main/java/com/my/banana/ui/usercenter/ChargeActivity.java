/*
 * Runs a membership purchase screen. It takes charge plans from a cached list or from a loader,
 * falls back to a stored file when loading fails, sorts the plans by product type and shows them
 * in a single ChargeFragment inside a pager. The handler orders the steps: message 1000 classifies
 * the plans and builds the pager, then message 2000 runs 600 ms later and looks for a coupon on
 * disk or over the network, posting it on the RxBus "refresh" tag. The first exit through back or
 * the back icon may open a NewcomerCouponDialog instead of closing, and its pay action runs
 * purchase with coupon-reduced prices.
 */
package com.my.banana.ui.usercenter;

import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.PrefsHelper;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.ChargeInfoLoader;
import com.my.banana.bl.bizinterface.CouponLoader;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.bl.bizinterface.model.CouponInfos;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.FeatureSwitch;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.pay.payinfo.VipPayHelper;
import com.my.banana.pay.payinfo.WxPayManager;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.DeviceIdHelper;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.NewcomerCouponDialog;
import com.my.banana.ui.fragment.ChargeFragment;
import com.my.utils.strings.StringUtil;
import com.my.widget.NoSlideViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


public class ChargeActivity extends BaseActivity implements View.OnClickListener{
    NoSlideViewPager viewPager;
    ImageView backButton;
    TextView titleView;
    /**
     * Passed on to ChargeFragment as its starting selection; comes from the "vip_index" extra,
     * default 0.
     */
    int vipIndex;
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Page the pager opens on, from the "index" extra.
     */
    int initialIndex;
    private List<ChargeInfo> chargeInfos = new ArrayList<>();
    private List<ChargeInfo> monthlyList = new ArrayList<>();
    private List<ChargeInfo> yearList = new ArrayList<>();
    private List<ChargeInfo> lifetimeList = new ArrayList<>();
    ChargeInfo svipInfo = new ChargeInfo();
    /**
     * Set by "coupon_index" events; 0 picks the lifetime offer and pay codes "1"/"2" in the dialog
     * and purchase, and any other value picks the yearly super offer and codes "2"/"3".
     */
    int productMode;
    /**
     * Gates exiting: once true, handleExit finishes at once instead of trying the coupon dialog.
     */
    boolean couponShown = false;
    /**
     * Starts from the stored user flag and is replaced by the "isNewcomerCoupon" extra in
     * initView.
     */
    boolean newcomerCoupon = UserInfo.getInstance().getNewcomerCoupon();


    CouponInfos coupon;
    private CouponInfos secondCoupon;
    private NewcomerCouponDialog chargeDialog;
    // 1000: charge data is ready, 2000: check the locally stored coupon
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    classifyChargeInfos();
                    setupViewPager();
                    // Coupon lookup is queued only from here, so it always follows plan
                    // classification and pager setup.
                    handler.sendEmptyMessageDelayed(2000, 600);
                    break;
                case 2000:
                    loadLocalCoupon();
                    break;
            }
        }
    };

    @Subscribe(tags = {
            @Tag("refresh")},
            thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        // Receives every event posted on the "refresh" tag, on the main thread; tags not listed
        // here, such as "coupon_get", are ignored.
        switch (event.tag){
            case "pay_vip_success":
                // A finished payment means the exit coupon offer should not be shown again.
                couponShown = true;
                break;
            case "coupon_index":
                productMode = event.index;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge2);
        RxBus.get().register(this);
        initView();
    }

    void initView() {
        applyImmersionBar( findViewById(R.id.title_layout));
        titleView =  findViewById(R.id.m_title_tv);
        titleView.setText("会员中心");
        initialIndex = getIntent().getIntExtra("index",0);
        vipIndex = getIntent().getIntExtra("vip_index",0);
        newcomerCoupon = getIntent().getBooleanExtra("isNewcomerCoupon", newcomerCoupon);
        backButton = (ImageView)findViewById(R.id.m_back_iv);
        viewPager = ( NoSlideViewPager) findViewById(R.id.viewpager);
        backButton.setOnClickListener(this);

        if (StringUtil.isEmpty(DeviceIdHelper.deviceId)) {
            DeviceIdHelper.deviceId = AppUtils.getChannel();
        }
        // A non-empty cached list skips the network and goes straight to classification; a null or
        // empty one triggers loadChargeInfos, which posts 1000 itself.
        chargeInfos = FeatureSwitch.getInstance(this).getCachedChargeInfos();
        if (chargeInfos == null || chargeInfos.size() == 0) {
            loadChargeInfos();
        } else {
            handler.sendEmptyMessage(1000);
        }
        PayInfoManage.getInstance(ChargeActivity.this).checkPay("",null);
    }

    private void handleExit() {
        // Exiting takes two steps: the first call marks the offer as seen and may open the dialog,
        // and the second call closes the screen.
        if(couponShown){
            finish();
        }else {
            couponShown = true;
            // Paused features or a logged-out user skip the offer and close right away.
            if(FeatureSwitch.getInstance(this).isPaused() || !UserInfo.getInstance().isLoggedIn()){
                finish();
            }else {
                prepareCouponDialog();
            }
        }
    }

    private void prepareCouponDialog() {

        if (coupon == null) {
            finish();
            return;
        }
        // Saving this flag makes requestCoupons return early on later visits, so the network
        // coupon fetch happens at most until the dialog has once been prepared.
        PrefsHelper.put(ChargeActivity.this, "ShowCoupou", true);
        showChargeDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing pending 1000/2000 messages and nulling the handler stops late loader callbacks
        // from posting, since loadChargeInfos checks for null before sending.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        RxBus.get().unregister(this);
    }

    private void onCloseClick(BaseDialog dialog, View v) {
        chargeDialog.dismiss();
    }

    private void onSubmitClick(BaseDialog dialog, View v) {
        chargeDialog.dismiss();
    }

    private void classifyChargeInfos() {
        // Clearing first keeps repeated classification from duplicating entries.
        monthlyList.clear();
        yearList.clear();
        lifetimeList.clear();
        // A null list, for example from an unreadable fallback file, shows a network error toast
        // and leaves all lists empty.
        if(chargeInfos == null){
            ToastUtil.show(this,"数据获取失败，请检查网络!");
            return;
        }
        // Product type "1".."4" chooses the bucket; for "4" only the last matching entry is kept,
        // and other types are dropped.
        for (int i = 0; i < chargeInfos.size(); i++) {
            if (chargeInfos.get(i).getProductType().equals("1")) {
                monthlyList.add(chargeInfos.get(i));
            } else if (chargeInfos.get(i).getProductType().equals("2")) {
                yearList.add(chargeInfos.get(i));
            } else if (chargeInfos.get(i).getProductType().equals("3")) {
                lifetimeList.add(chargeInfos.get(i));
            } else if (chargeInfos.get(i).getProductType().equals("4")) {
                svipInfo = chargeInfos.get(i);
            }
        }
    }

    private void requestCoupons() {
        // A true flag means the dialog was already prepared once, so no fetch is made and exit
        // will finish directly.
        boolean showCoupou = (boolean) PrefsHelper.get(ChargeActivity.this, "ShowCoupou", false);
        if (showCoupou) {
            couponShown = true;
            return;
        }

        CouponLoader couponLoader = new CouponLoader(this);
        couponLoader.fetchCoupons(new LoginListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                CouponInfos couponInfos = gson.fromJson(result, CouponInfos.class);
                // Only the first coupon in the response is used; an empty or missing list leaves
                // coupon unchanged.
                List<CouponInfos> couponDialogList = couponInfos.coupo;
                if (couponDialogList != null && couponDialogList.size() > 0) {
                    coupon = couponInfos.coupo.get(0);
                }
                // The event is posted even when coupon is still null, so listeners must handle a
                // missing coupon.
                RefreshEvent refreshEvent = new RefreshEvent("coupon_get");
                refreshEvent.setCoupon(coupon);
                refreshEvent.index = 1;
                RxBus.get().post("refresh", refreshEvent);
            }
            @Override
            public void onFailed(String failReason) {
            }
        });
    }


    private void purchase(int type) {
        // Users who are not logged in are sent to the login page, and no price is worked out.
        if (!UserInfo.getInstance().isLoggedIn()) {
            AppUtils.openLoginPage(this);
        } else {
            // Mode 0 takes the product id before the notice opens; the other branch reads it from
            // the dialog again when payment starts.
            if (productMode == 0) {
                String oldPrice = chargeDialog.getChargeInfo().promotionPrice;
                String productId = chargeDialog.getChargeInfo().getProductId();
                String newPrice = chargeDialog.getChargeInfo().getPromotionPrice();
                // Coupons apply only at a promotion price of 90 or more. In this branch a lower
                // price shows no payment notice at all. Example: price "128", coupon 20 and second
                // coupon 10 give newPrice "108.0" and then currentPrice "98.0".
                if(Float.parseFloat(chargeDialog.getChargeInfo().getPromotionPrice()) >= 90){
                    if (coupon != null) {
                        newPrice = "" + (Float.parseFloat(newPrice) - Float.parseFloat(coupon.price));
                    }
                    String currentPrice;
                    if (secondCoupon != null) {
                        currentPrice = "" + (Float.parseFloat(newPrice) - Float.parseFloat(secondCoupon.price));
                    } else {
                        currentPrice = newPrice;
                    }
                    AppUtils.showPaymentNotice(ChargeActivity.this, type, new CodeListener() {
                        @Override
                        public void onCode(int code) {
                            // Code 1 confirms the notice; pay type 1 goes through WxPayManager and
                            // any other type through VipPayHelper, with the undiscounted price
                            // passed as the old price.
                            if (code == 1) {
                                RxBus.get().post("refresh", new RefreshEvent("refresh_vip_index"));
                                if (type == 1) {
                                    WxPayManager.getInstance(ChargeActivity.this).payWithType(productId, "1", Double.parseDouble(currentPrice), Double.parseDouble(oldPrice), 1,ChargeActivity.this);
                                } else {
                                    VipPayHelper.getInstance(ChargeActivity.this).startVipPayment(productId, "2", Double.parseDouble(currentPrice), Double.parseDouble(oldPrice), 1,ChargeActivity.this);
                                }
                            }
                        }
                    });
                }
            } else {
                String oldPrice = chargeDialog.getChargeInfo().promotionPrice;
                String newPrice = chargeDialog.getChargeInfo().getPromotionPrice();
                // Unlike mode 0, a price under 90 still opens the notice, at the full price.
                if(Float.parseFloat(chargeDialog.getChargeInfo().getPromotionPrice()) >= 90){
                    if (coupon != null) {
                        newPrice = "" + (Float.parseFloat(newPrice) - Float.parseFloat(coupon.price));
                    }
                    if (secondCoupon != null) {
                        newPrice = "" + (Float.parseFloat(newPrice) - Float.parseFloat(secondCoupon.price));
                    }
                }
                // Copied into a local so the listener below can capture it.
                String finalNewPrice = newPrice;
                AppUtils.showPaymentNotice(ChargeActivity.this, type, new CodeListener() {
                    @Override
                    public void onCode(int code) {
                        if (code == 1) {
                            RxBus.get().post("refresh", new RefreshEvent("refresh_svip_index"));
                            if (type == 1) {
                                WxPayManager.getInstance(ChargeActivity.this).payWithType(chargeDialog.getChargeInfo().getProductId(), "2", Double.parseDouble(finalNewPrice), Double.parseDouble(oldPrice), 1, ChargeActivity.this);
                            } else {
                                VipPayHelper.getInstance(ChargeActivity.this).startVipPayment(chargeDialog.getChargeInfo().getProductId(), "3", Double.parseDouble(finalNewPrice), Double.parseDouble(oldPrice), 1, ChargeActivity.this);
                            }
                        }
                    }
                });
            }

        }
    }


    private void loadLocalCoupon() {
        // Without the storage permission nothing happens, and coupon keeps whatever value it had.
        if(AppUtils.hasStoragePermission(ChargeActivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            File couponFile = new File(StoragePaths.getCouponFile());
            // No stored file means a fresh fetch, and couponShown is reset so a later exit can
            // still offer the dialog.
            if (!couponFile.exists()) {
                couponShown = false;
                requestCoupons();
            } else {
                String json = AppUtils.readFileText(StoragePaths.getCouponFile(), "banana_coupon");
                Gson gson = new Gson();
                coupon = gson.fromJson(json, CouponInfos.class);
                // A file that reads or parses to null is deleted before refetching.
                if (coupon == null) {
                    couponShown = false;
                    couponFile.delete();
                    requestCoupons();
                } else {
                    // An empty end time becomes 0, which always counts as expired and so forces a
                    // refetch.
                    if(StringUtil.isEmpty(coupon.end_time)){
                        coupon.end_time = "0";
                    }
                    // end_time is read as epoch seconds. Example: end_time 1000 against a current
                    // time of 1200 s gives -200, so the file is deleted and a fetch starts.
                    long difference = Long.parseLong(coupon.end_time) - System.currentTimeMillis() / 1000;
                    if (difference < 0) {
                        couponShown = false;
                        couponFile.delete();
                        requestCoupons();
                    } else {
                        // A valid stored coupon counts as already offered, so exit finishes
                        // without the dialog, and the coupon is published to listeners.
                        couponShown = true;
                        RefreshEvent refreshEvent = new RefreshEvent("coupon_get");
                        refreshEvent.setCoupon(coupon);
                        RxBus.get().post("refresh", refreshEvent);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    private void loadChargeInfos() {
        ChargeInfoLoader chargeInfoLoader = new ChargeInfoLoader(this);
        chargeInfoLoader.fetchChargeInfo(new ChargeInfoLoader.ChargeInfoCallback() {
            @Override
            public void onLoaded(List<ChargeInfo> dataList) {
                chargeInfos = dataList;
                if (handler != null) {
                    handler.sendEmptyMessage(1000);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                // On failure the plan list comes from the charge file instead; either path ends in
                // the same 1000 message.
                String json = AppUtils.readFileText(StoragePaths.getChargeFile(), "charge_key^");
                Gson gson = new Gson();
                chargeInfos = gson.fromJson(json, new TypeToken<List<ChargeInfo>>(){}.getType());
                if (handler != null) {
                    handler.sendEmptyMessage(1000);
                }
            }
        });
    }


    private void setupViewPager() {
        // Each call appends one fragment; only the yearly, lifetime and super-VIP data go to it.
        fragments.add(ChargeFragment.newInstance(yearList,lifetimeList,svipInfo,vipIndex));
        ChargePagerAdapter adapter = new ChargePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(initialIndex);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void showChargeDialog() {


        ChargeInfo info = null;
        // Mode 0 looks in yearList for an id containing ".viplife"; any other mode looks in
        // lifetimeList for ".svipyear". The first match wins.
        if (productMode == 0 && yearList != null && !yearList.isEmpty())  {
            for (ChargeInfo chargeInfo : yearList) {
                if (chargeInfo.productId.contains(".viplife")){
                    info = chargeInfo;
                    break;
                }
            }
        } else  if (lifetimeList != null && !lifetimeList.isEmpty()) {
            for (ChargeInfo chargeInfo : lifetimeList) {
                if (chargeInfo.productId.contains(".svipyear")){
                    info = chargeInfo;
                    break;
                }
            }

        }
        // Under 90 the method returns without showing the dialog or finishing, so the screen stays
        // open.
        if (Float.parseFloat(info.promotionPrice) < 90){
            return;
        }
        // The dialog is built and wired once, and the newcomer flag is cleared at that point;
        // later calls reuse it and only refresh its data.
        if(chargeDialog == null){
            UserInfo.getInstance().setNewcomerCoupon(false);
            chargeDialog = new NewcomerCouponDialog(this);
            chargeDialog.setListener(new CodeListener() {
                @Override
                public void onCode(int code) {
                    int index = chargeDialog.getPayType();
                    purchase(index);
                }
            });
            chargeDialog.setText(R.id.title, productMode == 0? "终身会员限时优惠" : "超级会员包年限时优惠");
            // Closing the dialog always resumes the player, whichever button closed it.
            chargeDialog.setOnDismissListener(d->{
                AliyunPlayerManager.getInstance().resume();
            });
            chargeDialog.setOnClickListener(R.id.close, (dialog, view) -> {
                onCloseClick(dialog,view);
            });
            chargeDialog.setOnClickListener(R.id.submit, (dialog, view) -> {
                onSubmitClick(dialog,view);
            });
        }
        // The local file read runs synchronously and can fill coupon before the check below;
        // requestCoupons, if reached, answers too late for this call.
        if (coupon == null) {
            loadLocalCoupon();
        }
            chargeDialog.setCouponInfos(coupon);
            chargeDialog.setCoupon(secondCoupon);
            chargeDialog.setChargeInfo(info);
            // The dialog shows only with a coupon marked available; otherwise the exit goes ahead
            // by finishing.
            if (coupon != null && coupon.getAvailable()) {
                chargeDialog.bind(this);
                chargeDialog.show();
                PrefsHelper.put(MyApplication.getInstance(), "new_coupons_show", true);
            } else {
                finish();
            }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so analytics sessions match the activity's visible time.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        // The only click listener registered is the back icon, which follows the same exit path as
        // the back key.
        handleExit();
    }

    /**
     * Serves the activity's fragment list, held by reference rather than copied, so fragments
     * appended later show up once the adapter is notified.
     */
    public class ChargePagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;
        private ChargePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
