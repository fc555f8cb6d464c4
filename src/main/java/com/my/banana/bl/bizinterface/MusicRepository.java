/*
 * Serves the background-music list either from a JSON file in the app's files directory or from a
 * network request whose raw body is written to that file, so both paths parse the same form with
 * Gson into BgmMusicResult. loadMusic is the refresh-only path: it forces the network request and
 * ignores the result, leaving the new file for later loadMusicItems calls.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.bl.bizinterface.model.BgMusicItems;
import com.my.banana.bl.bizinterface.model.BgmMusicResult;
import com.my.banana.common.util.FileUtil;
import com.my.banana.login.callback.LoginListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The background-music catalogue, fetched under request code "1076" and kept in a file so a later
 * screen opens from it.
 */
public class MusicRepository {

    /**
     * Answers from the kept catalogue unless refresh is set or none is kept yet.
     */
    public void loadMusicItems(boolean refresh, final LoadCallback callback, Context context) {
        File cache = cacheFile(context);
        // The file path runs on the caller's thread and can call back before loadMusicItems
        // returns; the network path calls back once ApiRequest's request answers.
        if (!refresh && cache.exists()) {
            try {
                BgmMusicResult result = new Gson().fromJson(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8), BgmMusicResult.class);
                // A file that parses but holds no items is ignored and the catalogue is fetched
                // again.
                if (result != null && result.items != null) {
                    callback.onSuccess(result.items);
                    return;
                }
            } catch (Exception e) {
                // A read or parse error is only logged; control falls through to the network
                // request.
                e.printStackTrace();
            }
        }
        ApiRequest.post(context, "1076", null, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                BgmMusicResult result = new Gson().fromJson(body, BgmMusicResult.class);
                if (result == null || result.items == null) {
                    callback.onFailed();
                    return;
                }
                // Written only after the reply parsed with items, and before onSuccess is called.
                FileUtil.writeStringToFile(cache.getPath(), body, false);
                callback.onSuccess(result.items);
            }

            @Override
            public void onFailed(String error) {
                callback.onFailed();
            }
        });
    }

    /**
     * Refreshes the kept catalogue for the next time.
     */
    public void loadMusic(Context context) {
        loadMusicItems(true, new LoadCallback() {
            @Override
            public void onSuccess(ArrayList<BgMusicItems> items) {
            }

            @Override
            public void onFailed() {
            }
        }, context);
    }

    private static File cacheFile(Context context) {
        return new File(context.getFilesDir(), "bgmusic.json");
    }

    public interface LoadCallback {
        void onSuccess(ArrayList<BgMusicItems> items);

        void onFailed();
    }
}
