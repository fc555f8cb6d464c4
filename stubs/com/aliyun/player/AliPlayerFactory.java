// Stand-in for the Aliyun player SDK (com.aliyun.player) factory.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context, String traceId) {
        return new AliPlayer();
    }
}
