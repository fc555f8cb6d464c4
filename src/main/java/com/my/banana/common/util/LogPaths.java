package com.my.banana.common.util;

/** The two log files that the log screen shares and clears. */
public class LogPaths {
    public static String logPath = StoragePaths.getLogDir() + "log.txt";
    public static String debugLogPath = StoragePaths.getLogDir() + "debug.txt";
}
