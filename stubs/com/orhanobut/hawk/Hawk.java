// Stand-in for Hawk 1.x (com.orhanobut:hawk): init returns the builder; the app never puts or gets.
package com.orhanobut.hawk;

import android.content.Context;

public final class Hawk {
    static boolean built;

    public static HawkBuilder init(Context context) {
        return new HawkBuilder(context);
    }
}
