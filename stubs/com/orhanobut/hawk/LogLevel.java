// Stand-in for Hawk 1.x (com.orhanobut:hawk) log levels.
package com.orhanobut.hawk;

public enum LogLevel {
    NONE, FULL
}
