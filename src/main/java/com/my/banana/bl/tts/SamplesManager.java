/*
 * Loads three kinds of sample lists from the TTS request service by request code and hands them to
 * listeners. Each list is held in memory: a field, or for texts a map keyed by category id. A hit
 * answers the listener at once. A miss calls fetch, which runs the request on a new thread, stores
 * a good reply in a file and falls back to that file when anything fails. Listeners are called
 * from that thread or from the request's callback, not posted to the main thread.
 */
package com.my.banana.bl.tts;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.MyApplication;
import com.my.banana.bl.bizinterface.RequestHelper;
import com.my.banana.bl.bizinterface.model.RecordSamples;
import com.my.banana.bl.bizinterface.model.TextSamples;
import com.my.banana.bl.bizinterface.model.TextSamplesType;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.util.manager.RefreshListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Record samples (1024), text sample categories (1025) and the texts of one category (1026,
 * {"typeId": id}). Each reply is kept in memory and in a file of the samples dir; a failed request
 * falls back to that file, so the lists still show offline once they have been fetched.
 */
public class SamplesManager extends RefreshListener {
    static final String RECORD = "1024";
    static final String TEXT_TYPES = "1025";
    static final String TEXT_BY_TYPE = "1026";

    /**
     * volatile so the double-checked lock in instance() publishes a fully built object.
     */
    private static volatile SamplesManager instance;
    private final Context context;
    private final Gson gson = new Gson();
    private RecordSamples recordSamples;
    private TextSamplesType textSamplesType;
    /**
     * Synchronized because fetch replies put into it from background threads.
     */
    private final Map<String, TextSamples> textSamples = Collections.synchronizedMap(new HashMap<>());

    public interface RecordSamplesListener {
        void onSuccess(RecordSamples samples);
        void onFail();
    }

    public interface TextSamplesTypeListener {
        void onSuccess(TextSamplesType samplesType);
        void onFail();
    }

    public interface TextSamplesListener {
        void onSuccess(TextSamples samples);
        void onFail();
    }

    interface Reply<T> {
        void onReply(T bean);
    }

    SamplesManager(Context context) {
        this.context = context;
    }

    public static SamplesManager instance() {
        if (instance == null) {
            synchronized (SamplesManager.class) {
                if (instance == null) {
                    instance = new SamplesManager(MyApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /** "record" refetches the record samples, "text" the text sample categories. */
    @Override
    public void onRefresh(String key) {
        if ("record".equals(key)) {
            // A refresh assigns the result even when it is null, so a refetch that fails with no
            // cache file clears the list and the next getter fetches again.
            fetch(RECORD, "", RecordSamples.class, bean -> recordSamples = bean);
        } else if ("text".equals(key)) {
            fetch(TEXT_TYPES, "", TextSamplesType.class, bean -> textSamplesType = bean);
        }
    }

    /** True once the categories are known; otherwise starts loading them and returns false. */
    public boolean getTextSamples() {
        // Only a non-null category list counts as loaded.
        if (textSamplesType != null) {
            return true;
        }
        onRefresh("text");
        return false;
    }

    public void getTextSamplesType(TextSamplesTypeListener listener) {
        if (textSamplesType != null) {
            listener.onSuccess(textSamplesType);
            return;
        }
        fetch(TEXT_TYPES, "", TextSamplesType.class, bean -> {
            // Stored even when null, for the same reason as in onRefresh: a failure makes the next
            // call fetch again.
            textSamplesType = bean;
            if (bean != null) {
                listener.onSuccess(bean);
            } else {
                listener.onFail();
            }
        });
    }

    public void getTextSamplesByType(TextSamplesListener listener, String typeId) {
        // Only successful replies enter the map, so a category that failed is requested again next
        // time.
        TextSamples cached = textSamples.get(typeId);
        if (cached != null) {
            listener.onSuccess(cached);
            return;
        }
        Map<String, String> body = new HashMap<>();
        // The body's hash becomes part of the cache file name, so each category id gets its own
        // file.
        body.put("typeId", typeId);
        fetch(TEXT_BY_TYPE, gson.toJson(body), TextSamples.class, bean -> {
            if (bean != null) {
                textSamples.put(typeId, bean);
                listener.onSuccess(bean);
            } else {
                listener.onFail();
            }
        });
    }

    /** The 1024 reply carries no type, so every type gets the whole list. */
    public void getRecordSamplesByType(RecordSamplesListener listener, String type) {
        // A non-null list answers the listener synchronously; otherwise the answer comes later
        // from fetch.
        if (recordSamples != null) {
            listener.onSuccess(recordSamples);
            return;
        }
        fetch(RECORD, "", RecordSamples.class, bean -> {
            recordSamples = bean;
            if (bean != null) {
                listener.onSuccess(bean);
            } else {
                listener.onFail();
            }
        });
    }

    /**
     * Requests code on a new thread; a reply with status "0" is saved to the cache file, any
     * failure reads the file instead. The reply gets null when neither gives a bean.
     */
    <T> void fetch(String code, String json, Class<T> type, Reply<T> reply) {
        // The name joins the request code with the absolute hash of the body, so replies to
        // different bodies land in different files.
        File cache = new File(StoragePaths.getSamplesDir(), "samples_" + code + "_" + Math.abs(json.hashCode()) + ".json");
        new Thread(() -> {
            try {
                RequestHelper.requestTts(context, code, json, new LoginListener() {
                    @Override
                    public void onSuccess(String content) {
                        T bean = null;
                        try {
                            // A reply with no status field counts as success; content that is not
                            // JSON throws and falls back to the file.
                            if ("0".equals(new JSONObject(content).optString("status", "0"))) {
                                bean = gson.fromJson(content, type);
                                // The file is only written after Gson parsed the reply, so it
                                // holds the last reply that parsed.
                                FileUtil.writeStringToFile(cache.getPath(), content, false);
                            }
                        } catch (Exception e) {
                            bean = null;
                        }
                        // A non-zero status or a parse failure answers from the last saved reply
                        // instead.
                        reply.onReply(bean != null ? bean : readCache(cache, type));
                    }

                    @Override
                    public void onFailed(String error) {
                        reply.onReply(readCache(cache, type));
                    }

                    @Override
                    public void onFailed(String error, String content) {
                        reply.onReply(readCache(cache, type));
                    }
                });
            } catch (Exception e) {
                // Also covers an exception thrown while sending the request, so the reply still
                // gets an answer from the file.
                reply.onReply(readCache(cache, type));
            }
        }).start();
    }

    /**
     * Returns null when the file is missing, unreadable or not valid JSON for the type.
     */
    private <T> T readCache(File cache, Class<T> type) {
        try {
            Reader reader = new InputStreamReader(new FileInputStream(cache), "UTF-8");
            try {
                return gson.fromJson(reader, type);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
