package com.my.banana.bl.db;

import com.my.banana.common.util.StoragePaths;

import java.io.Serializable;

/**
 * One saved work: its text, voice, files, durations and purchase state. Stored by TtsDataDao;
 * type 1 = synthesized, 3 = recorded, 5 = record sample. duration is in milliseconds.
 */
public class TTSData implements Serializable {

    public int ID;
    public int uploadId;
    public int type;
    public int status;
    public String title = "";
    public String text = "";
    public String desc = "";
    public int textLength;
    public String time = "";
    public String filetime = "";
    public String totaltime = "";
    public long duration;

    public String voiceId = "";
    public String voiceName = "";
    public String anchorid = "";
    public String anchordegree = "";
    public String anchorstyle = "";
    public String anchorVolume = "";
    public String language = "";
    public String authorid = "";

    public String rawPcmFileName = "";
    public String mixPcmFileName = "";
    public String loaclfilepath = "";
    public String mp3worksName = "";
    public String lrcFileName = "";
    public String ossMp3Url = "";
    public String ossLrcUrl = "";
    public String shareUrl = "";
    public String iconurl = "";

    public String bgMusicName = "";
    public String musicurl = "";
    public String textVolumeRatio = "";
    public String musicVolumeRatio = "";
    public int textInterval;
    public int beforeTextTime;
    public int afterTextTime;
    public int loopTime;
    public int mBgmContinue;
    public int volDec;

    public boolean isVip;
    public boolean isCash;
    public boolean mp3Purchased;
    public int coins;
    public int fee;
    public String orderId = "";

    /** The works copy of the audio, or null while the work has no works name yet. */
    public String getMp3worksPath() {
        if (mp3worksName == null || mp3worksName.isEmpty()) {
            return null;
        }
        return StoragePaths.getWorksDir() + mp3worksName;
    }

    public String getExportMp3Path() {
        return StoragePaths.getExternalRootDir() + mp3worksName;
    }

    public String getExportMp4Path() {
        return StoragePaths.getExternalRootDir() + baseName() + ".mp4";
    }

    public String getLrcName() {
        return baseName() + ".lrc";
    }

    public String getLrcworksPath() {
        return StoragePaths.getWorksDir() + getLrcName();
    }

    private String baseName() {
        String name = mp3worksName == null || mp3worksName.isEmpty() ? title : mp3worksName;
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public long getDurationLong() {
        return duration;
    }

    /** The duration as m:ss. */
    public String getDuration() {
        long seconds = getDurationLong() / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /** Rough encoding time shown before an export: a tenth of the audio length, at least 1 s. */
    public String getEncodeDuration() {
        return Math.max(1, getDurationLong() / 10000) + "秒";
    }
}
