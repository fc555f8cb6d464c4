/*
 * Shows a drop-down popup with three playback-mode rows: single (code 0), sequential (code 1) and
 * loop (code 2). Tapping a row passes its code to the CodeListener and closes the popup. The
 * constructor only builds the views, and setMode must be called to highlight the current mode. The
 * listener must be set before any row is tapped, because onClick calls it without a null check.
 */
package com.my.banana.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.banana.R;
import com.my.banana.login.callback.CodeListener;

public class PlayModePopup extends PopupWindow implements View.OnClickListener{
    /**
     * The row container, label and icon for each mode are kept so that setMode can restyle all
     * three together.
     */
    LinearLayout singleLayout,sequLayout,loopLayout;
    TextView singleTv,sequTv,loopTv;
    ImageView singleIv,sequIv,loopIv;
    private Context context;
    CodeListener listener;

    public PlayModePopup(Context context,int mode) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_play_mode,null);
        singleLayout = view.findViewById(R.id.m_single_ll);
        sequLayout = view.findViewById(R.id.m_sequ_ll);
        loopLayout = view.findViewById(R.id.m_loop_ll);
        singleTv = view.findViewById(R.id.m_single_tv);
        sequTv = view.findViewById(R.id.m_sequ_tv);
        loopTv = view.findViewById(R.id.m_loop_tv);
        singleIv = view.findViewById(R.id.m_single_iv);
        sequIv = view.findViewById(R.id.m_sequ_iv);
        loopIv = view.findViewById(R.id.m_loop_iv);
        // This mode argument only decides whether the sequential row exists; passing 1 removes
        // that row, and the row's highlight is left to setMode.
        if(mode==1){
            sequLayout.setVisibility(View.GONE);
        }

        singleLayout.setOnClickListener(this);
        sequLayout.setOnClickListener(this);
        loopLayout.setOnClickListener(this);

        setContentView(view);
        // 设置宽度
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置可获取焦点
        this.setFocusable(true);
        // The transparent drawable lets only the inflated layout's own backgrounds show around the
        // rows.
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,R.color.transparent)));
    }

    // 0:单曲 1:顺序 2:循环
    private void updateMode(int mode){
        // The selected row gets the "2" variant of its background, a theme-coloured label and the
        // red icon, while the others get the "1" variant, a white label and the plain icon. For
        // example, mode 2 gives single bg_mode_top1 and loop bg_mode_bottom2. The middle row uses
        // solid colours instead of drawables.
        singleLayout.setBackgroundResource(mode==0?R.drawable.bg_mode_top2:R.drawable.bg_mode_top1);
        sequLayout.setBackgroundColor(Color.parseColor(mode==1?"#F6F6F6":"#e6606060"));
        loopLayout.setBackgroundResource(mode==2?R.drawable.bg_mode_bottom2:R.drawable.bg_mode_bottom1);

        singleTv.setTextColor(ContextCompat.getColor(context,mode==0?R.color.theme_color:R.color.white));
        sequTv.setTextColor(ContextCompat.getColor(context,mode==1?R.color.theme_color:R.color.white));
        loopTv.setTextColor(ContextCompat.getColor(context,mode==2?R.color.theme_color:R.color.white));

        singleIv.setImageResource(mode==0?R.mipmap.icon_red_single:R.mipmap.icon_single);
        sequIv.setImageResource(mode==1?R.mipmap.icon_red_sequ:R.mipmap.icon_sequ);
        loopIv.setImageResource(mode==2?R.mipmap.icon_red_loop:R.mipmap.icon_loop);
    }

    @Override
    public void onClick(View view) {
        // Each row reports its code and closes the popup; clicks from any other view id are
        // ignored.
        switch (view.getId()){
            case R.id.m_single_ll:
                listener.onCode(0);
                dismiss();
                break;
            case R.id.m_sequ_ll:
                listener.onCode(1);
                dismiss();
                break;
            case R.id.m_loop_ll:
                listener.onCode(2);
                dismiss();
                break;
        }
    }

    public void setListener(CodeListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode){
        updateMode(mode);
    }
}
