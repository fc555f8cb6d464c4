/*
 * Lets the user enter or edit dubbing text, shows its length, and passes the text with the
 * RealInfo it received on to DubActivity. onCreate reads RealInfo from the intent, prefills the
 * input with its text when that is not empty, and wires back, clear and next to onClick. Next
 * refuses empty text with a toast; otherwise it starts DubActivity and finishes. Like DubActivity,
 * it stays registered on RxBus until onDestroy and closes on a "refresh" event whose action is
 * "finish".
 */
package com.my.banana.ui.real;

import com.my.banana.common.util.ToastUtil;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.utils.strings.StringUtil;


public class MakeActivity extends BaseActivity implements View.OnClickListener{


    ImageView backIv;
    TextView titleTv;
    ImageView deleteIv;
    EditText inputEt;
    TextView sizeTv;
    TextView nextTv;

    /**
     * Filled only when next is pressed, from the input's text at that moment.
     */
    String content;
    RealInfo realInfo;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_delete_iv:
                // Clearing the input fires the text watcher, so the size label drops to "0字".
                inputEt.setText("");
                break;
            case R.id.m_next_tv:
                content = inputEt.getText().toString();
                // Empty text keeps the user on this screen; nothing is started or finished.
                if(StringUtil.isEmpty(content)){
                    ToastUtil.show(this, "请上传配音文字!");
                }else{
                    Intent intent = new Intent(this, DubActivity.class);
                    intent.putExtra("content", content);
                    intent.putExtra("realInfo", realInfo);
                    startActivity(intent);
                    // Finishing keeps the flow moving forward: back from DubActivity does not
                    // return here.
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make);
        // Resizes the window when the soft keyboard opens, so the input area and next button are
        // not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RxBus.get().register(this);
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");

        RelativeLayout title = findViewById(R.id.title_layout);
        backIv = findViewById(R.id.m_back_iv);
        titleTv = findViewById(R.id.m_title_tv);
        deleteIv = findViewById(R.id.m_delete_iv);
        inputEt = findViewById(R.id.m_input_et);
        sizeTv = findViewById(R.id.m_size_tv);
        nextTv = findViewById(R.id.m_next_tv);
        titleTv.setText("上传配音文字");
        backIv.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        nextTv.setOnClickListener(this);

        // Prefill runs before the watcher is attached below, so this setText does not update the
        // size label.
        if(!StringUtil.isEmpty(realInfo.text))
            inputEt.setText(realInfo.text);
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the whole input's length rather than the changed range; for example, typing
                // a third character after "ab" shows "3字".
                sizeTv.setText(inputEt.getText().length() + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register call in onCreate, so events stop reaching this
        // destroyed activity.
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
