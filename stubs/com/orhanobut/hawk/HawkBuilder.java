// Stand-in for Hawk 1.x (com.orhanobut:hawk) builder: keeps the settings; build() marks init done.
package com.orhanobut.hawk;

import android.content.Context;

public class HawkBuilder {
    public enum EncryptionMethod {
        HIGHEST, MEDIUM, NO_ENCRYPTION
    }

    private final Context context;
    private EncryptionMethod encryptionMethod = EncryptionMethod.MEDIUM;
    private Storage storage;
    private LogLevel logLevel = LogLevel.NONE;

    HawkBuilder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Empty Storage here; Hawk's is SQLite-backed.
     */
    public static Storage newSqliteStorage(Context context) {
        return new Storage() {
        };
    }

    public HawkBuilder setEncryptionMethod(EncryptionMethod method) {
        this.encryptionMethod = method;
        return this;
    }

    public HawkBuilder setStorage(Storage storage) {
        this.storage = storage;
        return this;
    }

    public HawkBuilder setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /**
     * Unlike Hawk, sets up no storage or encryption.
     */
    public void build() {
        Hawk.built = true;
    }
}
