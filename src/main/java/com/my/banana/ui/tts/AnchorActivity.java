/*
 * Shows a grid of anchor-type labels above a list of anchors for the selected label, and switches
 * the list to name-search results while the text box holds text. initView takes the anchor types
 * from AnchorManager and builds the labels. If those types are not loaded yet, handler9 retries
 * every second until they are. Picking an anchor, either directly or through the emotion dialog,
 * writes its settings into AppPreferences, posts refresh events on RxBus and closes the screen.
 * The label arrays, visibleAnchors and selectedLabel are shared by the loading, filtering and
 * selection code.
 */
package com.my.banana.ui.tts;

import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.Finder;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.model.AnchorCollectionBean;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.bizinterface.model.AnchorTypes;
import com.my.banana.bl.db.AnchorCollectionDao;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.Analytics;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.ui.adapter.AnchorAdapter2;
import com.my.banana.ui.adapter.EmotionAdapter;
import com.my.banana.ui.adapter.LabelAdapter;
import com.my.banana.asr.AppViewUtil;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;


/* Lets the user pick an anchor, grouped by the labels of the anchor types. */
public class AnchorActivity extends BaseActivity {

    @BindView(R.id.list)
    ListView mAnchorLv;
    @BindView(R.id.m_texttomp3_ll)
    LinearLayout mTexttomp3Ll;
    @BindView(R.id.title_layout)
    LinearLayout titleLayout;
    LabelAdapter labelAdapter;
    AnchorAdapter2 anchorAdapter;

    private AnchorManager anchorManager;
    String type;
    String from;
    /**
     * Holds two things: the raw list from getShowAnchors during a label load, and a copy of the
     * hits during a search.
     */
    List<Anchor> searchResults;

    @BindView(R.id.m_label_gv)
    GridView mLabelGv;
    @BindView(R.id.input_et)
    EditText mInputEt;

    private AnchorTypes anchorTypes;
    String[] labelNames;
    String[] labelTypes;
    String[] labelTags;
    /**
     * The list the adapter shows for the current label. loadAnchors either refills it in place or
     * replaces it with the manager's list.
     */
    List<Anchor> visibleAnchors = new ArrayList<>();
    /**
     * Index into labelNames, labelTypes and labelTags. It is also the label name reported to
     * Analytics when an anchor is chosen.
     */
    int selectedLabel = 0;
    /**
     * True when the collection table has at least one row. It decides whether the extra last label
     * slot is filled.
     */
    public boolean hasCollection = false;

    /**
     * Sets the immersion bar, caches the manager and its types, and hooks the search box before
     * the labels are built. filterAnchors returns early until initLabels has created
     * anchorAdapter.
     */
    private void initView() {
        applyImmersionBar(titleLayout);

        anchorManager = AnchorManager.instance();
        anchorTypes = anchorManager.getAnchorTypes();
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterAnchors();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        initLabels();
    }

    /**
     * Called from the dialog's play button. It dismisses the dialog, stores the style and degree
     * of the selected sample, then selects the anchor with the sample index as the emotion
     * position.
     */
    private void onEmotionPlay(EmotionAdapter as, Anchor anchor, com.my.banana.base.ui.BaseDialog b, View v) {
        b.dismiss();
        as.setSelectedIndex(as.getSelectedIndex());
        AppPreferences.getInstance().setIsVoiceEmotion(true);
        AppPreferences.getInstance().setVoiceEmotion(as.getData().get(as.getSelectedIndex()).getStyle());
        AppPreferences.getInstance().setVoiceDegree(as.getData().get(as.getSelectedIndex()).getDegree());
        playAnchor(as.getSelectedIndex(), from, anchor, anchor.getDetail().getAnchor().getId());
    }

    /**
     * An empty box leaves filterList null, so the label view is restored. A search that returns
     * null behaves the same way.
     */
    private void filterAnchors() {
        if (anchorAdapter == null) {
            return;
        }
        String filter = mInputEt.getText().toString();
        List<Anchor> filterList = null;
        if (!StringUtil.isEmpty(filter)) {
            filterList = AnchorManager.instance().searchByName(filter);
        }

        if (null == filterList) {
            mLabelGv.setVisibility(View.VISIBLE);
            anchorAdapter.setMode(labelTypes[selectedLabel]);
            anchorAdapter.setAnchors(visibleAnchors, selectedLabel);
            anchorAdapter.notifyDataSetChanged();
        } else {
            // Search results are shown in mode "99" at label position 0, and the label grid is
            // hidden while searching.
            anchorAdapter.setMode("99");
            mLabelGv.setVisibility(View.GONE);
            // Search hits are copied into a new searchResults list, and the adapter is pointed at
            // that list.
            searchResults = new ArrayList<>(filterList);
            anchorAdapter.setAnchors(searchResults, 0);
            anchorAdapter.notifyDataSetChanged();
        }
    }

    // "99" is the favorites label; other types hide yzs_ anchors unless enabled and sbc_ anchors unless allowed remotely.
    private void loadAnchors(String type) {
        // Example: with isShowYZS false and SBC disabled, ids "yzs_a" and "sbc_b" are dropped and
        // "x1" is kept. With isShowYZS true and SBC disabled, only "sbc_b" is dropped. With both
        // enabled, the manager's list is used as-is.
        if (!"99".equals(type)) {
            searchResults = AnchorManager.instance().getShowAnchors(type);
            Boolean isShow = (Boolean) PrefsHelper.get(AnchorActivity.this, "isShowYZS", false);
            boolean isSbcEnable = RemoteConfig.getInstance().isSbcEnable();
            if (isShow) {
                if (isSbcEnable) {
                    visibleAnchors = searchResults;
                } else {
                    visibleAnchors.clear();
                    for (int i = 0; i < searchResults.size(); i++) {
                        if (!searchResults.get(i).getDetail().getAnchor().getId().startsWith("sbc_")) {
                            visibleAnchors.add(searchResults.get(i));
                        }
                    }
                }
            } else {
                visibleAnchors.clear();
                for (int i = 0; i < searchResults.size(); i++) {
                    if (!searchResults.get(i).getDetail().getAnchor().getId().startsWith("yzs_")) {
                        if (isSbcEnable) {
                            visibleAnchors.add(searchResults.get(i));
                        } else {
                            if (!searchResults.get(i).getDetail().getAnchor().getId().startsWith("sbc_")) {
                                visibleAnchors.add(searchResults.get(i));
                            }
                        }
                    }
                }
            }
        } else {
            visibleAnchors.clear();
            visibleAnchors.addAll(AnchorManager.instance().getAnchorCollectionsFromDbList());
        }
    }

    /**
     * position is the emotion index: the adapter's eatType for a direct pick, or the dialog's
     * selected sample. The speed is always reset to 50. After the events and the analytics report,
     * finish closes this screen.
     */
    private void playAnchor(int position, String from, Anchor anchor, String anchorId) {
        AppPreferences.getInstance().setIsSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
        AppPreferences.getInstance().setVoicePersonId(anchorId);
        AppPreferences.getInstance().setVoicePersonName(anchor.getDetail().getAnchor().getName());
        AppPreferences.getInstance().setVoiceSpeed(50);
        AppPreferences.getInstance().setVoiceLanguage(anchor.getDetail().getAnchor().getLg());
        AppPreferences.getInstance().setIsSrt(anchor.getDetail().getAnchor().getIssrt());

        AppPreferences.getInstance().setVoiceEmotionPosition(position);
        // The "anchor" event is always posted. A second event depends on from: "anchor" again for
        // "tts", "anchor2" for anything else.
        RxBus.get().post("refresh", new RefreshEvent("anchor"));
        if ("tts".equals(from)) {
            RxBus.get().post("refresh", new RefreshEvent("anchor"));
        } else {
            RxBus.get().post("refresh", new RefreshEvent("anchor2"));
        }
        // Asks the home screen to switch to tab index 2.
        RefreshEvent homeEvent = new RefreshEvent("home_index");
        homeEvent.index = 2;
        RxBus.get().post("refresh", homeEvent);

        Analytics.report(labelNames[selectedLabel], anchor.getDetail().getAnchor().getId(), anchor.getDetail().getAnchor().getName());
        finish();
    }

    /**
     * Called by the adapter after a favorite is toggled. It re-queries the database, updates only
     * the last label slot and redraws the grid. The anchor list itself is not reloaded.
     */
    private void onCollectionChanged(int position, int playerPosition, String type) {
        List<AnchorCollectionBean> anchorCollectionBeans = AnchorCollectionDao.getInstance().queryAll();
        if (anchorCollectionBeans != null && anchorCollectionBeans.size() > 0) {
            hasCollection = true;
        } else {
            hasCollection = false;
        }
        updateCollectionLabel();
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * The slot at index items.size() is the extra element of the n+1 arrays. It becomes the "99"
     * favorites label when favorites exist, and otherwise holds empty strings.
     */
    private void updateCollectionLabel() {
        if (hasCollection) {
            labelNames[anchorTypes.getItems().size()] = "\u6536\u85cf";
            labelTypes[anchorTypes.getItems().size()] = "99";
            labelTags[anchorTypes.getItems().size()] = "";
        } else {
            labelNames[anchorTypes.getItems().size()] = "";
            labelTypes[anchorTypes.getItems().size()] = "";
            labelTags[anchorTypes.getItems().size()] = "";
        }
    }

    // Builds the labels plus a favorites slot; retries later while the anchor types are not loaded yet.
    private void initLabels() {
        // anchorTypes can be null when the manager has not finished loading. A delayed message
        // 1000 then re-reads it and calls this method again.
        if (anchorTypes == null) {
            handler9.sendEmptyMessageDelayed(1000, 1000);
            return;
        }

        List<AnchorCollectionBean> anchorCollectionBeans = AnchorCollectionDao.getInstance().queryAll();
        if (anchorCollectionBeans != null && anchorCollectionBeans.size() > 0) {
            hasCollection = true;
        } else {
            hasCollection = false;
        }
        // Example: 5 anchor types give arrays of length 6. Indices 0 to 4 copy each type's name,
        // type and tag, and index 5 is the favorites slot.
        labelNames = new String[anchorTypes.getItems().size() + 1];
        labelTypes = new String[anchorTypes.getItems().size() + 1];
        labelTags = new String[anchorTypes.getItems().size() + 1];

        for (int i = 0; i < anchorTypes.getItems().size(); i++) {
            labelNames[i] = anchorTypes.getItems().get(i).getName();
            labelTypes[i] = anchorTypes.getItems().get(i).getType();
            labelTags[i] = anchorTypes.getItems().get(i).getTag();
        }

        updateCollectionLabel();

        labelAdapter = new LabelAdapter(this);
        labelAdapter.setLabels(labelNames);
        labelAdapter.setTags(labelTags);
        mLabelGv.setAdapter(labelAdapter);

        // The first label is loaded at start, which matches selectedLabel's initial value 0.
        loadAnchors(labelTypes[0]);

        anchorAdapter = new AnchorAdapter2(this);
        anchorAdapter.setAnchors(visibleAnchors, 0);
        anchorAdapter.setMode(labelTypes[0]);
        anchorAdapter.setItemActionListener(new AnchorAdapter2.ItemActionListener() {
            // type "9" opens the emotion dialog, anything else selects the anchor directly.
            @Override
            public void onItemAction(int eatType, int position, String type) {
                // The anchor is looked up in the adapter's current list, so position refers to
                // either the label list or the search hits.
                Anchor anchor = (Anchor) anchorAdapter.getAnchors().get(position);
                String anchorId = anchor.getDetail().getAnchor().getId();
                // Type "9" opens the emotion dialog, and the choice is made from its play button.
                // Any other type selects the anchor at once.
                if ("9".equals(type)) {
                    showEmotionDialog(anchor);
                } else {
                    playAnchor(eatType, from, anchor, anchorId);
                }
            }
        });
        // The adapter reports favorite changes through this listener so the favorites label can
        // appear or disappear.
        anchorAdapter.setPlayRequestListener((action, position, anchorId) -> {
            onCollectionChanged(action, position, anchorId);
        });

        mAnchorLv.setAdapter(anchorAdapter);
    }

    // lb touch event
    @OnItemClick(R.id.m_label_gv)
    public void OnLabelItemClick(int position) {
        // Tapping the label that is already selected does nothing. Otherwise the selection is
        // moved, the list panel is shown instead of the mTexttomp3Ll panel, and the anchors for
        // the new type are loaded.
        if (selectedLabel != position) {
            selectedLabel = position;
            labelAdapter.selectedPosition = position;
            labelAdapter.notifyDataSetChanged();
            mTexttomp3Ll.setVisibility(View.GONE);
            mAnchorLv.setVisibility(View.VISIBLE);
            loadAnchors(labelTypes[position]);
            anchorAdapter.setMode(labelTypes[position]);
            anchorAdapter.setAnchors(visibleAnchors, selectedLabel);
            anchorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the thread that created the activity. Returning false lets the message fall through
     * to handleMessage.
     */
    Handler handler9 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                anchorTypes = anchorManager.getAnchorTypes();
                initLabels();
            }
            return false;
        }
    });

    @OnClick({R.id.m_back_iv, R.id.detail})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                // Releases the shared player and stops any adapter preview before leaving.
                AliyunPlayerManager.getInstance().release();
                if (anchorAdapter != null) {
                    anchorAdapter.stopPlayback();
                }
                finish();
                break;
            case R.id.detail:
                // Opens the other app's splash activity when it is installed; otherwise it opens a
                // web page in a browser.
                if (Finder.isAppInstalled(this, "com.my.texttomp3")) {
                    Intent intentToTtsSplashActivity = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName("com.my.texttomp3",
                            "com.my.texttomp3.ui.main.SplashActivity");
                    intentToTtsSplashActivity.setComponent(cn);
                    startActivity(intentToTtsSplashActivity);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.voice-app.example"));
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor);
        ButterKnife.bind(this);
        // Missing or empty extras become "". This keeps the later "tts".equals(from) check well
        // defined.
        type = getIntent().getStringExtra("type");
        from = getIntent().getStringExtra("from");
        if (StringUtil.isEmpty(type)) {
            type = "";
        }
        if (StringUtil.isEmpty(from)) {
            from = "";
        }

        // Registering happens before initView so that "anchor_finish" events reach onRefresh as
        // soon as the screen exists.
        RxBus.get().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Playback and any pending retry message are stopped here, so the handler cannot call
        // initLabels after the activity is gone.
        AliyunPlayerManager.getInstance().release();
        if (anchorAdapter != null) {
            anchorAdapter.stopPlayback();
        }
        handler9.removeMessages(1000);
        RxBus.get().unregister(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        // Only "anchor_finish" is handled. Other keys on the "refresh" tag are ignored.
        switch (event.key) {
            case "anchor_finish":
                finish();
                break;
        }
    }

    // Bottom dialog for choosing an emotion of the selected anchor
    @SuppressLint("DefaultLocale")
    public void showEmotionDialog(Anchor anchor) {
        // A new EmotionAdapter is made each time the dialog opens. Its samples are filled from a
        // copy of the anchor's sample list when it has no data.
        EmotionAdapter emotionAdapter = new EmotionAdapter(this);

        BaseDialog.BottomDialogBuilder b = new BaseDialog.BottomDialogBuilder<>(this);
        b.setContentView(R.layout.dialog_anchor_emotion);
        b.setHeight(80);
        b.setAnimStyle(R.style.BottomAnimStyle);
        // The compose button only closes the dialog and does not select the anchor.
        b.setOnClickListener(R.id.m_compose_tv, (bb, vv)-> {
            bb.dismiss();
            emotionAdapter.setSelectedIndex(emotionAdapter.getSelectedIndex());
        });
        b.setOnClickListener(R.id.tts_play_btn, (bb, vv)-> onEmotionPlay(emotionAdapter, anchor, bb, vv));

        RecyclerView emotions = b.getContentView().findViewById(R.id.m_emotion_lv);
        AppViewUtil.loadAnchorAvatar(this, (ImageView) b.getContentView().findViewById(R.id.iv_head), anchor);
        // Lays the emotion samples out in a grid of 7 columns.
        emotions.setLayoutManager(new GridLayoutManager(this, 7));
        List<AnchorDetail.SampleBean> emotionList = emotionAdapter.getData();
        if (emotionList == null || emotionList.isEmpty()) {
            emotionList = new ArrayList<>(anchor.getDetail().getSample());
            emotionAdapter.setData(emotionList);
        }
        // The title is the anchor's name followed by the number of samples in emotionList.
        b.setText(R.id.tv_title, String.format("%s(%d\u79cd\u60c5\u7eea)", anchor.getDetail().getAnchor().getName(), emotionList.size()));
        emotionAdapter.setData(emotionList);
        emotionAdapter.setMode(0);
        emotionAdapter.setMode(0);
        emotionAdapter.setSelection(0, -1);
        emotions.setAdapter(emotionAdapter);
        b.show();
    }
}
