/*
 * Drains the queued spends one at a time. Refresh reads the file and sends its first entry. Each
 * success updates the local coin balance, posts a "coin" refresh and sends the next entry. The
 * syncing flag keeps a second refresh from starting a parallel chain. The file is reread before
 * each removal, so entries added while a request is in flight stay queued.
 */
package com.my.banana.common.coin;

import android.content.Context;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.bl.bizinterface.PayRequest;
import com.my.banana.bl.bizinterface.model.ConsumeCoinInfo;
import com.my.banana.bl.db.CoinAccount;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.CryptoUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Sends the coin spends that PayInfoManage queued in the encrypted consume cache while the server
 * could not be reached, oldest first. Each one sent leaves the file; the first failure stops the
 * run and keeps the rest for the next refresh.
 */
public class CoinSyncManager {

    /**
     * The same key decrypts the file and re-encrypts it after each removal.
     */
    private static final String KEY = "consumeCache";
    private static CoinSyncManager instance;
    private final Context context;
    /**
     * Guarded by this object's lock; true while a send chain is running.
     */
    private boolean syncing;

    private CoinSyncManager(Context context) {
        this.context = context;
    }

    public static synchronized CoinSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new CoinSyncManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void refresh() {
        if (syncing) {
            return;
        }
        ConsumeCoinInfo cache = readCache();
        // A missing, unreadable or empty cache means nothing to send, and syncing stays false.
        if (cache == null || cache.list == null || cache.list.isEmpty()) {
            return;
        }
        syncing = true;
        send(cache.list.get(0));
    }

    private void send(ConsumeCoinInfo spend) {
        new PayRequest(context).submit(new PayRequest.PayRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The result string is parsed as the new balance and replaces both the in-memory
                // and the stored balance.
                UserInfo.getInstance().netCoins = Integer.parseInt(result);
                CoinAccount.getInstance(context).setCoinBalance(Integer.parseInt(result));
                RxBus.get().post("refresh", new RefreshEvent("coin"));
                ConsumeCoinInfo next;
                // Removal and the flag change happen under the lock, so a refresh in between sees
                // either the running chain or the shortened queue.
                synchronized (CoinSyncManager.this) {
                    next = removeFirst();
                    syncing = next != null;
                }
                // Sent outside the lock; with spends A, B and C queued, the chain sends A, B, then
                // C, and the last removal deletes the file.
                if (next != null) {
                    send(next);
                }
            }

            @Override
            public void onFailed(String info) {
                synchronized (CoinSyncManager.this) {
                    // The failed spend stays first in the file and is sent again on the next
                    // refresh.
                    syncing = false;
                }
            }
        }, spend.consumecoins, spend.descinfo, spend.consumetype);
    }

    /** Drops the spend just sent (new ones are appended behind it) and returns the next, if any. */
    private ConsumeCoinInfo removeFirst() {
        ConsumeCoinInfo cache = readCache();
        if (cache == null || cache.list == null || cache.list.size() <= 1) {
            // With one entry or none left, the whole file is deleted instead of an empty list
            // being written.
            new File(StoragePaths.getConsumeCacheFile()).delete();
            return null;
        }
        cache.list.remove(0);
        FileUtil.writeStringToFile(StoragePaths.getConsumeCacheFile(),
                CryptoUtils.encrypt(new Gson().toJson(cache), KEY), false);
        return cache.list.get(0);
    }

    private ConsumeCoinInfo readCache() {
        File file = new File(StoragePaths.getConsumeCacheFile());
        if (!file.exists()) {
            return null;
        }
        try {
            String json = CryptoUtils.decrypt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), KEY);
            return new Gson().fromJson(json, ConsumeCoinInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
