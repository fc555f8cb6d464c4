/*
 * Static, process-wide values read by player setup: rotation defaults to none, mirroring to off
 * and hardware decoding to on, while autoplay, looping and accurate seek stay false until set.
 */
package com.my.banana.bl.aliyunplayer;

import com.aliyun.player.IPlayer;

/**
 * Player settings that AliyunPlayerManager writes before it creates each player.
 */
public class GlobalPlayerConfig {
    public static boolean autoPlay;
    public static IPlayer.RotateMode rotateMode = IPlayer.RotateMode.ROTATE_0;
    public static IPlayer.MirrorMode mirrorMode = IPlayer.MirrorMode.MIRROR_MODE_NONE;

    public static class PlayerOptions {
        public static boolean enableLoop;
        public static boolean enableAccurateSeek;
        public static boolean enableHardwareDecode = true;
    }
}
