/*
 * Shows one voice-over order received through the launching Intent, drives a six-step progress
 * strip and per-status panels from its numeric status, and lets the user pay, edit the delivery
 * notes, play the audition or result audio, export and share. onCreate adds anchor price and
 * picture data and locally stored fields to the RealInfo, then initView binds the views and calls
 * bindData, which fills the fixed text and ends in updateStatus. Both audio sources play through
 * the single AliyunPlayerManager instance, and tryPlaying and playing record which seek bar
 * currently follows it. handler7 brings progress polling, the status refresh after an export
 * submit and the exit from edit mode back onto the main thread.
 */
package com.my.banana.ui.real;

import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.DurationFormatter;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.model.AnchorDetails;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.bizinterface.OrderStatusUpdater;
import com.my.banana.bl.db.RealInfoDao;
import com.my.banana.bl.exportshare.ExportShareManager;
import com.my.banana.bl.tts.RealAnchorManager;
import com.my.banana.dialog.TryDialog;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.GlideImageLoader2;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.ui.exportshare.ExportActivity;
import com.my.utils.strings.StringUtil;


public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AliyunPlayerManager.PlayerCallback {

    /**
     * View references filled once by initView; the methods below use them without null checks, so
     * they rely on initView having run inside onCreate.
     */
    RelativeLayout titleLayout;
    ImageView backIcon;
    TextView titleText;
    ImageView waitIcon;
    View waitLine;
    ImageView auditingIcon;
    View auditingLine;
    ImageView auditedIcon;
    View auditedLine;
    ImageView peiyiningIcon;
    View peiyiningLine;
    ImageView peiyinedIcon;
    View peiyinedLine;
    ImageView overIcon;
    TextView waitText;
    TextView auditingText;
    TextView auditedText;
    TextView peiyiningText;
    TextView peiyinedText;
    TextView overText;
    TextView peiyinNameText;
    TextView nameText;
    ImageView headIcon;
    TextView statusText;
    TextView peiyinTimeText;
    LinearLayout priceInfoLayout;
    TextView totalPriceText;
    TextView videoPriceText;
    TextView tryPriceText;
    TextView couponPriceText;
    TextView priceText;
    TextView orderIdText;
    LinearLayout discountLayout;
    TextView discountText;
    LinearLayout txtLayout;
    TextView txtText;
    LinearLayout videoLayout;
    ImageView videoImage;
    TextView musicText;
    TextView mobileText;
    TextView changeText;
    EditText speedEdit;
    EditText volumeEdit;
    EditText feelEdit;
    EditText otherEdit;
    EditText needEdit;
    LinearLayout needLayout;
    LinearLayout tryLayout;
    ImageView playTryIcon;
    SeekBar tryBar;
    TextView tryPlayDur;
    TextView tryTotalDur;
    LinearLayout playLayout;
    ImageView playIcon;
    SeekBar playBar;
    TextView playDurText;
    TextView totalDurationText;
    LinearLayout shareLayout;
    TextView exportText;
    TextView shareText;
    LinearLayout payLayout;
    TextView tryText;
    TextView payText;
    TextView tipText;
    View auditingSpace;
    View auditedSpace;

    /**
     * The order on screen, taken from the Intent in onCreate and changed in place: status by
     * updateStatus and submitOrder, note by the edit flow, and fee, paid and giftcard just before
     * paying.
     */
    RealInfo realInfo;

    /**
     * Toggle flags for the collapsible text and video-cover sections; each tap on the matching
     * header flips the flag and the section's visibility together.
     */
    boolean txtShown = false;
    boolean videoShown = false;
    /**
     * Which audio the shared player is serving; starting either one clears the other, and
     * refreshProgress, onPrepared and onCompletion use them to pick which bar and labels to
     * update.
     */
    boolean tryPlaying = false;
    boolean playing = false;
    /**
     * Set in onCreate from whether RealAnchorManager still returns the order's anchor; the pay
     * button refuses to proceed when it is false.
     */
    boolean hasAnchor;

    /**
     * True while the note fields are unlocked, so the next tap on changeText saves and submits
     * instead of unlocking.
     */
    boolean editing = false;
    /**
     * Integer copy of realInfo.status, valid only after updateStatus has parsed it; onClick
     * branches on it for paying and exporting.
     */
    int status;
    /**
     * Price parts computed by showPriceInfo; for a finished audition they are written back into
     * realInfo as strings before RealPayActivity is opened.
     */
    int paidPrice;
    int giftcardAmount;
    int videoPrice;
    int anchorPrice;
    int totalFee;

    // 2: progress refresh, 2000: periodic tick, 3000: status refresh, 4000: leave edit mode
    private Handler handler7 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Handler was created with the activity on the main thread, so every case may
            // touch views directly. Returning false lets the Handler's own empty handleMessage run
            // as well, which adds nothing.
            switch (msg.what) {
                case 2:
                    refreshProgress();
                    break;
                case 2000:
                    scheduleTick();
                    break;
                case 3000:
                    updateStatus();
                    break;
                case 4000:
                    // Reached only after a successful note submit; editing was already cleared in
                    // onClick, so this restores the label and locks the four note fields again.
                    // needEdit is not unlocked by the edit flow, so it is not touched here.
                    changeText.setText("修改");
                    speedEdit.setEnabled(false);
                    volumeEdit.setEnabled(false);
                    feelEdit.setEnabled(false);
                    otherEdit.setEnabled(false);
                    break;
            }

            return false;

        }
    });

    /**
     * Looks up every view, styles the title bar, wires click and seek listeners to this activity
     * and then calls bindData, which reads realInfo, so it must run after onCreate has loaded and
     * enriched the order.
     */
    private void initView() {
        titleLayout = findViewById(R.id.title_layout);
        backIcon = findViewById(R.id.m_back_iv);
        titleText = findViewById(R.id.m_title_tv);

        waitIcon = findViewById(R.id.m_wait_iv);
        waitLine = findViewById(R.id.wait_line);
        auditingIcon = findViewById(R.id.m_auditing_iv);
        auditingLine = findViewById(R.id.auditing_line);
        auditedIcon = findViewById(R.id.m_audited_iv);
        auditedLine = findViewById(R.id.audited_line);
        peiyiningIcon = findViewById(R.id.m_peiyining_iv);
        peiyiningLine = findViewById(R.id.peiyining_line);
        peiyinedIcon = findViewById(R.id.m_peiyined_iv);
        peiyinedLine = findViewById(R.id.peiyined_line);
        overIcon = findViewById(R.id.m_over_iv);

        waitText = findViewById(R.id.m_wait_tv);
        auditingText = findViewById(R.id.m_auditing_tv);
        auditedText = findViewById(R.id.m_audited_tv);
        peiyiningText = findViewById(R.id.m_peiyining_tv);
        peiyinedText = findViewById(R.id.m_peiyined_tv);
        overText = findViewById(R.id.m_over_tv);
        auditingSpace = findViewById(R.id.auditing_space);
        auditedSpace = findViewById(R.id.audited_space);

        peiyinNameText = findViewById(R.id.m_peiyin_name_tv);
        nameText = findViewById(R.id.m_name_tv);
        headIcon = findViewById(R.id.m_head_iv);
        statusText = findViewById(R.id.m_status_tv);
        peiyinTimeText = findViewById(R.id.m_peiyin_time_tv);

        priceInfoLayout = findViewById(R.id.m_price_info_ll);
        totalPriceText = findViewById(R.id.m_total_price_tv);
        videoPriceText = findViewById(R.id.m_video_price_tv);
        tryPriceText = findViewById(R.id.m_try_price_tv);
        couponPriceText = findViewById(R.id.m_coupon_price_tv);
        priceText = findViewById(R.id.m_price_tv);
        // orderIdLayout, txtIcon and showVideoIcon are kept only as locals because nothing later
        // changes them; showVideoLayout is still registered as a click target below.
        LinearLayout orderIdLayout = findViewById(R.id.m_order_id_ll);
        orderIdText = findViewById(R.id.m_order_id_tv);
        discountLayout = findViewById(R.id.m_discount_ll);
        discountText = findViewById(R.id.m_discount_tv);

        txtLayout = findViewById(R.id.m_txt_ll);
        ImageView txtIcon = findViewById(R.id.m_txt_iv);
        txtText = findViewById(R.id.m_txt_tv);
        videoLayout = findViewById(R.id.m_video_ll);
        LinearLayout showVideoLayout = findViewById(R.id.m_show_video_ll);
        ImageView showVideoIcon = findViewById(R.id.m_show_video_iv);
        videoImage = findViewById(R.id.m_video_iv);
        musicText = findViewById(R.id.m_music_tv);
        mobileText = findViewById(R.id.m_mobile_tv);

        changeText = findViewById(R.id.m_change_tv);
        speedEdit = findViewById(R.id.m_speed_et);
        volumeEdit = findViewById(R.id.m_volume_et);
        feelEdit = findViewById(R.id.m_feel_et);
        otherEdit = findViewById(R.id.m_other_et);
        needLayout = findViewById(R.id.m_need_ll);
        needEdit = findViewById(R.id.m_need_et);
        tryLayout = findViewById(R.id.m_try_ll);
        playTryIcon = findViewById(R.id.m_play_try_iv);
        tryBar = findViewById(R.id.m_try_bar);
        tryPlayDur = findViewById(R.id.m_try_play_dur);
        tryTotalDur = findViewById(R.id.m_try_total_dur);
        playLayout = findViewById(R.id.m_play_ll);
        playIcon = findViewById(R.id.m_play_iv);
        playBar = findViewById(R.id.m_play_bar);
        playDurText = findViewById(R.id.m_play_dur);
        totalDurationText = findViewById(R.id.m_total_dur);
        shareLayout = findViewById(R.id.m_share_ll);
        exportText = findViewById(R.id.m_export_tv);
        shareText = findViewById(R.id.m_share_tv);
        payLayout = findViewById(R.id.m_pay_ll);
        tryText = findViewById(R.id.m_try_tv);
        payText = findViewById(R.id.m_pay_tv);

        tipText = findViewById(R.id.m_tip_tv);

        titleLayout.setBackgroundResource(R.color.white);
        backIcon.setImageResource(R.mipmap.icon_arrow_left_black);
        titleText.setTextColor(ContextCompat.getColor(this, R.color.title_txt));
        titleText.setText("订单详情");


        // Every click goes to onClick, which switches on the view id, so a view added here needs a
        // matching case there.
        backIcon.setOnClickListener(this);
        txtLayout.setOnClickListener(this);
        showVideoLayout.setOnClickListener(this);
        tryText.setOnClickListener(this);
        payText.setOnClickListener(this);
        exportText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        playTryIcon.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        changeText.setOnClickListener(this);

        tryBar.setOnSeekBarChangeListener(this);
        playBar.setOnSeekBarChangeListener(this);
        bindData();


    }

    /**
     * Polls the shared player every 200 ms while it is not released, copying its current position
     * into the label and bar of whichever audio is active. The bar's max was set to the duration
     * in onPrepared, so position and progress share one unit: at position 1500 of 3000 the thumb
     * sits halfway. Once the player is released the method stops re-posting itself.
     */
    private void refreshProgress() {
        if (!AliyunPlayerManager.getInstance().isReleased()) {
            if (tryPlaying) {
                tryPlayDur.setText(DurationFormatter.format(AliyunPlayerManager.getInstance().getCurrentPosition()));
                tryBar.setProgress(AliyunPlayerManager.getInstance().getCurrentPosition());
            }
            if (playing) {
                playDurText.setText(DurationFormatter.format(AliyunPlayerManager.getInstance().getCurrentPosition()));
                playBar.setProgress(AliyunPlayerManager.getInstance().getCurrentPosition());
            }
            Message msg = handler7.obtainMessage(2);
            handler7.sendMessageDelayed(msg, 200);
        }
    }

    /**
     * Fills the price panel and stores its parts in fields. The anchor part comes from
     * AppUtils.calcChargeAmount with the anchor's price table and the text length; an attached
     * video adds a fixed 100 and a constant 10 is always added. With an anchor part of 80, a video
     * and giftcard "20": totalFee = 80 + 100 + 10 = 190 and paidPrice = 190 - 20 = 170.
     */
    private void showPriceInfo() {
        priceInfoLayout.setVisibility(View.VISIBLE);
        anchorPrice = AppUtils.calcChargeAmount(realInfo.anchorprice, realInfo.textlength);

        totalPriceText.setText("￥" + anchorPrice);
        if (StringUtil.isEmpty(realInfo.videourl)) {
            videoPriceText.setText("￥0");
            videoPrice = 0;
        } else {
            videoPrice = 100;
            videoPriceText.setText("￥100");
        }
        if (StringUtil.isEmpty(realInfo.giftcard)) {
            giftcardAmount = 0;
            discountText.setText("￥0");
        } else {
            // giftcard must hold an integer string here, because Integer.parseInt throws
            // NumberFormatException otherwise. A zero or negative amount leaves discountText as it
            // was but still enters paidPrice.
            giftcardAmount = Integer.parseInt(realInfo.giftcard);
            if (giftcardAmount > 0) discountText.setText("-￥" + giftcardAmount);
        }

        totalFee = anchorPrice + videoPrice + 10;
        paidPrice = totalFee - giftcardAmount;

        priceText.setText("￥" + paidPrice);
    }


    /**
     * Inverse of setTextOrDefault: the placeholder "暂无" shown for empty values turns back into an
     * empty string so it is not saved into the note; any other text, including spaces, is returned
     * as typed.
     */
    private String getInputText(EditText editText) {
        return editText.getText().toString().equals("暂无") ? "" : editText.getText().toString();
    }


    /**
     * Re-posts message 2000 a second later, which calls this method again, so once onPrepared
     * starts it the tick repeats with no other effect until handler7's queue is cleared.
     */
    private void scheduleTick() {
        handler7.sendEmptyMessageDelayed(2000, 1000);
    }


    /**
     * Derives the numeric status and shows the panels for it. bindData calls it first, and message
     * 3000 calls it again after an export submit succeeds.
     */
    private void updateStatus() {
        // A missing isaudition flag counts as "1", meaning with audition; every later equals call
        // depends on it being non-null.
        if (realInfo.isaudition == null) realInfo.isaudition = "1";
        // Without an audition, status "3" is rewritten to "1" in realInfo itself so the order
        // falls into the case 0/1 branch. realInfo.status must be a non-null integer string or the
        // parse below throws.
        if (realInfo.isaudition.equals("0") && realInfo.status.equals("3"))
            realInfo.status = "1";
        status = Integer.parseInt(realInfo.status);


        // updateAuditionViews reads the status field, so the parse above has to come first.
        updateAuditionViews();
        // Values outside 0 to 6 match no case, leaving the layout's defaults and only the strip
        // colouring from updateAuditionViews.
        switch (status) {
            case 0:
            case 1:
                statusText.setText("待支付");

                // Statuses 0 and 1 do not run showPriceInfo, so totalFee, paidPrice and
                // giftcardAmount stay 0 here.
                payLayout.setVisibility(View.VISIBLE);
                tryText.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                changeText.setVisibility(View.VISIBLE);
                payText.setText("支付");
                break;
            case 2:

                statusText.setText("试音中");

                peiyinTimeText.setVisibility(View.VISIBLE);
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                break;
            case 3:

                statusText.setText("试音完成");
                changeText.setVisibility(View.VISIBLE);
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                auditedText.setTextColor(ContextCompat.getColor(this, R.color.blue));

                // showPriceInfo has to run in status 3 because the pay confirmation for status 3
                // copies totalFee, paidPrice and giftcardAmount into realInfo.
                showPriceInfo();

                tryLayout.setVisibility(View.VISIBLE);
                // The audition length is read from the URL's metadata before any playback and
                // narrowed to int for the formatter; onPrepared later overwrites it with the
                // player's own duration.
                long metadataDuration = AliyunPlayerManager.getInstance().getMetadataDuration(realInfo.auditionurl);
                tryTotalDur.setText(DurationFormatter.format((int) metadataDuration));

                // From status 3 on, the discount row is hidden even though showPriceInfo has
                // filled it.
                discountLayout.setVisibility(View.GONE);
                payLayout.setVisibility(View.VISIBLE);
                tryText.setVisibility(View.VISIBLE);
                break;
            case 4:

                statusText.setText("配音中");

                // Without an audition the audition player row stays hidden in this status and in 5
                // and 6.
                if (realInfo.isaudition.equals("0")) {
                    tryLayout.setVisibility(View.GONE);
                } else {
                    tryLayout.setVisibility(View.VISIBLE);
                    metadataDuration = AliyunPlayerManager.getInstance().getMetadataDuration(realInfo.auditionurl);
                    tryTotalDur.setText(DurationFormatter.format((int) metadataDuration));
                }

                auditingText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                auditedText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                peiyiningText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                discountLayout.setVisibility(View.GONE);
                showPriceInfo();
                break;
            case 5:

                statusText.setText("配音完成");

                playLayout.setVisibility(View.VISIBLE);
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                auditedText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                peiyiningText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                peiyinedText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                if (realInfo.isaudition.equals("0")) {
                    tryLayout.setVisibility(View.GONE);
                } else {
                    tryLayout.setVisibility(View.VISIBLE);
                    metadataDuration = AliyunPlayerManager.getInstance().getMetadataDuration(realInfo.auditionurl);
                    tryTotalDur.setText(DurationFormatter.format((int) metadataDuration));
                }
                // The result's length is read from resulturl metadata so the total shows before
                // the user presses play.
                metadataDuration = AliyunPlayerManager.getInstance().getMetadataDuration(realInfo.resulturl);
                totalDurationText.setText(DurationFormatter.format((int) metadataDuration));

                discountLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);

                showPriceInfo();
                break;
            case 6:

                statusText.setText("已完成");

                showPriceInfo();
                playLayout.setVisibility(View.VISIBLE);
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                auditedText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                peiyiningText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                peiyinedText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                overText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                if (realInfo.isaudition.equals("0")) {
                    tryLayout.setVisibility(View.GONE);
                } else {
                    tryLayout.setVisibility(View.VISIBLE);
                    metadataDuration = AliyunPlayerManager.getInstance().getMetadataDuration(realInfo.auditionurl);
                    tryTotalDur.setText(DurationFormatter.format((int) metadataDuration));
                }
                metadataDuration = AliyunPlayerManager.getInstance().getMetadataDuration(realInfo.resulturl);
                totalDurationText.setText(DurationFormatter.format((int) metadataDuration));
                shareLayout.setVisibility(View.VISIBLE);


                discountLayout.setVisibility(View.GONE);
                // In status 6 the export button gets a new label and a tap opens ExportActivity;
                // in status 5 the same button submits completion instead.
                exportText.setText("导出配音");


                break;
        }
    }

    /**
     * Fills the fixed fields of the order, splits the note into its edit fields and ends with
     * updateStatus. Images load through GlideImageLoader2 in the order with, initOptions, load,
     * into; an empty anchorPic, which onCreate sets when the anchor is gone, shows the default
     * avatar.
     */
    private void bindData() {

        nameText.setText("配音人：" + realInfo.anchorname);
        peiyinNameText.setText(AppUtils.truncateName(realInfo.text));
        if (StringUtil.isEmpty(realInfo.anchorPic)) {
            headIcon.setImageResource(R.drawable.avatar_default);
        } else {
            GlideImageLoader2 load = GlideImageLoader2.with(this);
            load.initOptions();
            load.load(realInfo.anchorPic);
            load.into(headIcon);
        }


        orderIdText.setText(realInfo.originTradeNo);
        txtText.setText(realInfo.text);

        // The video cover row appears only when videourl is present, the same test showPriceInfo
        // uses for the fixed video charge.
        if (StringUtil.isEmpty(realInfo.videourl)) {
            videoLayout.setVisibility(View.GONE);
        } else {
            videoLayout.setVisibility(View.VISIBLE);
            GlideImageLoader2 load = GlideImageLoader2.with(this);
            load.initOptions();
            load.load(realInfo.videourl);
            load.into(videoImage);
        }
        if (StringUtil.isEmpty(realInfo.bgmname)) {
            musicText.setText("暂无");
        } else {
            musicText.setText(realInfo.bgmname);
        }
        mobileText.setText(realInfo.telephone);

        // An empty note becomes the bare four-label template, so the split below yields four
        // segments with empty values, each shown as the placeholder.
        if (StringUtil.isEmpty(realInfo.note)) {
            realInfo.note = "语速：|音量：|感情：|其他：";
        }
        // note format: "语速：x|音量：x|感情：x|其他：x[|需求：x]"
        String[] note = realInfo.note.split("\\|");
        // Each segment drops its three-character label when present and is otherwise used whole; a
        // missing segment becomes "". For "语速：快|音量：", speed shows 快, volume gets "" and shows the
        // placeholder, and feel and other are missing and show it too.
        setTextOrDefault(speedEdit, note.length > 0 ? note[0].startsWith("语速：") ? note[0].substring(3, note[0].length()) : note[0] : "");
        setTextOrDefault(volumeEdit, note.length > 1 ? note[1].startsWith("音量：") ? note[1].substring(3, note[1].length()) : note[1] : "");
        setTextOrDefault(feelEdit, note.length > 2 ? note[2].startsWith("感情：") ? note[2].substring(3, note[2].length()) : note[2] : "");
        setTextOrDefault(otherEdit, note.length > 3 ? note[3].startsWith("其他：") ? note[3].substring(3, note[3].length()) : note[3] : "");

        // A fifth segment exists only in notes saved with the need field. Its presence sets
        // needLayout's visibility, which onClick later checks to decide whether to write that
        // segment back.
        if (note.length > 4) {
            needLayout.setVisibility(View.VISIBLE);
            setTextOrDefault(needEdit, note[4].startsWith("需求：") ? note[4].substring(3, note[4].length()) : note[4]);
        } else {
            needLayout.setVisibility(View.GONE);
        }

        updateStatus();
    }


    /**
     * Sends a status change through OrderStatusUpdater under a progress dialog. The parameter
     * shadows the field, so the export path can send a minimal RealInfo while the screen's own
     * order is updated through OrderDetailsActivity.this. Results are answered by posting to
     * handler7.
     */
    private void submitOrder(RealInfo realInfo, String newStatus) {


        ProgressDialog pd = ProgressDialog.show(this, null, "请求确认中...");
        OrderStatusUpdater updater = new OrderStatusUpdater(this);
        updater.submit(newStatus, realInfo, new LoginListener() {
            @Override
            public void onSuccess(String json1) {

                // newStatus "2" comes only from the status 5 export: the local order is marked "6"
                // and message 3000 re-runs updateStatus. Any other value comes from the note edit
                // and is answered with message 4000.
                if (newStatus.equals("2")) {
                    OrderDetailsActivity.this.realInfo.status = "6";
                    handler7.sendEmptyMessage(3000);
                } else handler7.sendEmptyMessage(4000);

                pd.dismiss();
            }

            @Override
            public void onFailed(String msg) {
                // On failure only the dialog closes; realInfo.note keeps the text built before the
                // call, and the note fields stay unlocked with the confirm label.
                pd.dismiss();
            }
        });
    }


    /**
     * Shows the placeholder "暂无" when StringUtil.isEmpty reports the value empty, so getInputText
     * can strip it back out on save.
     */
    private void setTextOrDefault(EditText editText, String value) {
        if (StringUtil.isEmpty(value)) editText.setText("暂无");
        else editText.setText(value);
    }

    /**
     * Colours the step icons and connecting lines up to the current status, and hides both
     * audition steps with their lines and spacers when isaudition is "0". It reads the status
     * field, so updateStatus must parse it first.
     */
    private void updateAuditionViews() {
        if (realInfo.isaudition.equals("0")) {
            auditingIcon.setVisibility(View.GONE);
            auditingText.setVisibility(View.GONE);
            auditedSpace.setVisibility(View.GONE);
            auditingLine.setVisibility(View.GONE);
            auditedIcon.setVisibility(View.GONE);
            auditingSpace.setVisibility(View.GONE);
            auditedText.setVisibility(View.GONE);
            auditedLine.setVisibility(View.GONE);
        }
        // Each case recolours every earlier step instead of falling through, so any status can be
        // shown directly: status 5 colours waitIcon and waitLine, the audition pair when
        // isaudition is "1", then peiyiningIcon, peiyiningLine and peiyinedIcon.
        switch (status) {
            case 0:
            case 1:
                waitIcon.setImageResource(R.drawable.circle_theme);
                break;
            case 2:
                waitIcon.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                auditingIcon.setImageResource(R.drawable.circle_theme);

                break;
            case 3:
                waitIcon.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                auditingIcon.setImageResource(R.drawable.circle_theme);
                auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                auditedIcon.setImageResource(R.drawable.circle_theme);
                break;
            case 4:
                waitIcon.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                if (realInfo.isaudition.equals("1")) {
                    auditingIcon.setImageResource(R.drawable.circle_theme);
                    auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                    auditedIcon.setImageResource(R.drawable.circle_theme);
                    auditedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                }
                peiyiningIcon.setImageResource(R.drawable.circle_theme);
                break;
            case 5:
                waitIcon.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                if (realInfo.isaudition.equals("1")) {
                    auditingIcon.setImageResource(R.drawable.circle_theme);
                    auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                    auditedIcon.setImageResource(R.drawable.circle_theme);
                    auditedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                }
                peiyiningIcon.setImageResource(R.drawable.circle_theme);
                peiyiningLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                peiyinedIcon.setImageResource(R.drawable.circle_theme);
                break;
            case 6:
                waitIcon.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                if (realInfo.isaudition.equals("1")) {
                    auditingIcon.setImageResource(R.drawable.circle_theme);
                    auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                    auditedIcon.setImageResource(R.drawable.circle_theme);
                    auditedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                }
                peiyiningIcon.setImageResource(R.drawable.circle_theme);
                peiyiningLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                peiyinedIcon.setImageResource(R.drawable.circle_theme);
                peiyinedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                overIcon.setImageResource(R.drawable.circle_theme);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is built up front and captured by the confirm listener, which fills and
        // starts it only after the user confirms payment.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_txt_ll:
                if (txtShown) {
                    txtShown = false;
                    txtText.setVisibility(View.GONE);
                } else {
                    txtShown = true;
                    txtText.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.m_show_video_ll:
                if (videoShown) {
                    videoShown = false;
                    videoImage.setVisibility(View.GONE);
                } else {
                    videoShown = true;
                    videoImage.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.m_try_tv:
                TryDialog tryDialog = new TryDialog(this);
                tryDialog.setInfo(realInfo);
                tryDialog.show();
                break;

            case R.id.m_pay_tv:
                if (hasAnchor) {

                    // Payment is offered only while the anchor still exists; otherwise a toast
                    // asks the user to choose another anchor.
                    ConfirmDialog2 confirmDialog = new ConfirmDialog2(OrderDetailsActivity.this, "温馨提示", "请仔细核对您的配音文本！尤其是地址、电话和产品名称，一经确认不予修改", "确定", "取消");
                    confirmDialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Status 0 or 1 opens RealPayActivity with type "pay" when there is no
                            // audition and "audition" otherwise. Status 3 pays for the full order
                            // after writing the prices from showPriceInfo into realInfo. Other
                            // statuses start nothing, but the activity still finishes.
                            if (status == 1 || status == 0) {
                                intent.setClass(OrderDetailsActivity.this, RealPayActivity.class);
                                if (realInfo.isaudition.equals("0"))
                                    intent.putExtra("type", "pay");
                                else
                                    intent.putExtra("type", "audition");
                                intent.putExtra("realInfo", realInfo);
                                startActivity(intent);
                            } else if (status == 3) {
                                realInfo.fee = totalFee + "";
                                realInfo.paid = paidPrice + "";
                                realInfo.giftcard = giftcardAmount + "";
                                intent.setClass(OrderDetailsActivity.this, RealPayActivity.class);
                                intent.putExtra("type", "pay");
                                intent.putExtra("realInfo", realInfo);
                                startActivity(intent);
                            }
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            confirmDialog.dismiss();
                        }
                    });

                    confirmDialog.show();
                } else
                    ToastUtil.show(this, "主播已离职，请重新选择一个主播");

                break;
            case R.id.m_change_tv:
                // The second tap saves: the note is rebuilt in the same labelled "|" format
                // bindData parses, with the need segment only when needLayout is visible, and sent
                // with status "4". The fields lock again through message 4000 once the call
                // succeeds.
                if (editing) {
                    editing = false;
                    videoImage.setVisibility(View.GONE);
                    if (needLayout.getVisibility() == View.VISIBLE)
                        realInfo.note = "语速：" + getInputText(speedEdit) + "|音量：" + getInputText(volumeEdit) + "|感情：" + getInputText(feelEdit) + "|其他：" + getInputText(otherEdit) + "|需求：" + getInputText(needEdit);
                    else
                        realInfo.note = "语速：" + getInputText(speedEdit) + "|音量：" + getInputText(volumeEdit) + "|感情：" + getInputText(feelEdit) + "|其他：" + getInputText(otherEdit);

                    submitOrder(realInfo, "4");
                } else {
                    // The first tap unlocks the four note fields; needEdit stays locked.
                    editing = true;
                    changeText.setText("确定");

                    speedEdit.setEnabled(true);
                    volumeEdit.setEnabled(true);
                    feelEdit.setEnabled(true);
                    otherEdit.setEnabled(true);
                }

                break;
            case R.id.m_play_try_iv:
                // Stopping the audition releases the player, so refreshProgress stops re-posting
                // on its next run. Starting it clears playing so only the audition bar follows the
                // player.
                if (tryPlaying) {
                    tryPlaying = false;
                    playTryIcon.setImageResource(R.drawable.anchor_pause);
                    AliyunPlayerManager.getInstance().release();
                } else {
                    // With no audition URL there is nothing to play, and the flags and icons stay
                    // as they were.
                    if (StringUtil.isEmpty(realInfo.auditionurl)) {
                        ToastUtil.show(this, "试听获取异常，请联系客服");
                        return;
                    }
                    tryPlaying = true;
                    playing = false;
                    playTryIcon.setImageResource(R.drawable.anchor_play);
                    playIcon.setImageResource(R.drawable.anchor_pause);
                    AliyunPlayerManager.getInstance().play(realInfo.auditionurl.trim(), this);
                }

                break;
            case R.id.m_play_iv:
                // Stopping the result only pauses the player; tapping again calls play with
                // resulturl rather than resuming the paused one.
                if (playing) {
                    playing = false;
                    playIcon.setImageResource(R.drawable.anchor_pause);
                    AliyunPlayerManager.getInstance().pause();
                } else {
                    playing = true;
                    tryPlaying = false;
                    playTryIcon.setImageResource(R.drawable.anchor_pause);
                    playIcon.setImageResource(R.drawable.anchor_play);
                    AliyunPlayerManager.getInstance().play(realInfo.resulturl.trim(), this);
                }
                break;
            case R.id.m_export_tv:
                // In status 5 the server is first asked to finish the order, with only the trade
                // number and status sent. The success path in submitOrder moves the screen to
                // status 6, after which this button opens ExportActivity.
                if (status == 5) {
                    RealInfo info = new RealInfo();
                    info.out_trade_no = realInfo.out_trade_no;
                    info.status = "6";

                    submitOrder(info, "2");
                } else ExportActivity.launchWithRealInfo(this, "real", realInfo);
                break;
            case R.id.m_share_tv:
                // The share payload carries the result's length as a string, read from resulturl
                // metadata at tap time.
                long duration = AliyunPlayerManager.getInstance().getMetadataDuration(realInfo.resulturl);
                realInfo.duration = duration + "";
                ExportShareManager.getInstance(this).shareRealInfo(this, realInfo);

                break;

        }
    }

    @Override
    public boolean onCompletion() {
        AliyunPlayerManager.getInstance().release();
        handler7.removeCallbacksAndMessages(null);
        if (tryPlaying) {
            tryPlayDur.setText("00:00");
            playTryIcon.setImageResource(R.drawable.anchor_pause);
            tryBar.setProgress(0);
            tryPlaying = false;
        }
        if (playing) {
            playDurText.setText("00:00");
            playIcon.setImageResource(R.drawable.anchor_pause);
            playBar.setProgress(0);
            playing = false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
        // The order id shown on screen is read from originTradeNo, so it is copied from
        // out_trade_no here.
        realInfo.originTradeNo = realInfo.out_trade_no;
        AnchorDetails.AnchorsBean anchorsBean = RealAnchorManager.instance().getAnchorById(realInfo.anchorid);
        // A missing anchor gets a fixed fallback price table so showPriceInfo can still compute a
        // price, and an empty picture so bindData shows the default avatar.
        if (anchorsBean == null) {
            hasAnchor = false;
            realInfo.anchorprice = "100,40|200,80|300,120|400,160|500,200|600,240";
            realInfo.anchorPic = "";

        } else {
            hasAnchor = true;
            realInfo.anchorprice = anchorsBean.getAnchor().getPrice();
            realInfo.anchorPic = anchorsBean.getAnchor().getIcon();
        }

        // A non-zero ID marks a locally stored copy, and only then are its ID, share URL, title
        // and mp3worksName copied over. The lookup result is used without a null check.
        RealInfo tmp = RealInfoDao.getInstance(this).getById(realInfo.id);
        if (tmp.ID != 0) {
            realInfo.ID = tmp.ID;
            realInfo.shareUrl = tmp.shareUrl;
            realInfo.title = tmp.title;
            realInfo.mp3worksName = tmp.mp3worksName;
        }
        initView();

    }

    @Override
    public void onPrepared() {
        if (tryPlaying) {
            tryPlayDur.setText("00:00");
            tryTotalDur.setText(DurationFormatter.format(AliyunPlayerManager.getInstance().getDuration().longValue()));
            tryBar.setMax(Math.toIntExact(AliyunPlayerManager.getInstance().getDuration()));
        }
        if (playing) {
            playDurText.setText("00:00");
            totalDurationText.setText(DurationFormatter.format(AliyunPlayerManager.getInstance().getDuration().longValue()));
            playBar.setMax(Math.toIntExact(AliyunPlayerManager.getInstance().getDuration()));
        }

        // Starts the 200 ms progress loop and the 1 s tick. Both keep posting themselves until
        // onCompletion or onDestroy clears handler7.
        Message msg = handler7.obtainMessage(2);
        handler7.sendMessageDelayed(msg, 200);
        handler7.sendEmptyMessageDelayed(2000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Clearing handler7 first keeps refreshProgress from touching views after destruction. The
        // singleton player is then released if still active, since it outlives this activity.
        handler7.removeCallbacksAndMessages(null);
        if (!AliyunPlayerManager.getInstance().isReleased()) {
            AliyunPlayerManager.getInstance().release();
        }
        super.onDestroy();
    }

    /**
     * Dragging only moves the thumb here; the seek happens once, on release, in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Both bars share this listener: the released bar's progress, in the player's position units,
     * is passed to seekAndResume after a pause. With a duration of 3000, dropping the thumb at the
     * middle seeks to 1500. Nothing happens once the player has been released, for example after
     * completion.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!AliyunPlayerManager.getInstance().isReleased()) {

            AliyunPlayerManager.getInstance().pause();

            int progress = seekBar.getProgress();
            AliyunPlayerManager.getInstance().seekAndResume(progress);
        }
    }
}
