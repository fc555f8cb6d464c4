package com.my.banana.bl.rxbus;

/**
 * A command for RecordService on the "record" tag: action 1 start, 2 resume, 3 pause/stop; seg is
 * the number of the segment file (seg.pcm in the tmp dir) the take is written to.
 */
public class RecordEvent {
    public final int action;
    public final int seg;

    public RecordEvent(int action, int seg) {
        this.action = action;
        this.seg = seg;
    }
}
