/*
 * Keeps an in-memory list of ChargeInfo records and picks where it comes from: a server fetch, an
 * encrypted local file, or an encrypted bundled asset. refreshData compares a RemoteConfig version
 * with the one saved in AppPreferences, and checks a two-hour fetch timestamp, to choose between
 * fetchFromServer and loadFromFile. A file that cannot be parsed is deleted and replaced by a
 * fetch. A successful fetch replaces the list, records the version and rewrites the file; a failed
 * or offline fetch reads the file or the asset instead. onRefresh and requestChargeInfo are the
 * entry points, and refreshData sets the filePath and localVersion that the later steps read.
 */
package com.my.banana.character.cache;

import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.ErrorReporter;
import com.my.banana.common.util.CryptoUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.XXPermissions;
import com.my.banana.MyApplication;
import com.my.banana.bl.bizinterface.ChargePackageFetcher;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.util.manager.RefreshListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;


/**
 * Process-wide singleton, refreshed via onRefresh from RefreshListener.
 */
public class CharacterPackageLoader extends RefreshListener {
    private static volatile CharacterPackageLoader instance;
    private String filePath;
    /**
     * Shared by all load paths; it can become null when a parse yields null.
     */
    private List<ChargeInfo> chargeInfos = new ArrayList<>();
    private int localVersion = 0;
    private int remoteVersion = 0;
    private final MyApplication application = MyApplication.getInstance();


    private CharacterPackageLoader() {
    }

    /**
     * Each line is decrypted and parsed as a whole list, so the last line read decides the result.
     * A null list, or a first element that serializes to "{}", deletes the file and fetches again.
     */
    private void loadFromFile(File file) {
        try (InputStream instream = new FileInputStream(file)) {
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            while ((line = buffreader.readLine()) != null) {
                Gson gson = new Gson();
                String json = CryptoUtils.decrypt(line, "charge_key^");
                List<ChargeInfo> chargeInfos1 = gson.fromJson(json, new TypeToken<List<ChargeInfo>>() {
                }.getType());
                chargeInfos = chargeInfos1;
                if (chargeInfos1 == null) {
                    file.delete();
                    fetchFromServer();
                    return;
                }
                String string = gson.toJson(chargeInfos.get(0));
                if (string.equals("{}")) {
                    file.delete();
                    fetchFromServer();
                    return;
                }
            }
            // Reached only when every line parsed to a non-empty list; it marks the saved version
            // as equal to localVersion.
            AppPreferences.getInstance().setCharacterPackageVersion(localVersion);
            instream.close();
        } catch (Exception e) {
            file.delete();
            fetchFromServer();
        }
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static CharacterPackageLoader getInstance() {
        if (instance == null) {
            synchronized (CharacterPackageLoader.class) {
                if (instance == null) {
                    instance = new CharacterPackageLoader();
                }
            }
        }
        return instance;
    }

    private void fetchFromServer() {
        loadCharacterPackage(null);
    }


    private void refreshData() {
        filePath = StoragePaths.getCharge2File();
        remoteVersion = AppPreferences.getInstance().getCharacterPackageVersion();
        localVersion = RemoteConfig.getInstance().getCharacterPackageVersion();
        File targetFile = new File(filePath);
        // A RemoteConfig version above the saved one means the file is stale, so it is dropped and
        // fetched whatever the time.
        if(localVersion > remoteVersion){
            targetFile.delete();
            fetchFromServer();
        }else {
            long currentTime = System.currentTimeMillis()/1000;
            long lastUpdateTime = (Long) PrefsHelper.get(application,"character_package_version_time", 0L);
            boolean havePermission = XXPermissions.isGranted(application,android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            // 7200 seconds is two hours: last fetch at 1000 and now 8300 gives 7300, so the file
            // is deleted and fetched again. Within two hours and with a non-empty list, nothing
            // happens.
            if(currentTime - lastUpdateTime > 7200){
                if(targetFile.exists()){
                    targetFile.delete();
                }
                fetchFromServer();

            }else if(chargeInfos == null || chargeInfos.size() ==0){
                // The file is read only when MANAGE_EXTERNAL_STORAGE is granted; otherwise the
                // network path is used.
                if(targetFile.exists() && havePermission){
                    loadFromFile(targetFile);

                }else {
                    fetchFromServer();
                }
            }
        }
    }

    /**
     * callback may be null when called internally.
     */
    private void loadCharacterPackage(ChargePackageFetcher.Callback callback){
        if (AppUtils.isNetworkAvailable(application)) {
            // Written before the fetch completes, so a failed attempt also restarts the two-hour
            // window.
            PrefsHelper.put(application, "character_package_version_time", System.currentTimeMillis() / 1000);
            new ChargePackageFetcher(application).fetch(new ChargePackageFetcher.Callback() {
                @Override
                public void onFailed(String errorMsg) {
                    if(callback != null){
                        callback.onFailed(errorMsg);
                    }
                    // Fallback order: the cached file, then the asset, which is decrypted with the
                    // same key as the file.
                    File targetFile = new File(filePath);
                    if (targetFile.exists()) {
                        loadFromFile(targetFile);
                    } else {
                        String dataStr;
                        dataStr = AppUtils.readAssetText(application, "character_package.data");
                        String replace = CryptoUtils.decrypt(dataStr, "charge_key^");
                        Gson gson = new Gson();
                        chargeInfos = gson.fromJson(replace, new TypeToken<List<ChargeInfo>>() {
                        }.getType());
                    }
                }

                @Override
                public void onSuccess(List<ChargeInfo> data) {
                    if(callback != null){
                        callback.onSuccess(data);
                    }
                    // Server data replaces the list, then it is re-encrypted to filePath so later
                    // offline loads can use it.
                    chargeInfos = data;
                    // 记录已拉取的角色包版本
                    AppPreferences.getInstance().setCharacterPackageVersion(localVersion);
                    Gson gson = new Gson();
                    String resultStr = gson.toJson(chargeInfos);
                    String fileResult = CryptoUtils.encrypt(resultStr, "charge_key^");
                    FileUtil.writeStringToFile(filePath, fileResult, false);
                    ErrorReporter.report("FileUtil.saveFile ");
                }
            });
        } else {
            // Same fallback as onFailed, but the callback is not invoked on this offline path.
            File targetFile = new File(filePath);
            if (targetFile.exists()) {
                loadFromFile(targetFile);
            } else {
                String dataStr;
                dataStr = AppUtils.readAssetText(application, "character_package.data");
                String replace = CryptoUtils.decrypt(dataStr, "charge_key^");
                Gson gson = new Gson();
                chargeInfos = gson.fromJson(replace, new TypeToken<List<ChargeInfo>>() {
                }.getType());
            }
        }
    }

    @Override
    public void onRefresh(String condition) {
        refreshData();
    }

    /**
     * A non-empty list is returned synchronously. Otherwise refreshData may fill it from the file
     * or the asset, and only if it is still empty is a fetch started that reports to the callback.
     */
    public void requestChargeInfo(ChargePackageFetcher.Callback callback){
        if(chargeInfos == null || chargeInfos.isEmpty()){
            refreshData();
        }
        if(chargeInfos == null || chargeInfos.isEmpty()){
            loadCharacterPackage(callback);
        }else {
            if(callback!= null){
                callback.onSuccess(chargeInfos);
            }
        }
    }

}
