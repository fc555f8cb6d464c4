package com.my.banana.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a work's lyric file to where exported works go. */
public class LrcFileHelper {

    public static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }

    /** Copies src to dst; false when src is missing or the copy fails. */
    public static boolean saveFile(String src, String dst) {
        if (!exists(src)) return false;
        File out = new File(dst);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) os.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
