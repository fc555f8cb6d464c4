package com.my.banana.bl.rxbus;

/**
 * Samples just read from the microphone, posted by RecordService on the "record" tag. Only the
 * first getLength() entries of getData() are filled.
 */
public class RecordDataEvent {
    private final short[] data;
    private final int length;

    public RecordDataEvent(short[] data, int length) {
        this.data = data;
        this.length = length;
    }

    public short[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }
}
