/*
 * Lists stored TTS records, lets the user pick one, and hands the pick to listeners on the bus.
 * setupAdapter loads every record through TtsDataDao, starts PlayerService and fills the list. A
 * choice change posts a pause event on the "music" topic or queues a play message, which the
 * handler turns into a play event built from selectedData. The next button checks the adapter's
 * selected position, posts the chosen record on the "refresh" topic and finishes the activity.
 */
package com.my.banana.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.rxbus.PcmPlayEvent;
import com.my.banana.bl.rxbus.PlayerService;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.dialog.ConfirmDialog;
import com.my.banana.ui.adapter.WorkAdapter;

import java.util.ArrayList;
import java.util.List;

public class WorkSelectFragment extends Fragment {

    @BindView(R.id.m_audio_lv)
    ListView mAudioLv;

    /**
     * setupAdapter replaces this with the DAO result. onClick indexes it with the adapter's
     * selected position, so both must hold the same list.
     */
    private List<TTSData> workList=new ArrayList<>();
    WorkAdapter workAdapter;
    /**
     * Sent as arg1 of the play message and then as the event index; this class never assigns it,
     * so play messages from here carry 0.
     */
    int playIndex;
    /**
     * Set on every choice change before either branch runs, so the handler reads the most recent
     * record.
     */
    TTSData selectedData;

    private void setupAdapter() {
        workList = TtsDataDao.getInstance(getActivity()).getAll();

        Intent intent = new Intent(getActivity(), PlayerService.class);

        getActivity().startService(intent);//启动服务


        workAdapter = new WorkAdapter(getActivity());
        workAdapter.setItems(workList);
        workAdapter.setListener(new WorkAdapter.OnChoiceListener() {
            @Override
            public void onChoiceChanged(TTSData workListBean, boolean isChecked) {

                selectedData=workListBean;
                // A checked choice pauses playback through the bus; an unchecked one queues a play
                // message for selectedData instead.
                if(isChecked){
                    PcmPlayEvent pcmPlayEvent=new PcmPlayEvent("pause_music_pcm");
                    RxBus.get().post("music",pcmPlayEvent);
                }else{
                    sendPlayMessage();
                }
            }
        });
        mAudioLv.setAdapter(workAdapter);
    }
    //发送播放信息
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Only what == 4, as set by sendPlayMessage, is acted on. Returning false passes each
            // message on to Handler.handleMessage, which does nothing for a plain Handler.
            if (msg.what == 4) {
                PcmPlayEvent event=new PcmPlayEvent("play_music_pcm");
                TTSData data = selectedData;
                event.mp3Path=data.mixPcmFileName;
                event.pcmPath=data.rawPcmFileName;
                event.type=1;
                event.url=data.ossMp3Url;
                event.index=msg.arg1;
                // Math.toIntExact throws ArithmeticException when the duration exceeds the int
                // range; a duration of 3,000,000,000, for example, fails instead of wrapping.
                event.duration= Math.toIntExact(data.getDurationLong());
                RxBus.get().post("music", event);
            }
            return false;
        }

    });


    /**
     * Going through the handler means the event is built and posted on a later pass of its looper,
     * after the choice callback has returned.
     */
    private void sendPlayMessage() {
        Message msg = new Message();
        msg.what =  4;
        msg.arg1 = playIndex;
        handler.sendMessage(msg);
    }

    @OnClick({R.id.m_next_tv})
    public void onClick(View view) {
        if(view.getId()==R.id.m_next_tv) {
            //下一步
            int selectedPos=workAdapter.getSelectedPosition();
            // A position of -1 means nothing is chosen; the dialog only informs the user, and its
            // button just dismisses it, leaving the fragment open.
            if(selectedPos==-1){
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitleText("出错了");
                dialog.setMessage("请先选择音频，然后才可以进入下一步！");
                dialog.setPositiveButton("知道了", 0, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }else {
                TTSData selectedWork=workList.get(selectedPos);
                RefreshEvent refreshEvent = new RefreshEvent("update_audio_work");
                refreshEvent.setTtsData(selectedWork);
                RxBus.get().post("refresh",refreshEvent);
                // Finishing the host activity ends the selection; the chosen record travels only
                // through the RefreshEvent.
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout parameters declared on the XML root are not applied.
        View view = inflater.inflate(R.layout.fragment_media, null);
        // Binding must come before setupAdapter, which uses mAudioLv.
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        setupAdapter();

        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // Drops any play message still queued, so no play event is posted after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
