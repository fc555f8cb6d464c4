/*
 * Wraps java.io.File work on string paths: existence checks, recursive deletion, copying, moving,
 * text reading and writing, sizes, name parsing, MD5 and recursive listing. Byte copying goes
 * through copy with an 8 KB buffer; copyFile and copyRawResource delete the target when copying
 * fails, and moveFile tries a rename before falling back to copyFile plus deleting the source. No
 * state is shared between calls, and each method opens and closes its own streams. Most failures
 * come back as false, 0 or "", but copyFileContent and listFilesRecursively throw IOException.
 */
package com.my.banana.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File helpers over plain paths. Paths may be null where callers pass optional files: a null path
 * does not exist and has size 0.
 */
public class FileUtil {

    public static boolean isExistingFile(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean deleteIfExists(String path) {
        // Returns false both when nothing is there and when File.delete fails, which includes a
        // non-empty directory.
        return isExistingFile(path) && new File(path).delete();
    }

    /** Deletes everything inside the directory and keeps the directory itself. */
    public static void clearDirectory(String path) {
        // listFiles gives null for a missing path or a plain file, so both cases return without
        // doing anything.
        File[] children = path == null ? null : new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteRecursively(child);
        }
    }

    /**
     * Children are removed first because File.delete only removes empty directories; failed
     * deletes are ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // Returns true when the directory already exists; returns false when a plain file occupies
        // the path.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void copyFileContent(File source, File target) throws IOException {
        // The absolute form gives a bare name such as "out.mp3" a parent, so the null check only
        // skips a root.
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    /**
     * Copies until end of stream without closing either stream; the callers own and close them.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** Returns false, leaving no partial target, when the source can't be copied. */
    public static boolean copyFile(String sourcePath, String targetPath) {
        try {
            copyFileContent(new File(sourcePath), new File(targetPath));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes whatever partial target the failed copy left.
            new File(targetPath).delete();
            return false;
        }
    }

    /** Closes the stream, if any, ignoring a failure to close. */
    public static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    public static boolean moveFile(String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        File target = new File(targetPath);
        // Moving a file onto itself is refused, because the delete below would otherwise destroy
        // the source.
        if (!source.exists() || !source.canRead() || source.getAbsoluteFile().equals(target.getAbsoluteFile())) {
            return false;
        }
        // Clears any old target, so the result holds only the source's bytes.
        target.delete();
        // A rename fails between file systems, so the fallback copies and then deletes the source;
        // false is returned if that delete fails, even though the target already holds the copy.
        if (new File(sourcePath).renameTo(target)) {
            return true;
        }
        return copyFile(sourcePath, targetPath) && new File(sourcePath).delete();
    }

    /** Puts the source file in the target's place. */
    public static boolean replaceFile(String sourcePath, String targetPath) {
        return moveFile(sourcePath, targetPath);
    }

    /** Copies a raw resource to dir/name unless that file is already there. */
    public static void copyRawResource(Context context, int resId, String name, String dir) {
        File target = new File(dir, name);
        // A zero-length file, such as one left by an interrupted copy, is written again rather
        // than skipped.
        if (target.exists() && target.length() > 0) {
            return;
        }
        createDirectory(dir);
        try (InputStream in = context.getResources().openRawResource(resId); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
        }
    }

    /**
     * With append true the text goes at the end of an existing file; a null text throws
     * NullPointerException, which is not caught.
     */
    public static boolean writeStringToFile(String path, String text, boolean append) {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The whole file as UTF-8 text, or "" when it can't be read. */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            // The whole buffer is decoded at once, so UTF-8 characters split across two 8 KB reads
            // stay intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static long getFileSize(Context context, File file) {
        // File.length already gives 0 for a missing file, so null and missing both yield 0.
        return file == null ? 0 : file.length();
    }

    /** Size in bytes of a file path or a content:// uri; 0 when it doesn't exist. */
    public static long getFileSizeByPath(Context context, String path) {
        if (path == null) {
            return 0;
        }
        if (path.startsWith("content://")) {
            try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r")) {
                // getStatSize can be -1 when the provider doesn't know the size.
                return fd == null ? 0 : fd.getStatSize();
            } catch (IOException | RuntimeException e) {
                return 0;
            }
        }
        return new File(path).length();
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static String getFileNameWithoutExtension(String path) {
        return removeExtension(getFileName(path));
    }

    /** Drops the last extension of the file name: "a/b.mp3.mykj" gives "a/b.mp3". */
    public static String removeExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last separator, so "a.b/c" is returned unchanged (dot at 1,
        // separator at 3).
        return dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path;
    }

    /** The last extension without its dot, "" when the name has none. */
    public static String getFileExtension(String path) {
        int dot = path.lastIndexOf('.');
        // "a/b.mp3.mykj" gives "mykj"; "a.b/c" gives "".
        return dot > path.lastIndexOf(File.separatorChar) ? path.substring(dot + 1) : "";
    }

    /** The directory of the path, with a trailing separator. */
    public static String getParentDirectory(String path) {
        String parent = new File(path).getAbsoluteFile().getParent();
        // getParent is null only for a root, which yields the bare separator.
        return parent == null ? File.separator : parent + File.separator;
    }

    public static String getLastModifiedTime(String path) {
        // Uses the device's locale and time zone; a missing file has lastModified 0, so it shows
        // the epoch in local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(new File(path).lastModified()));
    }

    /** Hex MD5 of the file's bytes, "" when it can't be read. */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Formatter prints a negative byte unsigned, so -1 becomes "ff" and the digest
                // always gives 32 hex digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** Every file (not directory) under the directory, depth first; throws if it isn't a directory. */
    public static List<File> listFilesRecursively(String path) throws IOException {
        File dir = new File(path);
        // A missing path also fails this check.
        if (!dir.isDirectory()) {
            throw new IOException("not a directory: " + path);
        }
        List<File> files = new ArrayList<>();
        collect(dir, files);
        return files;
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        // An unreadable subdirectory yields null and is skipped without error.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }
}
