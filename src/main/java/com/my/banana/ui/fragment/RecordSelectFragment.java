/*
 * Collects the audio files from a fixed set of recorder folders under external storage and sorts
 * them newest first. listAudio scans the files directly inside one folder, filters them by
 * extension and builds an Mp3Info for each with its title, artist, modification time and duration.
 * DownLoadFragment also uses listAudio for other folders.
 */
package com.my.banana.ui.fragment;

import android.os.Environment;

import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.model.Mp3Info;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The "recordings" tab of the audio picker: audio files in the folders where phone recorders save,
 * newest first.
 */
public class RecordSelectFragment extends MediaFragment {
    /**
     * These paths are relative to the external storage root, and a folder that doesn't exist
     * yields nothing.
     */
    private static final String[] RECORDER_DIRS = {"Recordings", "Sounds", "MIUI/sound_recorder", "Record", "Recorder"};

    @Override
    protected List<Mp3Info> loadAudios() {
        List<Mp3Info> list = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        for (String dir : RECORDER_DIRS) {
            list.addAll(listAudio(new File(root, dir)));
        }
        // createTime has zero-padded fields from year down to minute, so comparing the strings
        // sorts by time. Comparing b to a puts the newest first, and files from the same minute
        // keep their scan order because the sort is stable.
        Collections.sort(list, (a, b) -> b.getCreateTime().compareTo(a.getCreateTime()));
        return list;
    }

    /** The audio files directly in dir (mp3, m4a, aac, wav, amr, flac, ogg). */
    static List<Mp3Info> listAudio(File dir) {
        List<Mp3Info> list = new ArrayList<>();
        File[] files = dir.listFiles();
        // listFiles returns null when dir is missing or is not a directory, and that case gives an
        // empty list.
        if (files == null) {
            return list;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        for (File file : files) {
            String name = file.getName();
            // Lowercasing first lets "SONG.MP3" match. matches must cover the whole name, so the
            // extension has to end it; "a.mp3.bak" is skipped.
            if (file.isFile() && name.toLowerCase(Locale.ROOT).matches(".*\\.(mp3|m4a|aac|wav|amr|flac|ogg)")) {
                Mp3Info info = new Mp3Info();
                info.setUrl(file.getAbsolutePath());
                info.setFileName(name);
                // The pattern guarantees a dot, so lastIndexOf never returns -1 here; "memo.m4a"
                // gives the title "memo".
                info.setTitle(name.substring(0, name.lastIndexOf('.')));
                info.setArtist(AliyunPlayerManager.getInstance().getMetadataArtist(file.getAbsolutePath()));
                info.setCreateTime(format.format(new Date(file.lastModified())));
                info.setDuration(AliyunPlayerManager.getInstance().getMetadataDuration(file.getAbsolutePath()));
                list.add(info);
            }
        }
        return list;
    }
}
