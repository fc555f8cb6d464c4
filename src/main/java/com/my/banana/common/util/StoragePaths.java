package com.my.banana.common.util;

import android.content.Context;
import android.os.Environment;

import com.my.banana.MyApplication;

import java.io.File;

/**
 * Where the app keeps its files. All but the image and export dirs live under the app's external
 * files dir (its files dir when there is no external storage); each directory getter creates its
 * directory on demand and returns the path with a trailing separator, so callers append file names
 * directly.
 */
public class StoragePaths {
    public static final String SEPARATOR = File.separator;

    private static String dir(File parent, String name) {
        File dir = name.isEmpty() ? parent : new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + SEPARATOR;
    }

    private static File base() {
        Context context = MyApplication.getInstance();
        File external = context.getExternalFilesDir(null);
        return external != null ? external : context.getFilesDir();
    }

    public static void init() {
        ensureRootDir();
    }

    public static void ensureRootDir() {
        getRootPath();
    }

    public static String getRootPath() {
        return dir(base(), "banana");
    }

    private static String sub(String name) {
        return dir(new File(getRootPath()), name);
    }

    public static String getTmpDir() {
        return sub("tmp");
    }

    public static String getMusicDir() {
        return sub("music");
    }

    public static String getVoiceDataDir() {
        return sub("voice_data");
    }

    public static String getWorksDir() {
        return sub("works");
    }

    public static String getSignDir() {
        return sub("sign");
    }

    /** Under the shared storage root, where AppUtils.saveInviteImage writes the invite poster. */
    public static String getImgDir() {
        return dir(new File(Environment.getExternalStorageDirectory(), "banana"), "img");
    }

    public static String getConfDir() {
        return sub("conf");
    }

    public static String getLogDir() {
        return sub("log");
    }

    public static String getAudioDir() {
        return sub("audio");
    }

    public static String getSamplesDir() {
        return sub("samples");
    }

    public static String getTmpMixDir() {
        return sub("tmp_mix");
    }

    /** App-private scratch space that is never on shared storage. */
    public static String getInternalTmpDir() {
        return dir(MyApplication.getInstance().getFilesDir(), "tmp");
    }

    /** Where a tool's finished export is copied: PeiyinTools/香蕉配音 under the shared storage root, as the 文件位置 dialog names it. */
    public static String getExternalRootDir() {
        return dir(new File(Environment.getExternalStorageDirectory(), "PeiyinTools"), "香蕉配音");
    }

    /** Where a finished work is copied: 0_培音/banana under the shared storage root, as the 文件位置 dialog names it. */
    public static String getExternalBananaDir() {
        return dir(new File(Environment.getExternalStorageDirectory(), "0_培音"), "banana");
    }

    public static String getContentMp3Path() {
        return getTmpMixDir() + "content.mp3";
    }

    public static String getMixMp3Path() {
        return getTmpMixDir() + "mix.mp3";
    }

    public static String getCombineMp3Path() {
        return getTmpMixDir() + "combine.mp3";
    }

    /** The cut background music; its path is kept in the preferences, so it stays out of tmp. */
    public static String getTmpMp3Path() {
        return getMusicDir() + "cut.mp3";
    }

    public static String getCouponFile() {
        return getConfDir() + "coupon.dat";
    }

    public static String getCoupon2File() {
        return getConfDir() + "coupon2.dat";
    }

    public static String getChargeFile() {
        return getConfDir() + "charge.dat";
    }

    public static String getCharge2File() {
        return getConfDir() + "charge2.dat";
    }

    public static String getConsumeCacheFile() {
        return getConfDir() + "consume.dat";
    }

    public static String getAnchorsFile() {
        return getConfDir() + "anchors.json";
    }

    public static String getTypeFile() {
        return getConfDir() + "anchor_types.json";
    }

    public static String getRealAnchorsFile() {
        return getConfDir() + "real_anchors.json";
    }

    public static String getRealAnchorSamplesFile() {
        return getConfDir() + "real_anchor_samples.json";
    }

    public static String getRealTypeFile() {
        return getConfDir() + "real_types.json";
    }

    public static String getRecordSamplesFile() {
        return getConfDir() + "record_samples";
    }

    public static String getRandomDeviceIdFile() {
        return getConfDir() + "device_id";
    }

    /** The local copy of a voice sample, named after the last part of its url. */
    public static String getSamplePath(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return getSamplesDir() + (query >= 0 ? name.substring(0, query) : name);
    }
}
