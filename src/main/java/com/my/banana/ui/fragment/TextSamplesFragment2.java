/*
 * Lists text samples of one type and hands the one the user picks back to the rest of the app
 * before closing the host activity. The type comes in through newInstance as the "text_type"
 * argument and is read in onCreate. onCreateView inflates the list and calls loadSamples, whose
 * success callback stores the samples and posts message 0 to the handler. The handler then builds
 * the adapter, so the adapter exists only after that message is handled.
 */
package com.my.banana.ui.fragment;

import com.my.banana.common.util.PrefsHelper;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.TextSamples;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.SamplesManager;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.ui.adapter.VoiceSamplesAdapter2;


public class TextSamplesFragment2 extends Fragment implements View.OnClickListener {
    View rootView;
    ListView listView;
    VoiceSamplesAdapter2 adapter;
    TextSamples samples;
    String textType;

    /**
     * Created without a Looper, so it is bound to the thread that constructs the fragment. Work
     * posted from the samples callback therefore runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only message 0 rebuilds the adapter. Every message, including 0, then notifies the
            // current adapter if one exists.
            if (msg.what == 0) {
                setupAdapter();
            }
            if (TextSamplesFragment2.this.adapter != null) {
                TextSamplesFragment2.this.adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Requires samples to be set and listView to be inflated, which loadSamples guarantees by
     * posting message 0 only after storing the samples.
     */
    private void setupAdapter() {
        TextSamplesFragment2.this.adapter = new VoiceSamplesAdapter2(TextSamplesFragment2.this.getActivity());
        TextSamplesFragment2.this.adapter.setItems(TextSamplesFragment2.this.samples.getItems());
        TextSamplesFragment2.this.adapter.setListener(new VoiceSamplesAdapter2.OnSampleSelectedListener() {
            @Override
            public void onSampleSelected(String str, String str2, String str3) {
                // Two events on the "refresh" tag set index 2 for "home_index" and index 0 for
                // "tts_index". Subscribers receive them before the chosen text is cached below.
                RefreshEvent rs = new RefreshEvent("home_index");
                rs.index = 2;
                RxBus.get()
                        .post("refresh", rs);

                RefreshEvent tts = new RefreshEvent("tts_index");
                tts.index = 0;
                RxBus.get()
                        .post("refresh", tts);

                // Copies the chosen text to the clipboard only when the preference allows it.
                if (AppPreferences.getInstance()
                        .isClipboardEnable()) {
                    ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                    clipboard.setText(str);
                }

                // Stores the chosen text under "cache" before posting "txtInput", so a subscriber
                // reacting to that event can read it from preferences.
                PrefsHelper.put(TextSamplesFragment2.this.getActivity(), "cache", str);

                RxBus.get()
                        .post("refresh", new RefreshEvent("txtInput"));

                // Closing the activity ends the picking flow once the selection is published.
                TextSamplesFragment2.this.requireActivity()
                        .finish();
            }
        });
        TextSamplesFragment2.this.listView.setAdapter(TextSamplesFragment2.this.adapter);
    }

    /**
     * Use this instead of the constructor, because onCreate reads "text_type" from the arguments
     * and a fragment without them would fail there.
     */
    public static TextSamplesFragment2 newInstance(String str) {
        TextSamplesFragment2 fragment = new TextSamplesFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("text_type", str);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The back button returns result code 1000 with an empty intent and closes the activity.
        if (v.getId() == R.id.back) {
            Intent intent = new Intent();
            TextSamplesFragment2.this.getActivity()
                    .setResult(1000, intent);
            TextSamplesFragment2.this.getActivity()
                    .finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The type is always read from the arguments. The copy saved in onSaveInstanceState is not
        // read back here.
        this.textType = getArguments().getString("text_type");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_text_samples_tab, null);
        this.listView = (ListView) this.rootView.findViewById(R.id.text_samples_list);
        loadSamples();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("text_type", this.textType);
    }

    void loadSamples() {
        // Type-specific samples are requested only when the manager's getTextSamples check returns
        // true. Otherwise nothing is loaded and the list stays without an adapter.
        if (SamplesManager.instance()
                .getTextSamples()) {
            SamplesManager.instance()
                    .getTextSamplesByType(new SamplesManager.TextSamplesListener() {
                        @Override
                        public void onSuccess(TextSamples samples) {
                            TextSamplesFragment2.this.samples = samples;
                            // Hands off to the handler so the adapter is built on the handler's
                            // thread rather than in the callback.
                            TextSamplesFragment2.this.handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFail() {

                        }
                    }, this.textType);
        }
    }

    public void releaseViews() {
    }
}
