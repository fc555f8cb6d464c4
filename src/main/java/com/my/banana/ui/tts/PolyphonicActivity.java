/*
 * Lets the user pick pronunciations for polyphonic Chinese characters in the text passed as the
 * "input" extra. recognizePinyin hands buildSpans to a thread pool, which marks existing bracket
 * annotations and multi-reading characters with red clickable spans; applySpans then shows the
 * result. Clicking a span opens a dialog of tone-numbered readings, and choosing one writes
 * "[char=reading]" into the text and reruns recognition on the new text. spannableText, inputText
 * and markedIndexes are shared between the worker and UI threads. Confirm stores the text under
 * "cache" and posts a refresh event before finishing.
 */
package com.my.banana.ui.tts;

import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.DurationFormatter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.ThreadPool;
import com.my.banana.dialog.PolyphonicDialog;
import com.my.banana.login.callback.CodeListener;

import java.util.HashMap;
import java.util.regex.Matcher;


public class PolyphonicActivity extends BaseActivity {

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_input_tv)
    TextView mInputTv;
    String inputText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polyphonic);
        ButterKnife.bind(this);
        inputText=getIntent().getStringExtra("input");
        initView();
    }

    private void initView() {
        applyImmersionBar(findViewById(R.id.title_layout));
        mTitleTv.setText("纠正发音");
        mInputTv.setText(inputText);
        recognizePinyin();
    }
    /**
     * Maps a text index to true for the start of a matched annotation and false for a marked
     * single character. It is cleared before each rerun that follows a pick.
     */
    HashMap<Integer, Boolean> markedIndexes = new HashMap<>();
    SpannableStringBuilder spannableText;

    // Runs off the UI thread: marks existing annotations and polyphonic characters as clickable spans.
    private void buildSpans(){
        Matcher matcher= DurationFormatter.polyphonicMatcher(inputText);
        spannableText = new SpannableStringBuilder(inputText);
        spannableText.clearSpans();

        while (matcher.find()){
            String anchor= matcher.group();
            int start = matcher.start();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF3661"));
            PolyphonicSpan mp3Span=new PolyphonicSpan(anchor,start,anchor.length());
            markedIndexes.put(start,true);
            spannableText.setSpan(mp3Span, start, start +anchor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(colorSpan, start, start +anchor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (int i = 0; i < inputText.length(); i++) {
            if (PinyinHelper.hasMultiPinyin(inputText.charAt(i))){
                // skip a character right after an already marked position
                if (markedIndexes.get(i-1)!=null&&!Boolean.FALSE.equals(markedIndexes.get(i-1))){
                    continue;
                }
            }else {
                continue;
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF3661"));
            PolyphonicSpan mp3Span=new PolyphonicSpan(String.valueOf(inputText.charAt(i)),i,0);
            markedIndexes.put(i,false);
            spannableText.setSpan(mp3Span, i, i +1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(colorSpan, i, i +1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        // spannableText is complete here. applySpans updates the TextView, so it runs through post
        // rather than on this worker thread.
        post(()->{
            applySpans();
        });
    }
    public class PolyphonicSpan extends ClickableSpan {
        String text;
        int start;
        // length of an existing annotation, 0 for a single character
        int length;

        public PolyphonicSpan(String anchor, int start, int length) {
            this.text = anchor;
            this.start = start;
            this.length = length;
        }

        @Override
        public void onClick(View widget) {

            char cha;
            // Annotation spans hold text like "[行=hang2]", whose character sits at index 1, while
            // single-character spans hold just that character.
            if (text.length()>1){
                cha=text.charAt(1);
            }else {
                cha=text.charAt(0);
            }
            String[] pinyins = PinyinHelper.convertToPinyinArray(cha, PinyinFormat.WITH_TONE_NUMBER);
            for (int i = 0; i < pinyins.length; i++) {
                // Tone 5, the neutral tone, is shown as 0; for example "ma5" becomes "ma0".
                if (pinyins[i].endsWith("5")){
                    pinyins[i]=pinyins[i].replace("5","0");
                }
            }

            PolyphonicDialog polyphonicDialog=new PolyphonicDialog(PolyphonicActivity.this);
            polyphonicDialog.setItems(pinyins);
            char finalCha = cha;
            polyphonicDialog.setListener(new CodeListener() {
                @Override
                public void onCode(int code) {
                    // An annotation is replaced over its whole length and a single character over
                    // one position. For example, choosing "hang2" for 行 at index 5 turns it into
                    // "[行=hang2]" and shifts later indexes, so all spans and marks are rebuilt.
                    if (length>0){
                        spannableText.replace(start,start+length,"["+ finalCha +"="+ pinyins[code]+"]");
                    }else {
                        spannableText.replace(start,start+1,"["+ finalCha +"="+ pinyins[code]+"]");
                    }
                    inputText=spannableText.toString();
                    spannableText.clearSpans();

                    markedIndexes.clear();
                    recognizePinyin();
                }
            });

            polyphonicDialog.show();
        }
    }


    private void applySpans() {
        // LinkMovementMethod lets the TextView pass taps on to the ClickableSpans.
        mInputTv.setMovementMethod(LinkMovementMethod.getInstance());

        mInputTv.setText(spannableText);
        // Dismisses the progress dialog, which recognizePinyin shows only for texts longer than
        // 1500 characters.
        dismissDialog();
    }

    private void recognizePinyin() {
        if (inputText.length()>1500){
            showDialog("多音字识别中...");
        }
        ThreadPool.getInstance().execute(()->{
            buildSpans();
        });
    }

    @OnClick({R.id.m_back_iv, R.id.m_confirm_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_confirm_tv:
                // Stores the edited text, annotations included, under "cache" and notifies
                // "refresh" subscribers with a RefreshEvent before closing.
                PrefsHelper.put(this,"cache",inputText);
                RxBus.get().post("refresh",new RefreshEvent("muiltInput"));
                finish();
                break;
        }
    }
}
