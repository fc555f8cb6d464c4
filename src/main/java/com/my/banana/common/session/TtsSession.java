/*
 * Holds one process-wide TtsSession that records the TTSData of the work being edited or played;
 * getInstance creates it on first call and ignores the Context.
 */
package com.my.banana.common.session;

import android.content.Context;

import com.my.banana.bl.db.TTSData;

/**
 * The work currently being edited or played.
 */
public class TtsSession {

    private static TtsSession instance;
    private TTSData currentTts;

    public static synchronized TtsSession getInstance(Context context) {
        if (instance == null) {
            instance = new TtsSession();
        }
        return instance;
    }

    /**
     * Replaces the held work; null is stored as given.
     */
    public void setCurrentTts(TTSData ttsData) {
        currentTts = ttsData;
    }
}
