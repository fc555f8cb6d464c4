package com.my.banana.common.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.bl.bizinterface.ChargeInfoLoader;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.common.util.CryptoUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;

import java.util.List;

/**
 * The charge options, fetched ahead of the charge screen: kept in memory for it and written to
 * the charge file it reads when its own fetch fails.
 */
public class CacheHelper {

    private static CacheHelper instance;
    private final Context context;
    private volatile List<ChargeInfo> chargeInfos;

    private CacheHelper(Context context) {
        this.context = context;
    }

    public static synchronized CacheHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void load() {
        new ChargeInfoLoader(context).fetchChargeInfo(new ChargeInfoLoader.ChargeInfoCallback() {
            @Override
            public void onLoaded(List<ChargeInfo> list) {
                chargeInfos = list;
                FileUtil.writeStringToFile(StoragePaths.getChargeFile(),
                        CryptoUtils.encrypt(new Gson().toJson(list), "charge_key^"), false);
            }

            @Override
            public void onFailed(String error) {
            }
        });
    }

    /** The options of the last fetch, or null before one succeeded. */
    public List<ChargeInfo> getChargeInfos() {
        return chargeInfos;
    }
}
