package com.my.banana.bl.tts;

import java.util.LinkedList;

/**
 * First-in first-out queue of the pause markers ("0.5" of "[0.5秒]") still ahead in the text.
 */
public class ControlQueue {
    private final LinkedList<String> items = new LinkedList<>();

    public void enQueue(String item) {
        items.addLast(item);
    }

    /** Removes and returns the oldest item, or null when empty. */
    public String deQueue() {
        return items.pollFirst();
    }

    public String QueuePeek() {
        return items.peekFirst();
    }

    public boolean QueueEmpty() {
        return items.isEmpty();
    }

    public int QueueLength() {
        return items.size();
    }
}
