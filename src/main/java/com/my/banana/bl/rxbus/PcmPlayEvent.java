package com.my.banana.bl.rxbus;

/**
 * The event posted on the "music" tag between the work lists and PlayerService. mp3Path is the
 * mixed file (played first when it exists), pcmPath the raw voice, url the remote MP3; from 1
 * means the request came from a screen that wants progress reports back.
 */
public class PcmPlayEvent {
    public final String action;
    public String mp3Path;
    public String pcmPath;
    public String url;
    public int position;
    public int index;
    public int from;
    public int playId;
    public int type;
    public int offset;
    public int loopCount;
    public int duration;
    public int durationMs;

    public PcmPlayEvent(String action) {
        this.action = action;
    }
}
