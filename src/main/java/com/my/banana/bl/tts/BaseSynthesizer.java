/*
 * Holds the shared pipeline that subclasses use to synthesize speech from text. start() fills in
 * the TTSData record, cleans the input text and resets every counter. It then calls the subclass
 * hooks initSpeechParams and startSynthesizer, and continueSynthesizer can run further batches of
 * startSynthesizer on new threads. Pause markers such as "[2秒]" drive how the text is split into
 * chunks and which silence files get appended. Per-frame audio, the combined .synthesizer.mp3 and
 * the LRC live under getTmpPath, which isMulti switches to a per-voice mix directory. end(params,
 * totalFrames) builds the combined file, and end() then reads its duration, writes the LRC and
 * reports to the listener.
 */
package com.my.banana.bl.tts;

import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.TextUtil;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.NameGenerator;
import com.my.banana.common.util.DurationFormatter;
import com.my.banana.common.util.LrcWriter;
import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.RequestHelper;
import com.my.banana.bl.bizinterface.model.SynInfos;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.banana.bl.exportshare.ExportVoiceManager;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.FeatureSwitch;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public abstract class BaseSynthesizer {

    /**
     * Compared with the "taskId" entry of the request params in requestCombineText; a match plus
     * an existing combined file skips the server request.
     */
    public String mTaskId;
    protected boolean isFirstFrame = true;
    public boolean isOver = false;
    boolean isReset = false;
    /**
     * Index of the next frame to synthesize. In multi mode initTTSData derives it from the files
     * already in the temp directory, so an interrupted run resumes there; continueSync stops once
     * it reaches mTotalFrames.
     */
    public int mFrame;
    public int mStartIndex;
    public int mEndIndex;
    public int backLength;
    /**
     * Static, so it is shared by every synthesizer instance; start() resets it to 0 for all of
     * them.
     */
    public static int textIndex;
    public int mProgressIndex;
    public int mBufferProgress;
    public int mTotalBufferProgress;
    protected int mSynthesizerCount;
    protected int splitIndex = 0;
    protected int mTokenRetryTime = 0;
    public boolean isMulti = false;
    public boolean isContinue = false;
    /**
     * Static and shared across instances: the number of startSynthesizer runs allowed per continue
     * batch. start() and continueSync() both set it back to 3.
     */
    public static volatile int continueSize = 3;
    /**
     * Counts the startSynthesizer runs in the current continue batch; volatile because it is read
     * and increased on the threads made by continueSynthesizer.
     */
    public volatile int continueNum;
    public boolean isOnlySync;
    protected SynthesizerManageListener mSynthesizerManageListener;
    /**
     * Volatile because worker threads and network callbacks read it to drop their work after
     * cancel().
     */
    public volatile boolean isCanceled;
    public volatile boolean isWorking;

    public boolean isComplete = true;
    public VoicePerson mVoicePerson = null;

    protected Context mContext;
    protected AnchorManager mAnchorManager;
    public TTSData mTtsData;
    protected Anchor mAnchor;
    protected String mText;
    protected String mSyncText;
    /**
     * Rebuilt from scratch by splitText and splitText2, which both clear it first; each entry is
     * one text segment with the pause that follows it.
     */
    protected List<SplitText> splitTexts = new ArrayList<>();

    int index = -1;


    boolean isRefreshToken = false;

    /**
     * The voice id from preferences is read twice: once to look up the anchor and once for
     * voiceId, which getRawPcmFilePath uses to pick the file extension.
     */
    public BaseSynthesizer(Context context) {
        mContext = context;
        mAnchorManager = AnchorManager.instance();
        mAnchor = mAnchorManager.getAnchorById(AppPreferences.getInstance().getVoicePersonId());
        voiceId = AppPreferences.getInstance().getVoicePersonId();
    }

    /**
     * Sizes the buffer from File.length() and fills it with a single read. On a missing file or a
     * read error the trace is printed and the same buffer is still returned, so callers never get
     * null.
     */
    public static byte[] File2byte(File tradeFile) {
        byte[] buffer = new byte[(int) tradeFile.length()];
        try {
            FileInputStream fis = new FileInputStream(tradeFile);
            fis.read(buffer);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Raw bytes of the delay.mp3 silence clip. initByte loads it on each start(), and
     * addDelay(FileOutputStream, int) writes it once per delay unit, so it must be loaded before
     * that method runs.
     */
    byte[] tmp;

    private void initByte() {
        // 延时音频文件
        AppUtils.ensureDelayMp3();
        File file = new File(StoragePaths.getSignDir() + "delay.mp3");
        tmp = File2byte(file);
    }

    public abstract void startSynthesizer();

    public abstract void initSpeechParams();

    public abstract void stopSpeaking();

    public abstract void pauseSpeaking();

    public abstract void resumeSpeaking();


    public void start(TTSData ttsData) {
        // Comes first because the steps that follow depend on it: in multi mode it sets mFrame
        // from the files already present, and the voice name it picks depends on mVoicePerson.
        initTTSData(ttsData);
        // 如果不是多发音有背景
        if (!isMulti) {
            // Multi mode keeps the existing frame files so the resume count from initTTSData stays
            // valid. Single mode only makes sure the temp directory exists and removes the old
            // LRC.
            clearPcmFile();
        }
        // 去掉语音播放中的停顿符号
        initText(ttsData.text);
        // A fresh queue makes findSynthesizerLength collect the pause markers again from the new
        // text instead of reusing values left from an earlier run.
        controlQueue = new ControlQueue();
        initByte();
        // mFrame is left alone here because initTTSData has just set it.
        mStartIndex = 0;
        mEndIndex = 0;
        backLength = 0;
        textIndex = 0;
        splitIndex = 0;
        mProgressIndex = 0;
        mSynthesizerCount = 0;
        mTotalBufferProgress = 0;
        mTokenRetryTime = 0;
        mBufferProgress = 0;
        isWorking = false;
        continueNum = 0;
        continueSize = 3;
        isRefreshToken = false;
        isCanceled = false;
        // The subclass hooks run last, once every counter and flag has been reset.
        initSpeechParams();
        startSynthesizer();
    }

    public void continueSync() {
        // Opens a new batch of continueSize starts. With mFrame equal to mTotalFrames, for example
        // 5 of 5, nothing more is started.
        continueNum = 0;
        continueSize = 3;
        if (mFrame < mTotalFrames) {
            continueSynthesizer();
        }
    }

    /**
     * Runs on a new thread. In continue mode at most continueSize starts happen until continueSync
     * resets continueNum. isCanceled is checked just before each start.
     */
    public void continueSynthesizer() {
        Thread thread = new Thread(){
            @Override
            public void run(){
                // In continue mode a start that finds continueNum at 2 runs and raises it to 3,
                // and later calls do nothing until continueSync. Outside continue mode only
                // cancellation stops a start.
                if (isContinue) {
                    if (!isCanceled && continueNum < continueSize) {
                        continueNum++;
                        startSynthesizer();
                    }
                } else {
                    if (!isCanceled) {
                        startSynthesizer();
                    }
                }
            }
        };
        thread.start();
    }

    public void initTTSData(TTSData ttsData) {
        mTtsData = ttsData;
        // Type 1 and both timestamps are written on every start. savePcmFileAndDeleteSrcFile later
        // builds its output names from filetime.
        mTtsData.type = 1;
        if (isMulti && mVoicePerson != null) {
            // 多发音
            mTtsData.voiceName = mVoicePerson.name;
        } else {
            mTtsData.voiceName = AppPreferences.getInstance().getVoicePersonName();
        }
        mTtsData.time = NameGenerator.generateTime();
        mTtsData.filetime = NameGenerator.generateFileTime();

        if (isMulti) {
            try {
                // The file count becomes the resume frame. For example, .0.mp3, .1.mp3 and
                // .synthesizer.mp3 with nothing else in the directory give 3, and the combined
                // file then lowers it to 2. The floor keeps the value from going below 0. On
                // IOException mFrame keeps its previous value.
                List<File> files = FileUtil.listFilesRecursively(getTmpPath());
                mFrame = files.size() > 0 ? files.size() : 0;
                if (FileUtil.isExistingFile(getSynthesizerFilePath())) {
                    mFrame--;
                    if (mFrame < 0) {
                        mFrame = 0;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mFrame = 0;
        }
    }

    public void initText(String text) {
        // 去除播放器停顿
        mText = getSynText(text);
        mSyncText = getSynText(mText, true);
    }

    /**
     * Folds any run of whitespace, including tabs, CR and LF, into one space, so "a \t\n b"
     * becomes "a b".
     */
    public static String replaceSpace(String str) {
        Pattern p = Pattern.compile("\\s+");
        Matcher m = p.matcher(str);
        String newStr = m.replaceAll(" ");
        return newStr;
    }

    public static String getSynText(String text) {
        try {
            // The "\n" replacement runs first, so "a\r\nb" becomes "a\r,b", and replaceSpace then
            // turns the lone CR into a space, giving "a ,b". Any exception is swallowed, and
            // whatever text had been reached is still normalized.
            text = text.replaceAll("\n", ",").replaceAll("\r\n", ",");
            text = text.replaceAll("\u00a0", " ");
            text = text.replaceAll("\u3000", " ");
            text = text.replaceAll("\\|&\\|", "");
            text  = replaceSpace(text);
        } catch (Exception e) {

        }
        return TextUtil.normalizeText(text);
    }

    /**
     * The sync flag has no effect. replaceAll takes regular expressions, which is why single
     * metacharacters are bracketed or escaped. For example, "a(b)*c" becomes "a,b,乘c".
     */
    public String getSynText(String text, boolean sync) {
        // 特殊符号替换为逗号或删除
        try {
            text = text.replaceAll("\n", ",");
            // In a replaceAll replacement, "$" would start a group reference, so it is escaped to
            // produce a literal dollar sign.
            text = text.replaceAll("\uFF04", "\\$");
            text = text.replaceAll("\uFF40", ",");
            text = text.replaceAll("\uFF5E", ",");
            text = text.replaceAll("\uFF01", ",");
            text = text.replaceAll("@", ",");
            text = text.replaceAll("\uFF03", ",");

            text = text.replaceAll("……", ",");
            text = text.replaceAll("&", ",");
            text = text.replaceAll("\uFF0A", ",");
            text = text.replaceAll("（", ",");
            text = text.replaceAll("）", ",");
            text = text.replaceAll("[\uFF1A]", ",");
            text = text.replaceAll("\uFF1F", ",");
            text = text.replaceAll("\uFF0F", ",");
            text = text.replaceAll("\uFF5C", ",");
            text = text.replaceAll("[\u300A]", ",");
            text = text.replaceAll("[\u300B]", ",");
            text = text.replaceAll("[\uFF1B]", ",");
            text = text.replaceAll("[\u3002]", ",");
            text = text.replaceAll("~", ",");
            text = text.replaceAll("!", ",");
            text = text.replaceAll("@", ",");
            text = text.replaceAll("#", ",");
            text = text.replaceAll("&", ",");
            text = text.replaceAll("/^", ",");
            text = text.replaceAll("[:]", ",");
            text = text.replaceAll("[*]", "乘");
            text = text.replaceAll("[(]", ",");
            text = text.replaceAll("[)]", ",");
            text = text.replaceAll("[|]", ",");
            text = text.replaceAll("[<]", ",");
            text = text.replaceAll("[>]", ",");
            text = text.replaceAll("[;]", ",");
            text = text.replaceAll("：", ",");
            text = text.replaceAll("\\：", ",");

            text = text.replaceAll("\\”", ",");
            text = text.replaceAll("\\“", ",");
            text = text.replaceAll("☺", "");
            // Straight double quotes are deleted, unlike the curly quotes above, which become
            // commas. Control characters are removed last, after every replacement.
            text = text.replaceAll("\"", "");
            text = AppUtils.stripControlChars(text);
        } catch (Exception e) {

        }
        return text;
    }

    ControlQueue controlQueue;

    /*
    查找切分的字符串的长度
     */
    public int findSynthesizerLength(String text, int i, int num) {
        // Returns how many characters from i make up the next chunk, capped at num. A full chunk
        // is cut back to its last space. If a pause marker lies inside, the chunk ends just before
        // that marker. For example, with text "你好[2秒]世界", i 0, num 10 and "2" at the head of the
        // queue, len is 9, the marker is found at 2, and the method returns 2.
        long len = 0;
        if (text.length() - i > num) {
            len = StringUtil.countLength(text.substring(i, i+num));
        } else {
            len = text.length() - i;
        }
        if (len > num) {
            len = num;
        }
        String newStr = text.substring(i, (int) len + i);
        // 截断到最后一个空格
        if (newStr.contains(" ") && newStr.length() == num && newStr.lastIndexOf(" ") > 0) {
            newStr = newStr.substring(0, newStr.lastIndexOf(" "));
            len = newStr.length();
        }

        int index = 0;
        // 初始化存储停留点的队列
        if (controlQueue.QueueEmpty()) {
            Matcher matcher = DurationFormatter.matcher(text);
            while (matcher.find()) {
                controlQueue.enQueue(matcher.group(1));
            }
        }

        int offset = 0;
        while (controlQueue.QueueLength() > 0) {
            if (!controlQueue.QueueEmpty()) {
                String group = (String) controlQueue.QueuePeek();
                // A marker written as "[" + value + "秒]" is value.length() + 3 characters long;
                // "[1.5秒]" has 6. Markers at the start of the chunk are skipped, and their length
                // goes into offset.
                if (newStr.startsWith("["+group+"秒]")) {
                    newStr = newStr.substring(group.length() + 3);
                    offset += group.length() + 3;
                    controlQueue.deQueue(); // 弹出元素
                } else {
                    break;
                }
            }
        }
        if (!controlQueue.QueueEmpty()) {
            String group = (String) controlQueue.QueuePeek();
            int groupConte = newStr.length();
            if (newStr.contains("[" + group + "秒]")) {
                groupConte = newStr.indexOf("[" + group + "秒]");
            }
            // The chunk length is the offset of the skipped markers plus the text up to the next
            // marker, or up to the end of the chunk if no marker appears in it.
            index += groupConte + offset;
        }
        // An index of 0 means no marker is pending, so the plain length from the capping and space
        // steps is used.
        if (index == 0) {
            return (int) len;
        }
        return index;
    }

    /**
     * Groups the text by pause markers. Each segment before a marker run becomes a SplitText
     * holding its chunks from splitByLength, the summed pause, and delayFrame, the running chunk
     * count up to and including it. For example, "A[1秒][0.5秒]B" forms one run with a pause of 1.5,
     * a group for A and a final group for B with pause 0. The return value is the total number of
     * chunks across all groups.
     */
    protected int splitText(String text, int num) {
        text = TextUtil.normalizeText(text);
        splitTexts.clear();
        Pattern pattern = Pattern.compile("(\\[(\\d+(.\\d+)?)秒\\])+");
        Matcher matcher = pattern.matcher(text);
        // strings[i] is the text before the i-th marker run. A marker at the very start gives an
        // empty strings[0]. A marker at the very end leaves no trailing element, because split
        // drops trailing empty strings, so text of markers alone gives no element at all.
        String[] strings = text.split("(\\[(\\d+(.\\d+)?)秒\\])+");
        int i = 0;
        SplitText splitText = null;
        int textists = 0;
        while (matcher.find()) {
            splitText = new SplitText();
            splitText.setIndex(i);
            float dely = 0;
            // Splitting a run on 秒, [ and ] leaves the numbers between empty pieces. "[1秒][0.5秒]"
            // yields "1" and "0.5", which add up to 1.5.
            String[] split = matcher.group().split("[秒\\[\\]]");
            // 停留时长
            for (String s : split) {
                if (!StringUtil.isEmpty(s)) {
                    dely += Float.parseFloat(s);
                }
            }
            // 停留点前内容为空  合并上一个停留点
            if (i < strings.length && !StringUtil.isEmpty(getSynText(strings[i], true).replace(",", "").trim())) {
                List<String> texts = StringUtil.splitByLength(strings[i], num);
                if (!texts.isEmpty()) {
                    splitText.setTexts(texts);
                    splitText.setDelay(dely);
                    splitTexts.add(splitText);
                    textists += splitText.getTexts().size();
                    splitText.setDelayFrame(textists);
                }
            } else {
                // The pause of an empty segment is added to the last stored group only when i is 2
                // or more; at i 0 or 1 the pause is dropped.
                if (i-1 > 0) {
                    SplitText splitText1 = splitTexts.get(splitTexts.size()-1);
                    splitText1.setDelay(splitText1.getDelay()+dely);
                }
            }
            i++;
        }
        // Text after the last marker run becomes a final group with pause 0. Its delayFrame is
        // left unset.
        if (i < strings.length) {
            splitText = new SplitText();
            splitText.setDelay(0);
            splitText.setTexts(StringUtil.splitByLength(strings[i], num));
            splitText.setIndex(i);
            splitTexts.add(splitText);
            textists += splitText.getTexts().size();
        }
        return textists;
    }

    /**
     * Follows splitText step for step, but cuts segments with StringUtil.splitByLengthV2 instead
     * of splitByLength.
     */
    protected int splitText2(String text, int num) {
        text = TextUtil.normalizeText(text);
        splitTexts.clear();
        Pattern pattern = Pattern.compile("(\\[(\\d+(.\\d+)?)秒\\])+");
        Matcher matcher = pattern.matcher(text);
        String[] strings = text.split("(\\[(\\d+(.\\d+)?)秒\\])+");
        int i = 0;
        SplitText splitText = null;
        int textists = 0;
        while (matcher.find()) {
            splitText = new SplitText();
            splitText.setIndex(i);
            float dely = 0;
            String[] split = matcher.group().split("[秒\\[\\]]");
            // 停留时长
            for (String s : split) {
                if (!StringUtil.isEmpty(s)) {
                    dely += Float.parseFloat(s);
                }
            }
            // 停留点前内容为空  合并上一个停留点
            if (i < strings.length && !StringUtil.isEmpty(getSynText(strings[i], true).replace(",", "").trim())) {
                List<String> texts = StringUtil.splitByLengthV2(strings[i], num);
                if (!texts.isEmpty()) {
                    splitText.setTexts(texts);
                    splitText.setDelay(dely);
                    splitTexts.add(splitText);
                    textists += splitText.getTexts().size();
                    splitText.setDelayFrame(textists);
                }
            } else {
                if (i-1 > 0) {
                    SplitText splitText1 = splitTexts.get(splitTexts.size()-1);
                    splitText1.setDelay(splitText1.getDelay()+dely);
                }
            }
            i++;
        }
        if (i < strings.length) {
            splitText = new SplitText();
            splitText.setDelay(0);
            splitText.setTexts(StringUtil.splitByLengthV2(strings[i], num));
            splitText.setIndex(i);
            splitTexts.add(splitText);
            textists += splitText.getTexts().size();
        }
        return textists;
    }

    // 在音频文件后追加停顿
    protected void addDelay(String filePath, float dely) {
        ArrayList<String> fileList = new ArrayList<>();
        fileList.add(filePath);
        fileList.add(getDelayFile(dely));
        String outputPath = getTmpPath() + "delay.mp3";
        FfmpegCMD.concatFiles(fileList, outputPath, null);
        FileUtil.replaceFile(outputPath, filePath);
    }

    /**
     * Writes the loaded silence clip delay times, so a delay of 3 appends the clip three times.
     * When no stream is passed, the combined file is opened without append mode, which truncates
     * it first.
     */
    protected void addDelay(FileOutputStream outputStream, int delay) {
        for (int i=0; i<delay; i++) {
            try {
                if (outputStream == null) {
                    outputStream = new FileOutputStream(getSynthesizerFilePath());
                }
                outputStream.write(tmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    public static final int VoicePersionChoiceError = 10000;               /*发音人选择错误*/

    public static final int ERR_BUY_NEW_CHARACTER = 100055;  // 本月金牌字符已用尽
    public static final int ERR_NOT_ENOUGH_CHARACTERS = -99999;  // 免费字符已用尽
    public static final int ERR_NOT_VIP_OR_SVIP = -99998;  // 非vip或svip,字符已用尽

    protected int mTotalFrames = 0;

    /**
     * The shown code calls onSynthesizeCombine with 1 before combining and with 2 after the
     * results are saved. onSynthesizeEnd reports status 0 on success, 500 with a message on
     * request or download failure, or 100055. onSynthesizeFile is called only in multi mode.
     */
    public interface SynthesizerManageListener {
        default void onSynthesizeCombine(int type) {

        }

        void onSynthesizeBufferProgress(int value);

        void onSynthesizePlayProgress(int value);

        void onSynthesizeFlameEnd(int flame, String extra);

        void onSynthesizeEnd(int status, String extra);

        void onSynthesizeRange(int start, int end);

        void onSynthesizeFailed(String error);

        void onSynthesizePlaying();

        void onSynthesizePause();

        void onSynthesizeFile(TTSData ttsData, int total) throws IOException;

    }

    /**
     * Converts progress within the current span to progress over the whole text, in percent,
     * truncated to an int. For example, text length 200, start 50, end 100 and current 40 give 25
     * + 40 × 0.25 = 35, so current is itself a percentage within the span.
     */
    public int getTotalProgress(int current) {
        int totalLength = mText.length();
        int startLength = mStartIndex;
        int endLength = mEndIndex;
        return (int)(startLength * 1.0d / mText.length() * 100 + current * ((endLength - startLength) * 1.0d / totalLength));
    }

    public final void setSynthesizerManageListener(SynthesizerManageListener listener){
        mSynthesizerManageListener = listener;
    }

    public SynthesizerManageListener getSynthesizerManageListener(){
        return mSynthesizerManageListener;
    }

    /**
     * Frame files are dot-prefixed names inside the temp directory, such as ".3.pcm", ".3.mp3" and
     * ".synthesizer.mp3" for the combined result.
     */
    protected String getPCMFileName(int i) {
        String filepath = getTmpPath()+"."+i+".pcm";
        return filepath;
    }

    public String getSynthesizerFilePath() {
        String filepath = getTmpPath()+".synthesizer.mp3";
        return filepath;
    }

    protected String getFileName(int i) {
        String filepath = getTmpPath()+"."+i+".mp3";
        return filepath;
    }

    public String getRawPcmFilePath() {
        // Voice ids containing "bd_" keep raw PCM; every other voice uses mp3.
        if (voiceId.contains("bd_")) {
            return StoragePaths.getVoiceDataDir() + "raw.pcm";
        } else {
            return StoragePaths.getVoiceDataDir() + "raw.mp3";
        }
    }

    String voiceId;

    public String getMixPcmFilePath() {
        return StoragePaths.getVoiceDataDir() + "mix.pcm";
    }

    /**
     * Creates the per-voice mix directory as a side effect in multi mode, so the LRC shares its
     * directory with the frame files.
     */
    public String getLrcFilePath() {
        String dir;
        // 如果是合并
        if (isMulti) {
            if (mVoicePerson != null) {
                dir = StoragePaths.getTmpMixDir() + mVoicePerson.ID + StoragePaths.SEPARATOR;
            } else {
                dir = StoragePaths.getTmpMixDir();
            }
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            return dir + "lrc.lrc";
        } else {
            return StoragePaths.getVoiceDataDir() + "lrc.lrc";
        }
    }

    public void clearPcmFile() {
        if (isMulti) {
            // Only multi mode deletes the existing temp directory. The directory is then recreated
            // in both modes, so later frame writes have a place to go.
            FileUtil.deleteIfExists(getTmpPath());
        }
        File mixDir = new File(getTmpPath());
        if (!mixDir.exists()) {
            mixDir.mkdirs();
        }
        FileUtil.deleteIfExists(getLrcFilePath());
    }

    /**
     * In multi mode each call creates the directory if it is missing. A null mVoicePerson falls
     * back to the shared mix directory.
     */
    public String getTmpPath() {
        // 如果是合并
        if (isMulti) {
            String dir;
            if (mVoicePerson != null) {
                dir = StoragePaths.getTmpMixDir() + mVoicePerson.ID + StoragePaths.SEPARATOR;
            } else {
                dir = StoragePaths.getTmpMixDir();
            }
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            return dir;
        } else {
           return StoragePaths.getTmpDir();
        }
    }

    public String getDelayFile(float dely) {
        // Lengths are clamped to at least 0.1 s and cached per tenth of a second. For example,
        // 1.25 gives time 12, so "12.mp3" is shared with 1.2, and whichever length first creates
        // the file is the one kept. A length of 0 maps to "1.mp3".
        if (dely <= 0.1f) {
            dely = 0.1f;
        }
        int time = (int) (dely * 10.0f);
        String outputPath = StoragePaths.getSignDir()+".delay/" + time + ".mp3";
        if (!new File(outputPath).exists()) {
            FfmpegCMD.setVolume(outputPath, AppUtils.divide(dely + "", "1",1));
        }
        return outputPath;
    }

    /**
     * Takes frames 0 through mTotalFrames - 1 in order and skips any that are missing or empty, so
     * gaps just shorten the result. The listener is used without a null check, so it must be set
     * first.
     */
    public void combineAudioFile() {
        ArrayList<String> fileList = new ArrayList<>();
        for (int i=0; i<mTotalFrames; i++){
            if (FileUtil.getFileSizeByPath(mContext, getTmpPath()+"."+i+".mp3") > 0) {
                fileList.add(getTmpPath()+"."+i+".mp3");
            }
        }
        mSynthesizerManageListener.onSynthesizeCombine(1);
        FfmpegCMD.concatFiles(fileList, getSynthesizerFilePath(),null);
    }

    public void savePcmFileAndDeleteSrcFile() {
        if (mTtsData == null) {
            return;
        }

        // Output names carry the filetime prefix that initTTSData set, which keeps saved results
        // from overwriting one another.
        String dstPath = String.format("%s%sraw", StoragePaths.getVoiceDataDir(), mTtsData.filetime);
        String srcPath = getSynthesizerFilePath();
        if (FileUtil.isExistingFile(srcPath)) {
            // With the switch on, the combined audio is copied as plain mp3. Otherwise
            // FileDecryptor.convert writes a .mykj file, and rawPcmFileName records whichever path
            // was made.
            if (FeatureSwitch.getInstance().isEnabled()) {
                mTtsData.rawPcmFileName = dstPath + ".mp3";
                FileUtil.copyFile(srcPath, mTtsData.rawPcmFileName);
            } else {
                FileDecryptor.convert(srcPath, dstPath + ".mykj");
                mTtsData.rawPcmFileName = dstPath + ".mykj";
            }
        }

        // write LRC timing data file
        String lastpath = String.format("%s%slrc.lrc", StoragePaths.getVoiceDataDir(), mTtsData.filetime);
        String lrcPath = getLrcFilePath();
        if (FileUtil.isExistingFile(lrcPath)) {
            File srcFile = new File(lrcPath);
            File dstFile = new File(lastpath);
            try {
                // The temporary LRC is deleted, and lrcFileName is set, only after the copy
                // succeeds; a failed copy leaves the source in place.
                FileUtil.copyFileContent(srcFile, dstFile);
                mTtsData.lrcFileName = lastpath;
                srcFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (isMulti) {
            try {
                mSynthesizerManageListener.onSynthesizeFile(mTtsData, mTotalFrames);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mSynthesizerManageListener.onSynthesizeCombine(2);
    }

    public void cancel() {
        // The flag is set before stopping, so running threads and pending callbacks see the
        // cancellation. This is the only shown listener call guarded against null.
        isCanceled = true;
        stopSpeaking();
        isWorking = false;
        if (mSynthesizerManageListener != null) {
            mSynthesizerManageListener.onSynthesizePause();
        }
    }

    public void end() {
        // Duration is read from the combined file that each caller has just written. The LRC is
        // written after it because its timing is spread over that duration. Status 0 means success.
        mTtsData.duration = AliyunPlayerManager.getInstance().getMetadataDuration(getSynthesizerFilePath()).longValue();
        LrcWriter.write(getLrcFilePath(), 1, 0, 0, 0, mText, mTtsData.duration);
        mSynthesizerManageListener.onSynthesizeEnd(0, "");
    }

    @Deprecated
    public void end(String audioUrl) {
        ExportVoiceManager.getInstance().exportVoice(audioUrl, getTmpPath(), ".synthesizer.mp3",
            new BaseShareExportVoiceDataManage.ResultCallback() {
                @Override
                public void onSuccess() {
                    mTtsData.duration = AliyunPlayerManager.getInstance().getMetadataDuration(getSynthesizerFilePath()).longValue();
                    LrcWriter.write(getLrcFilePath(), 1, 0, 0, 0, mText, mTtsData.duration);
                    mSynthesizerManageListener.onSynthesizeEnd(0, "");
                }

                @Override
                public void onError(String errorMessage) {
                    mSynthesizerManageListener.onSynthesizeEnd(500, "下载失败");
                }
            });
    }

    private void requestCombineText(HashMap<String, Object> params) {
        // When this task already has a combined file, the request is skipped and end() runs right
        // away.
        if (!StringUtil.isEmpty(mTaskId) && mTaskId.equals(params.get("taskId")) && FileUtil.isExistingFile(getSynthesizerFilePath())) {
            end();
            return;
        }
        RequestHelper.requestTestWithRetry(mContext, "1017", new Gson().toJson(params), 0, new LoginListener() {
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // All six listed codes are reported as a single failure code, "100046". "100054"
                // and "100055" first end with status 100055 and then report a failure.
                if (errorCode.equals("100046") || errorCode.equals("100047") || errorCode.equals("100048")
                        || errorCode.equals("100049") || errorCode.equals("100050") || errorCode.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                } else if ("100054".equals(errorCode) || "100055".equals(errorCode)) {
                    mSynthesizerManageListener.onSynthesizeEnd(100055, "本月金牌字符已用尽，您可以切换至普通主播或购买字符加量包");
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                } else {
                    mSynthesizerManageListener.onSynthesizeEnd(500, errorMessage);
                }
            }

            @Override
            public void onSuccess(String text) {
                // A cancel that comes while the request is in flight drops the result here.
                // Nothing is checked again once the download starts.
                if (isCanceled) {
                    return;
                }
                SynInfos synInfos = new Gson().fromJson(text, SynInfos.class);
                // 保存音频链接
                PrefsHelper.put(mContext, "audioUrl", synInfos.intactOssUrl);
                // 下载合成的音频文件
                ExportVoiceManager.getInstance().exportVoice(synInfos.intactOssUrl, //合成的音频链接
                    getTmpPath(), ".synthesizer.mp3", //合成语音保存至mp3文件
                    new BaseShareExportVoiceDataManage.ResultCallback() {
                        @Override
                        public void onSuccess() {
                            end();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            mSynthesizerManageListener.onSynthesizeEnd(500, "下载失败");
                        }
                    });
            }
        });
    }

    public void end(HashMap<String, Object> params, int totalFrames) {
        // In continue mode the listener is not told that combining started.
        if (!isContinue) {
            mSynthesizerManageListener.onSynthesizeCombine(1);
        }
        // More than one frame is combined through the server request. Otherwise, including a
        // totalFrames of 0, frame 0 is copied as the combined file.
        if (totalFrames > 1) {
            requestCombineText(params);
        } else {
            FileUtil.copyFile(getTmpPath()+".0.mp3", getSynthesizerFilePath());
            end();
        }
    }
}
