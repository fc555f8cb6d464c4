/*
 * Shows a list of audio items from AudioItemRepo, lets the user preview them through the shared
 * AliyunPlayerManager singleton, filter them with a search box, and hand the chosen one back to
 * the host activity. onCreateView inflates the layout and then calls initView, which wires the
 * adapter, the preview listener, the next button and the search watcher. Pressing next reads the
 * adapter's last chosen position and either shows an error dialog or returns the item. The player
 * is released when a preview finishes and when the view is destroyed.
 */
package com.my.banana.ui.fragment;

import com.my.banana.login.callback.StatusListener;
import com.my.banana.common.util.ErrorReporter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.R;
import com.my.banana.AudioItemRepo;
import com.my.banana.common.util.FileUtil;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.dialog.ConfirmDialog;
import com.my.banana.ui.adapter.AudioAdapter2;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioSelectionFragment extends BaseFragment implements AliyunPlayerManager.PlayerCallback{
    private EditText searchBox;
    private AudioAdapter2 audioAdapter;

    /**
     * Replaced in initView by the repository's sorted list, the same list given to the adapter;
     * confirmSelection indexes it with the adapter's chosen position.
     */
    List<Mp3Info> audioList = new ArrayList<>();
    private RecyclerView recyclerView;

    private View rootView;

    private void playAudio(String path){

        AliyunPlayerManager.getInstance().play(path, this);
    }

    /**
     * Frees the shared player as soon as a preview finishes playing.
     */
    @Override
    public boolean onCompletion() {
        AliyunPlayerManager.getInstance().release();
        return true;
    }

    private void confirmSelection(View view) {
        int position = audioAdapter.getLastChosenPosition();
        // A position of -1 means nothing is chosen yet, so the dialog asks the user to pick audio
        // before going on.
        if (position == -1) {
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
        } else {
            Mp3Info audioItem = audioList.get(position);
            // An empty title falls back to the file name passed through FileUtil.removeExtension,
            // so the returned item always carries a title.
            if(StringUtil.isEmpty(audioItem.getTitle())){
                audioItem.setTitle(FileUtil.removeExtension(audioItem.getFileName()));
            }

            Intent intent = new Intent();

            // The caller reads the chosen Mp3Info from the result under the key "data".
            intent.putExtra("data", audioItem);

            requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();
        }
    }

    private void initView() {
        audioList = AudioItemRepo.getAllSortedAudioItems(requireActivity());
        ErrorReporter.log("items.size()=" + audioList.size());
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));

        audioAdapter = new AudioAdapter2(requireActivity());
        audioAdapter.setItems(audioList);

        audioAdapter.setPlayer(new StatusListener() {
            @Override
            public void onStatus(String testFilePath, boolean isChecked) {
                // A checked state pauses the current preview; an unchecked one starts the given
                // path, passing this fragment as the callback so onCompletion runs.
                if (isChecked) {
                    AliyunPlayerManager.getInstance().pause();
                } else {
                    playAudio(testFilePath);
                }
            }

            @Override
            public void onCount(int count) {

            }
        });

        recyclerView.setAdapter(audioAdapter);

        rootView.findViewById(R.id.m_next_tv).setOnClickListener(view -> confirmSelection(view));

        searchBox = rootView.findViewById(R.id.et_search);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (audioAdapter != null) {
                    audioAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout params are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.fragment_audio_selection, null);
        // 初始化 views
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player so a preview does not keep playing after the view is gone.
        AliyunPlayerManager.getInstance().release();
    }
}
