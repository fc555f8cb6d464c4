package com.my.banana.ui.play;

import android.app.Activity;

import com.my.banana.bl.db.TTSData;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.utils.strings.StringUtil;

import java.util.List;

/**
 * Opens a saved work from the works list in the player screen, which plays one work from the
 * shared mix mp3 path: the work's own mix is put there first (copied, or decoded when stored
 * encoded). PCM works play their own files.
 */
public class WorkDetailActivity {

    public static void start2(List<TTSData> works, int position, Activity activity) {
        TTSData work = works.get(position);
        if (StringUtil.isNotEmpty(work.mixPcmFileName) && !work.rawPcmFileName.endsWith("pcm")) {
            if (work.mixPcmFileName.endsWith("mp3")) {
                FileUtil.copyFile(work.mixPcmFileName, StoragePaths.getMixMp3Path());
            } else {
                FileDecryptor.convert(work.mixPcmFileName, StoragePaths.getMixMp3Path());
            }
        }
        MusicPlayerActivity2.start(activity, work);
    }
}
