// Stand-in for Honor's ads identifier SDK (com.hihonor.ads.identifier): no Honor service, so there is no id.
package com.hihonor.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        return null;
    }

    public static final class Info {
        public String id;
        public boolean isLimit;
    }
}
