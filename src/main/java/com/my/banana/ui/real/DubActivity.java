/*
 * Shows a fixed illustration of the dubbing steps and forwards the text and RealInfo it was
 * started with to RealNeedsAcitivity when the make button is pressed. onCreate reads both extras,
 * loads the picture through GlideImageLoader2, and wires the back and make buttons to onClick. The
 * activity stays registered on RxBus from onCreate to onDestroy, so a "refresh" event whose action
 * is "finish" can close it from another screen.
 */
package com.my.banana.ui.real;

import com.mingyang.jni.curl.utils.Misc;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.GlideImageLoader2;

public class DubActivity extends BaseActivity implements View.OnClickListener{


    ImageView backIv;
    TextView titleTv;
    ImageView picIv;
    Button makeBtn;

    /**
     * Both come from the starting intent and are passed on unchanged; MakeActivity puts the
     * entered text into content.
     */
    String content;
    RealInfo realInfo;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.m_make_btn:
                Intent intent = new Intent(this, RealNeedsAcitivity.class);
                intent.putExtra("content", content);
                intent.putExtra("realInfo", realInfo);
                startActivity(intent);
                // Finishing here takes this step off the back stack, so pressing back on the next
                // screen skips it.
                finish();
                break;
            case R.id.m_back_iv:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub);
        RxBus.get().register(this);
        content = getIntent().getStringExtra("content");
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
        backIv = findViewById(R.id.m_back_iv);
        titleTv = findViewById(R.id.m_title_tv);
        picIv = findViewById(R.id.m_pic_iv);
        makeBtn = findViewById(R.id.m_make_btn);

        //图片加载器
        GlideImageLoader2 imageLoader = GlideImageLoader2.with(this);
        imageLoader.initOptions();
        imageLoader.load(Misc.serverUrl("https://media.example/realVoice/resource/realVoice.png"));
        imageLoader.into(picIv);


        titleTv.setText("配音流程");
        makeBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register call in onCreate, so the bus stops delivering
        // events to this destroyed activity.
        RxBus.get().unregister(this);
    }

    @Subscribe(
            tags = { @Tag("refresh")},
            thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event){
        if(event.action.equals("finish")){
            finish();
        }
    }
}
