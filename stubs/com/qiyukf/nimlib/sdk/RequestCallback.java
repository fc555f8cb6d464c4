// Stand-in for the Qiyu customer-service SDK (com.qiyukf) request callback.
package com.qiyukf.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
