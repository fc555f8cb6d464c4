// Stand-in for the Aliyun player SDK (com.aliyun.player) info codes.
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition, BufferedPosition
}
