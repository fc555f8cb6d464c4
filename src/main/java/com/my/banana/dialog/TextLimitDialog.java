/*
 * Prompt shown for a text over the configured length limit. It offers to open the charge screen or
 * to run the caller's action for a listening preview. setText must be called before the first
 * show, because onCreate compares the text's length with the remote limit. setListener must be
 * called before the try button is tapped.
 */
package com.my.banana.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.login.callback.Action;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.ui.usercenter.ChargeActivity;

public class TextLimitDialog extends Dialog implements View.OnClickListener {

    Context                context;
    ImageView              closeImage;
    TextView               payText;
    TextView               tryText;
    String                 text;
    Action                 listener;

    public TextLimitDialog(Context context) {
        super(context, R.style.DialogStyle);

        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.m_pay_tv:
                Intent intent = new Intent(context, ChargeActivity.class);
                intent.putExtra("index", 0);
                // vip_index 1 is passed along with index 0 for ChargeActivity to read.
                intent.putExtra("vip_index", 1);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.m_try_tv:
                // The caller's action runs before dismiss, so it starts while the dialog is still
                // showing.
                listener.run();
                dismiss();
                break;
            case R.id.m_close_iv:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_text_limit);
        // The width is the screen width minus 80 dp. At 3x density on a 1080 px screen, that is
        // 1080 minus 240, giving 840 px.
        getWindow().setLayout(ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(80.0F), WindowManager.LayoutParams.WRAP_CONTENT);

        closeImage = findViewById(R.id.m_close_iv);
        tryText = findViewById(R.id.m_try_tv);
        payText = findViewById(R.id.m_pay_tv);

        LinearLayout layout = findViewById(R.id.m_root_ll);
        int count = RemoteConfig.getInstance().getSvipTextLimit();
        // A text longer than the limit gets a label naming the preview length. For example, with a
        // limit of 500 and an 800-character text, the button offers to listen to 500 characters. A
        // text within the limit gets a plain listen label.
        if(text.length() > count){
            tryText.setText("试听" + count +"字");
        }else{
            tryText.setText("去试听");
        }

        closeImage.setOnClickListener(this);
        payText.setOnClickListener(this);
        tryText.setOnClickListener(this);
    }

    public void setText(String text){
        this.text = text;
    }

    public void setListener(Action listener){
        this.listener = listener;
    }
}
