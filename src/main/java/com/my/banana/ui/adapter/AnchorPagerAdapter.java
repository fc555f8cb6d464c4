/*
 * Builds one ViewPager page per Anchor, showing a tag icon, an avatar, and the anchor's name,
 * language and description. instantiateItem inflates the page and sets the icons straight away.
 * The text fields are filled by a per-page Handler that receives the anchor id and re-reads the
 * anchor from AnchorManager. If the anchor's detail has no name yet, AnchorDetailLoader fetches it
 * first and the result is appended to the anchors file. Otherwise the message is sent at once. The
 * optional listener is told after each page's message is sent.
 */
package com.my.banana.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.Gson;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.bl.bizinterface.AnchorDetailLoader;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.utils.strings.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class AnchorPagerAdapter extends PagerAdapter {
    List<Anchor> anchors;
    private AnchorManager anchorManager;
    private Map<Integer,View> views= new HashMap<>();
    private Context context;
    private OnLoadedListener listener;

    public AnchorPagerAdapter(Context context,List<Anchor> anchors,OnLoadedListener listener) {
        this.context = context;
        this.anchors = anchors;
        this.listener = listener;
        this.anchorManager= AnchorManager.instance();
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        return anchors==null?0:anchors.size();
    }

    private static class AnchorViewHolder{
        TextView nameView;
        TextView langView;
        TextView descView;
        ImageView closeIcon;
        ImageView tagIcon;
    }

    @Override
    public boolean isViewFromObject( View view, Object object) {
        // instantiateItem returns the page View itself as its key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem( ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position) {
        final AnchorViewHolder holder = new AnchorViewHolder();

        // Inflated with a null parent because the view is added to the container by hand at the
        // end of this method.
        View convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.anchor_page, null);

        holder.nameView =(TextView)convertView.findViewById(R.id.anchor_name);
        holder.langView =(TextView) convertView.findViewById(R.id.lg);
        holder.descView = (TextView) convertView.findViewById(R.id.desc);
        holder.closeIcon =(ImageView)convertView.findViewById(R.id.close_icon);
        holder.tagIcon =(ImageView)convertView.findViewById(R.id.m_tag_iv);

        final AnchorDetail anchorDetail= anchors.get(position).getDetail();

        // The constant is on the left so a null flag safely falls through to the ordinary tag
        // icon.
        if ("1".equals(anchorDetail.getAnchor().getIssvip())) {
            holder.tagIcon.setImageResource(R.mipmap.icon_anchor_svip);
        } else {
            holder.tagIcon.setImageResource(R.mipmap.icon_anchor_tag);
        }
        // The cast requires the adapter to be constructed with an Activity context.
        AppViewUtil.loadAnchorAvatar((Activity)context,holder.closeIcon, anchors.get(position));

        // The no-argument Handler binds to the looper of the thread running instantiateItem, so
        // text updates posted from the loader callback are applied on that thread.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage( Message msg) {
                super.handleMessage(msg);
                if (msg.what== 1) {
                    String anchorId = msg.obj.toString();

                    // When AnchorManager does not know the id, the page keeps the layout's default
                    // texts.
                    Anchor anchor1=anchorManager.getAnchorById(anchorId);
                    if(anchor1==null){
                        return ;
                    }
                    final AnchorDetail.AnchorBean anchor = anchorManager.getAnchorById(anchorId).getDetail().getAnchor();
                    holder.nameView.setText(anchor.getName());
                    String lang= Anchor.getLanguage(anchor.getLg());
                    // An empty language hides the label rather than leaving a blank slot.
                    if(StringUtil.isEmpty(lang)){
                        holder.langView.setVisibility(View.GONE);
                    }else{
                        holder.langView.setVisibility(View.VISIBLE);
                        holder.langView.setText(lang);
                    }

                    holder.descView.setText(anchor.getCharacter());
                }
            }
        };

        // A null name is taken to mean the detail has not been loaded yet.
        if(anchorDetail.getAnchor().getName()==null){
            AnchorDetailLoader loader = new AnchorDetailLoader(context);
            loader.loadAnchorDetail(new AnchorDetailLoader.AnchorDetailCallback() {
                @Override
                public void onSuccess( AnchorDetail _anchorDetail) {
                    // Appends the loaded detail as one JSON line per call, since the append flag
                    // is true.
                    FileUtil.writeStringToFile(StoragePaths.getAnchorsFile(),new Gson().toJson(_anchorDetail)+"\n",true);
                    Message message = handler.obtainMessage(1);
                    // The id comes from the original detail rather than the loaded one; the
                    // handler resolves it through AnchorManager.
                    message.obj = anchorDetail.getAnchor().getId();
                    message.sendToTarget();
                    if (listener != null) listener.onLoaded();
                }

                @Override
                public void onFailed( String resMessage) {

                }
            }, anchorDetail.getAnchor().getId());
        }else {
            // The already-loaded case sends the same message, so both paths share one rendering
            // routine.
            Message message = handler.obtainMessage(1);
            message.obj = anchorDetail.getAnchor().getId();
            message.sendToTarget();
            if (listener != null) listener.onLoaded();
        }

        views.put(position,convertView);
        container.addView(convertView);
        return convertView;
    }

    public interface OnLoadedListener{
        void onLoaded();
    }
}
