// Stand-in for the native curl library's file helpers, plus the one server setting (system property banana.server).
package com.mingyang.jni.curl.utils;

import android.content.Context;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class Misc {
    private static String installId;

    public static String getAppDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /** Requests go over plain HTTP to the loopback server, so there is no certificate to put in place. */
    public static void copyCertFile(Context context) {
        new File(getAppDir(context)).mkdirs();
    }

    public static String baseUrl() {
        return System.getProperty("banana.server", "http://127.0.0.1:8765");
    }

    /** Addresses on *.example hosts are served by the same server under /ext/{host}/{path}. */
    public static String serverUrl(String url) {
        try {
            URI u = URI.create(url);
            if (u.getHost() == null || !u.getHost().endsWith(".example")) return url;
            return baseUrl() + "/ext/" + u.getHost() + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
        } catch (IllegalArgumentException e) {
            return url;
        }
    }

    /** A random id kept in the app folder: the install the server binds a login session to. */
    public static synchronized String installId(Context context) {
        if (installId != null) return installId;
        try {
            if (context == null) return installId = UUID.randomUUID().toString();
            File f = new File(getAppDir(context), "install.id");
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            return installId = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return installId = UUID.randomUUID().toString();
        }
    }
}
