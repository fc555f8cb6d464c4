/*
 * Holds one shared set of network request managers and a builder for JSON POST calls. Each getter
 * lazily takes a RequestManager from HttpManager and points it at "cacert.pem" in the app
 * directory. Later calls reuse that manager. init restarts HttpManager, while uninit shuts it down
 * and clears the cached managers so the getters build new ones. PostRequest gathers url, secret,
 * token and a manager, then forwards the request and passes its HttpCallback events one-to-one to
 * a RequestCallback2.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.mingyang.jni.curl.HttpCallback;
import com.mingyang.jni.curl.HttpManager;
import com.mingyang.jni.curl.RequestManager;
import com.mingyang.jni.curl.utils.Misc;

import java.util.HashMap;
import java.util.Map;

public enum BizNetWrapper {
    INSTANCE;

    /**
     * Cached managers start null and are filled on first use by the matching getter.
     */
    RequestManager mTTSRequest;
    RequestManager mShareRequest;
    RequestManager mTestRequest;

    /**
     * The context is used only on the first call to build the cert path. Later calls return the
     * cached manager and ignore the argument.
     */
    public RequestManager getTTSRequestManager(Context context) {
        if (mTTSRequest == null) {
            mTTSRequest = HttpManager.INSTANCE.getRequest();
            mTTSRequest.setCertPath(Misc.getAppDir(context) + "cacert.pem");
        }
        return mTTSRequest;
    }
    public RequestManager getShareRequestManager(Context context) {
        if (mShareRequest == null) {
            mShareRequest = HttpManager.INSTANCE.getRequest();
            mShareRequest.setCertPath(Misc.getAppDir(context) + "cacert.pem");
        }
        return mShareRequest;
    }
    public RequestManager getTestRequestManager(Context context) {
        if (mTestRequest == null) {
            mTestRequest = HttpManager.INSTANCE.getRequest();
            mTestRequest.setCertPath(Misc.getAppDir(context) + "cacert.pem");
        }
        return mTestRequest;
    }

    /**
     * Uninit runs before Init, so calling init again restarts HttpManager. Unlike uninit, it
     * leaves the cached managers in place.
     */
    public void init(Context context) {
        HttpManager.INSTANCE.Uninit();
        HttpManager.INSTANCE.Init(15, context);
    }

    /**
     * After this, the next call to getShareRequestManager, getTTSRequestManager or
     * getTestRequestManager fetches a fresh manager from HttpManager.
     */
    public void uninit() {
        HttpManager.INSTANCE.Uninit();
        mShareRequest = null;
        mTTSRequest= null;
        mTestRequest = null;

    }

    /**
     * A chained builder where each setter returns this. setRequestManager must be called before
     * posting, or postJson dereferences null.
     */
    public static class PostRequest {
        private RequestManager requestManager;
        /**
         * url defaults to an empty string, while secret and token stay null until set.
         */
        private String url = "";
        /**
         * Created empty in the constructor and filled by no method here, so postJson sends an
         * empty map.
         */
        private Map<String, String> params;
        private String secret;
        private String token;

        public PostRequest() {
            params = new HashMap<>();
        }

        public PostRequest setUrl(String url) {
            this.url = url;
            return this;
        }

        public PostRequest setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public PostRequest setToken(String token) {
            this.token = token;
            return this;
        }

        public PostRequest setRequestManager(RequestManager requestManager) {
            this.requestManager = requestManager;
            return this;
        }

        /**
         * Returns whatever int the manager's postJson returns. The anonymous HttpCallback only
         * relays fail, progress and success to the caller's callback.
         */
        public int postJson(int type, final RequestCallback2 callback) {
            return requestManager.postJson(type, url, params, secret, token, new HttpCallback() {
                @Override
                public void fail(int nErrorType) {
                    callback.fail(nErrorType);
                }

                @Override
                public void progress(float progress) {
                    callback.progress(progress);
                }

                @Override
                public void success(String result) {
                    callback.success(result);
                }
            });
        }

        /**
         * Same relay as postJson, but goes through postJson2 with the page number placed before
         * the url.
         */
        public int postJsonPaged(int type, int page, final RequestCallback2 callback) {
            return requestManager.postJson2(type, page, url, params, secret, token,new HttpCallback() {
                @Override
                public void fail(int nErrorType) {
                    callback.fail(nErrorType);
                }

                @Override
                public void progress(float progress) {
                    callback.progress(progress);
                }

                @Override
                public void success(String result) {
                    callback.success(result);
                }
            });
        }
    }

    /**
     * Receives the relayed results. fail gets the error-type int that HttpCallback reports.
     */
    public interface RequestCallback2 {
        void success(String resultString);

        void fail(int statusCode);

        void progress(float progress);
    }
}
