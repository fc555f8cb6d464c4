package com.my.banana.ui.fragment;

import com.my.banana.AudioItemRepo;
import com.my.banana.bl.bizinterface.model.Mp3Info;

import java.util.List;

/**
 * The "all files" tab of the audio picker: every audio file on the device, sorted.
 */
public class AllFolderFragment extends MediaFragment {

    @Override
    protected List<Mp3Info> loadAudios() {
        return AudioItemRepo.getAllSortedAudioItems(getActivity());
    }
}
