/*
 * Holds one piece of split text: its index, a delay given both as a float and as a frame count,
 * and its list of text strings, with plain accessors.
 */
package com.my.banana.bl.tts;

import java.util.List;

public class SplitText {
    private int index;
    private float delay; //间隔
    private int delayFrame;
    private List<String> texts;

    public float getDelay() {
        return delay;
    }

    public int getDelayFrame() {
        return delayFrame;
    }

    public int getIndex() {
        return index;
    }

    public List<String> getTexts() {
        return texts;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setDelayFrame(int delayFrame) {
        this.delayFrame = delayFrame;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }

    /**
     * texts must be set before this is called, since its size is printed as the total frame count.
     */
    @Override
    public String toString() {
        return "SplitText{" +
                "index=" + index +
                ", delay=" + delay +
                ", total frame=" + texts.size() +
                ", delayFrame=" + delayFrame +
                ", texts=" + texts +
                '}';
    }
}
