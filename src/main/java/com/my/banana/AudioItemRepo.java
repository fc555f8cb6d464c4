/*
 * Reads MediaStore's external audio table and turns each row whose file still exists into an
 * Mp3Info with path, title, artist, duration, file name and modified time. load and
 * getAllSortedAudioItems share the private query and differ only in the sort order they pass to
 * it. getAudioList repackages the result of load into ShareInfo entries. Every call runs a fresh
 * query on the calling thread.
 */
package com.my.banana;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.common.util.DurationFormatter;
import com.my.banana.common.util.FileUtil;
import com.my.banana.util.share.ShareInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's audio files as MediaStore lists them; files no longer on disk are left out.
 */
public class AudioItemRepo {

    /** In MediaStore's own order (by title). */
    public static List<Mp3Info> load(Activity activity) {
        return query(activity, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    /** Newest first. */
    public static List<Mp3Info> getAllSortedAudioItems(Activity activity) {
        return query(activity, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
    }

    /** The items of load as list entries: path in localPath, title in url, artist in name, duration (ms) in size. */
    public static List<ShareInfo> getAudioList(Activity activity) {
        List<ShareInfo> list = new ArrayList<>();
        for (Mp3Info info : load(activity)) {
            ShareInfo item = new ShareInfo();
            item.localPath = info.getUrl();
            item.url = info.getTitle();
            item.name = info.getArtist();
            // MediaStore durations are in milliseconds, so the int cast holds up to about 24 days
            // of audio.
            item.size = (int) info.getDuration();
            list.add(item);
        }
        return list;
    }

    public static String formatDuration(int ms) {
        return DurationFormatter.format(ms);
    }

    private static List<Mp3Info> query(Activity activity, String sortOrder) {
        List<Mp3Info> list = new ArrayList<>();
        // The column order here fixes the indices read below: 0 path, 1 title, 2 artist, 3
        // duration.
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, sortOrder)) {
            // The resolver may return null. try-with-resources accepts a null resource, and this
            // test then ends the loop with an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // A row can outlive its file, and a null path cannot be opened, so both are
                // skipped rather than listed.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                Mp3Info info = new Mp3Info();
                info.setUrl(path);
                info.setTitle(cursor.getString(1));
                info.setArtist(cursor.getString(2));
                info.setDuration(cursor.getLong(3));
                info.setFileName(new File(path).getName());
                info.setCreateTime(FileUtil.getLastModifiedTime(path));
                list.add(info);
            }
        }
        return list;
    }
}
