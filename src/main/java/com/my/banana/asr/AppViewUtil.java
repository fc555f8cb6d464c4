/*
 * Static helpers for Android screens: sizing a GridView to its content, attaching a drawable to
 * one side of a TextView, writing and reading plain-text clipboard data, choosing avatar and
 * speaking-style icons, and filling a list with fixed sample comments. The methods share no state.
 * The clipboard helpers reach the system service through MyApplication.getInstance(), so they take
 * no Context. The three drawable helpers resolve through AppCompatResources, set explicit bounds,
 * and return false without touching the view when the target or the drawable is missing.
 */
package com.my.banana.asr;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.hjq.toast.ToastUtils;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.bizinterface.model.CommentBean;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.common.util.GlideImageLoader2;
import com.my.utils.strings.StringUtil;

import java.util.List;

public class AppViewUtil {

    /**
     * Sets the grid's height to the sum of the measured heights of items 0, 2, 4 and so on, so one
     * item is counted per pair. With five items, items 0, 2 and 4 are measured and three heights
     * are added. The total matches the content only when each row holds two items as tall as the
     * first of the pair.
     */
    public static void fixGridViewHeight(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        // get gridadapter if its null, then return
        if (listAdapter == null) return;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i+=2) {
            View listItem = listAdapter.getView(i, null, gridView);
            // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so each item reports its
            // natural height with no width limit.
            listItem.measure(0, 0); // measure child view of GridView
            totalHeight +=  listItem.getMeasuredHeight(); // add childView height to totalHeight
        }
        // The grid must already have LayoutParams, which means it is attached to a parent. Setting
        // them back triggers a new layout with the fixed height.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * Appends five fixed CommentBean entries in this order, each with a name, a tag line, the
     * comment text and a local mipmap avatar. Nothing is cleared first, so two calls on one list
     * give ten entries. The first comment's text begins with the app name, read from resources at
     * call time.
     */
    public static void fillComments(List<CommentBean> beanList){
        CommentBean bean = new CommentBean();
        bean.name="晴川Mo.ka";
        bean.hint = "公司文员";
        bean.comment = MyApplication.getInstance().getString(R.string.app_name)+ "这个软件用了一段时间，我觉得非常好用，尤其是成为会员后，配音主播很多，选择性多，主播各有特色。";
        bean.head = R.mipmap.ic_comment_1;
        beanList.add(bean);

        CommentBean bean2 = new CommentBean();
        bean2.name = "云间小筑";
        bean2.hint = "短视频编辑者";
        bean2.comment = "转换出来的人声真的很逼真,工作中经常用到，处理会议录音很高效，推荐";
        bean2.head = R.mipmap.ic_comment_2;
        beanList.add(bean2);

        CommentBean bean3 = new CommentBean();
        bean3.name = "sunnyday88";
        bean3.hint = "保密";
        bean3.comment = "支持的语音风格有很多种，还有一些辅助功能，挺好的";
        bean3.head = R.mipmap.ic_comment_3;
        beanList.add(bean3);

        CommentBean bean4 = new CommentBean();
        bean4.name = "橘子汽水不加冰";
        bean4.hint = "路人甲";
        bean4.comment = "识别很准确，文字转换很方便，可以在不同的情况下使用，而且还有各种工具都很实用";
        bean4.head = R.mipmap.ic_comment_4;
        beanList.add(bean4);

        CommentBean bean5 = new CommentBean();
        bean5.name = "远山、 晚霞";
        bean5.hint = "公司文员";
        bean5.comment = "用了很久了，配出来的声音和真人声音很接近。，蛮不错的。";
        bean5.head = R.mipmap.ic_comment_5;
        beanList.add(bean5);
    }

    /**
     * Puts the drawable on the right at its intrinsic size and clears the left, top and bottom
     * drawables. Bounds must be set first because setCompoundDrawables draws with the drawable's
     * current bounds. Returns false when target is null or the resource gives no drawable.
     */
    public static boolean setRightDrawable(Context context,TextView target,int resId) {
        if (target == null) {
            return false;
        }

        Drawable drawable = AppCompatResources.getDrawable(context,resId);
        if (drawable == null) {
            return false;
        }

        drawable.setBounds(
                0,
                0,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight()
        );

        target.setCompoundDrawables(null, null, drawable, null);

        return true;
    }

    /**
     * Replaces the primary clip with an unlabeled plain-text clip, then always shows the
     * copy-success toast.
     */
    public static void copyToClipboard(String text){
        ClipboardManager cm = (ClipboardManager) MyApplication.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null, text);
        cm.setPrimaryClip(mClipData);
        ToastUtils.show("复制成功");
    }

    /**
     * Works like setRightDrawable but places the drawable on the left at a caller-chosen pixel
     * size, where -1 on an axis keeps the intrinsic size. For example, width 48 and height -1 give
     * bounds 0, 0, 48 and the intrinsic height. The other three sides are cleared.
     */
    public static boolean setLeftDrawable(Context context, TextView target, int resIcon, int visualWidth, int visualHeight) {
        if (target == null) {
            return false;
        }

        Drawable drawable = AppCompatResources.getDrawable(context, resIcon);
        if (drawable == null) {
            return false;
        }

        drawable.setBounds(
                0,
                0,
                visualWidth == -1 ? drawable.getIntrinsicWidth() : visualWidth,
                visualHeight == -1 ? drawable.getIntrinsicHeight() : visualHeight
        );

        target.setCompoundDrawables(drawable, null, null, null);
        return true;
    }

    /**
     * A null anchor gets the default avatar. An empty icon URL gets the anchor's local icon, or
     * the default when that is -1. Otherwise Glide loads the URL, using the local icon or the
     * default as both placeholder and error image.
     */
    public static void loadAnchorAvatar(Context context, ImageView imageView,Anchor anchor){
        if(anchor == null){
            imageView.setImageResource(R.drawable.avatar_default);
        }else {
            int iconRes = anchor.getIcon();
            // For a non-null anchor, getDetail() and its nested getAnchor() must also be non-null,
            // because the URL is read through both without checks.
            if(TextUtils.isEmpty(anchor.getDetail().getAnchor().getIcon())){
                if(-1!=iconRes){
                    imageView.setImageResource(iconRes);
                }else {
                    imageView.setImageResource(R.drawable.avatar_default);
                }
            }else {
                if(-1==iconRes){
                    iconRes = R.drawable.avatar_default;
                }
                GlideImageLoader2 holder = GlideImageLoader2.with(context);
                holder.withPlaceholderAndError(iconRes,iconRes);
                holder.load(anchor.getDetail().getAnchor().getIcon());
                holder.into(imageView);
            }



        }
    }

    /**
     * Sets the icon that matches the sample's style string. The switch uses equals, so matching is
     * exact and case-sensitive: "Chat", an unknown style, or an empty or null style all keep
     * ic_emotion_default. The bean itself must be non-null.
     */
    public static void setEmotionIcon(ImageView iv, AnchorDetail.SampleBean bean) {
        int res = R.mipmap.ic_emotion_default;

        if(!TextUtils.isEmpty(bean.getStyle())){
            String style = bean.getStyle();
            switch (style){
                case "chat":
                    res = R.mipmap.ic_emotion_chat;
                    break;
                case "newscast":
                    res = R.mipmap.ic_emotion_newscast;
                    break;
                case "cheerful":
                    res = R.mipmap.ic_emotion_cheerful;
                    break;
                case "sad":
                    res = R.mipmap.ic_emotion_sad;
                    break;
                case "angry":
                    res = R.mipmap.ic_emotion_angry;
                    break;
                case "fearful":
                    res = R.mipmap.ic_emotion_fearful;
                    break;
                case "disgruntled":
                    res = R.mipmap.ic_emotion_disgruntled;
                    break;
                case "serious":
                    res = R.mipmap.ic_emotion_serious;
                    break;
                case "affectionate":
                    res = R.mipmap.ic_emotion_affectionate;
                    break;
                case "gentle":
                    res = R.mipmap.ic_emotion_gentle;
                    break;
                case "depressed":
                    res = R.mipmap.ic_emotion_depressed;
                    break;
                case "embarrassed":
                    res = R.mipmap.ic_emotion_embarrassed;
                    break;
                case "surprise":
                    res = R.mipmap.ic_emotion_surprise;
                    break;
                case "customerservice":
                    res = R.mipmap.ic_emotion_customerservice;
                    break;
                case "assistant":
                    res = R.mipmap.ic_emotion_assistant;
                    break;
                case "lyrical":
                    res = R.mipmap.ic_emotion_lyrical;
                    break;
                case "calm":
                    res = R.mipmap.ic_emotion_calm;
                    break;
                case "Sports_commentary_excited":
                    res = R.mipmap.ic_emotion_excited;
                    break;
                case "advertisement-upbeat":
                    res = R.mipmap.ic_emotion_ad;
                    break;
                case "Sports_commentary":
                    res = R.mipmap.ic_emotion_news;
                    break;
                case "Narration-relaxed":
                    res = R.mipmap.ic_emotion_relax;
                    break;
                case "hate":
                    res = R.mipmap.ic_emotion_hate;
                    break;
                case "fear":
                    res = R.mipmap.ic_emotion_fear;
                    break;
                case "documentary-narration":
                    res = R.mipmap.ic_emotion_tell;
                    break;
                case "happy":
                    res = R.mipmap.ic_emotion_happy;
                    break;
            }
        }
        iv.setImageResource(res);
    }

    /**
     * Top-side counterpart of setLeftDrawable, with the same null checks and the same -1 fallback
     * to intrinsic width or height. The left, right and bottom drawables are cleared.
     */
    public static boolean setTopDrawable(Context context, TextView target, int resId, int visualWidth, int visualHeight) {
        if (target == null) {
            return false;
        }

        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        if (drawable == null) {
            return false;
        }

        drawable.setBounds(
                0,
                0,
                visualWidth == -1 ? drawable.getIntrinsicWidth() : visualWidth,
                visualHeight == -1 ? drawable.getIntrinsicHeight() : visualHeight
        );

        target.setCompoundDrawables(null, drawable, null, null);
        return true;
    }

    /**
     * Returns the text of the first clip item, or "" when there is no service, no clip, no items,
     * or the item has no text, such as a URI-only item. It never returns null and reads only item
     * 0. On Android 10 and later the system hides the clip from apps without focus, so this then
     * returns "".
     */
    public static String getClipboardText(){
        ClipboardManager cmb = (ClipboardManager)MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb == null || cmb.getPrimaryClip() == null
                || !cmb.hasPrimaryClip() || cmb.getPrimaryClip().getItemCount() <= 0) {
            return "";
        }

        // 剪切板数据
        CharSequence clipText = cmb.getPrimaryClip().getItemAt(0).getText();
        String msg = clipText == null ? "" : clipText.toString();
        if(StringUtil.isEmpty(msg))
            return "";
        return msg;
    }

}
