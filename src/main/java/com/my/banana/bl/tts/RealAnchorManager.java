/*
 * Keeps a process-wide cache of anchor types, the anchor list and the sample list. Each is backed
 * by a JSON file under StoragePaths and is downloaded again when the remote config version is
 * newer than the version saved in AppPreferences. loadData must be called to fill the cache: it
 * reads the type file, then the anchor and sample files, and downloads whatever is missing,
 * unparseable, empty or outdated. Downloads are asynchronous, and their callbacks replace the
 * in-memory fields, rewrite the files and save the version. Until a read or a callback has
 * finished, the getters return null or older data.
 */
package com.my.banana.bl.tts;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.my.banana.MyApplication;
import com.my.banana.bl.bizinterface.AnchorTypeApi;
import com.my.banana.bl.bizinterface.ConfigLoader;
import com.my.banana.bl.bizinterface.model.AnchorDetails;
import com.my.banana.bl.bizinterface.model.AnchorTypes;
import com.my.banana.bl.bizinterface.model.RealSampleInfo;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.utils.strings.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RealAnchorManager {

    /**
     * Volatile so that the double-checked lock in instance publishes a fully built object.
     */
    private static volatile RealAnchorManager anchorManager;
    private Context mContext;
    private AnchorTypes mAnchorTypes;
    /**
     * The sample list, loaded from the samples file or from the request with type "1". It can also
     * be replaced through setSampleDetails.
     */
    AnchorDetails sampleDetails;
    /**
     * The anchor list, loaded from the anchors file or from the request with a null type.
     */
    AnchorDetails anchorDetails;

    private RealAnchorManager() {
        mContext = MyApplication.getInstance();
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static RealAnchorManager instance() {
        if (anchorManager == null) {
            synchronized (RealAnchorManager.class) {
                if (anchorManager == null) {
                    anchorManager = new RealAnchorManager();
                }
            }
        }
        return anchorManager;
    }

    /**
     * Uses the cached type file unless the remote version is newer than the saved one. For
     * example, saved 3 and remote 4 deletes the file and requests version 4. The file is parsed
     * line by line, so only the last line ends up in mAnchorTypes.
     */
    private void loadAnchorType() {
        String path = StoragePaths.getRealTypeFile();
        File file = new File(path);
        int pVersion = AppPreferences.getInstance().getRealAnchorDetailVersion();
        int sVersion = RemoteConfig.getInstance().getRealAnchorVersion();
        if (sVersion > pVersion) {
            if (file.exists()) {
                file.delete();
            }
            requestRealType(sVersion);
            return;
        }
        if (file.exists()) {
            InputStream instream = null;
            try {
                instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = null;
                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    Gson gson = new Gson();
                    mAnchorTypes = gson.fromJson(line, AnchorTypes.class);
                }
                instream.close();
                // An empty or itemless result deletes the file and recurses. The second pass finds
                // no file and calls requestRealType, so the recursion is one level deep.
                if (mAnchorTypes == null || mAnchorTypes.getItems() == null || mAnchorTypes.getItems().size() == 0) {
                    FileUtil.deleteIfExists(StoragePaths.getRealTypeFile());
                    loadAnchorType();
                }
            } catch (Exception e) {
                // Any read or parse failure drops the file and downloads the types again for the
                // remote version.
                FileUtil.deleteIfExists(StoragePaths.getRealTypeFile());
                requestRealType(sVersion);
            } finally {
                FileUtil.closeQuietly(instream);
            }

        } else {
            requestRealType(sVersion);
        }
    }

    /**
     * Handles the anchor file and then the sample file. A newer remote version deletes both files
     * and requests both lists. Otherwise an anchor file without anchors is deleted and the method
     * restarts; the rerun requests the anchors and goes on to the samples.
     */
    private void loadAnchors() {
        String path = StoragePaths.getRealAnchorsFile();
        String path1 = StoragePaths.getRealAnchorSamplesFile();
        File file = new File(path);
        File file1 = new File(path1);
        int pVersion = AppPreferences.getInstance().getRealAnchorDetailVersion();
        if (RemoteConfig.getInstance().getRealAnchorVersion() > pVersion) {
            if (file.exists()) {
                file.delete();
            }
            if (file1.exists()) {
                file1.delete();
            }
            requestRealList(null);
            requestRealList("1");
            return;
        }
        if (file.exists()) {
            InputStream instream = null;
            try {
                instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = null;
                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    Gson gson = new Gson();
                    anchorDetails = gson.fromJson(line, AnchorDetails.class);
                }
                instream.close();
                if (anchorDetails == null || anchorDetails.getAnchors() == null || anchorDetails.getAnchors().size() == 0) {
                    FileUtil.deleteIfExists(StoragePaths.getRealAnchorsFile());
                    loadAnchors();
                    // Returning here leaves the sample file to the recursive call, so it is
                    // handled only once.
                    return;
                }
            } catch (Exception e) {
                // A failed read requests the anchors but still falls through to the sample file
                // below.
                FileUtil.deleteIfExists(StoragePaths.getRealAnchorsFile());
                requestRealList(null);
            } finally {
                FileUtil.closeQuietly(instream);
            }
        } else {
            requestRealList(null);
        }
        if (file1.exists()) {
            InputStream instream = null;
            try {
                instream = new FileInputStream(file1);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = null;
                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    Gson gson = new Gson();
                    sampleDetails = gson.fromJson(line, AnchorDetails.class);
                }
                instream.close();
                // Only a sample list with at least one entry ends the method. Every other case
                // deletes the samples file and recurses, and the rerun requests the samples
                // because the file is gone. The rerun also reads the anchor file again.
                if (sampleDetails != null) {
                    if (sampleDetails.getSamples() != null) {
                        if (sampleDetails.getSamples().size() != 0) {
                            return;
                        }
                    }
                }
                FileUtil.deleteIfExists(StoragePaths.getRealAnchorSamplesFile());
                loadAnchors();
            } catch (Exception e) {
                FileUtil.deleteIfExists(StoragePaths.getRealAnchorSamplesFile());
                loadAnchors();
            } finally {
                FileUtil.closeQuietly(instream);
            }
        } else {
            requestRealList("1");
        }

    }

    /**
     * StringUtil.isEmpty picks the branch: the null type fetches the anchor list and "1" fetches
     * the sample list. The result is parsed with Gson and written back with fastjson, overwriting
     * the matching file.
     */
    private void requestRealList(String type) {
        ConfigLoader loader = new ConfigLoader(mContext);
        // Read when the request starts rather than in the callback, so the saved version is the
        // one this download was made for.
        int version = RemoteConfig.getInstance().getRealAnchorVersion();
        loader.loadByType(type, new LoginListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                if (StringUtil.isEmpty(type)) {
                    anchorDetails = gson.fromJson(result, AnchorDetails.class);
                    FileUtil.writeStringToFile(StoragePaths.getRealAnchorsFile(), JSON.toJSONString(anchorDetails), false);
                } else {
                    sampleDetails = gson.fromJson(result, AnchorDetails.class);
                    FileUtil.writeStringToFile(StoragePaths.getRealAnchorSamplesFile(), JSON.toJSONString(sampleDetails), false);
                }
                // Either list's success saves the remote version read when the request was made.
                AppPreferences.getInstance().setRealAnchorDetailVersion(version);
            }

            // A failure changes nothing, and the saved version stays old, so the next loadData
            // tries again.
            @Override
            public void onFailed(String info) {
            }
        });
    }

    /**
     * Downloads the types, caches them, saves servVer as the detail version and rewrites the type
     * file. loadAnchors compares against that same version key, so after this succeeds it no
     * longer treats the lists as outdated.
     */
    private void requestRealType(int servVer) {
        AnchorTypeApi loader = new AnchorTypeApi(mContext);
        loader.loadAnchorTypes(new LoginListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                mAnchorTypes = gson.fromJson(result, AnchorTypes.class);
                List<AnchorTypes.ItemsBean> items = mAnchorTypes.getItems();
                mAnchorTypes.setItems(items);
                AppPreferences.getInstance().setRealAnchorDetailVersion(servVer);
                FileUtil.writeStringToFile(StoragePaths.getRealTypeFile(), JSON.toJSONString(mAnchorTypes), false);
            }

            @Override
            public void onFailed(String info) {
            }
        });
    }

    /**
     * Linear search by anchor id; returns null when no list is loaded or no id matches.
     */
    public AnchorDetails.AnchorsBean getAnchorById(String id) {
        if (anchorDetails != null) {
            for (AnchorDetails.AnchorsBean anchor : anchorDetails.getAnchors()) {
                if (anchor.getAnchor().getId().equals(id)) {
                    return anchor;
                }
            }
        }
        return null;
    }

    public AnchorTypes getAnchorTypes() {
        return mAnchorTypes;
    }

    /**
     * Returns the list only when its anchors are non-null, so callers need no further check.
     */
    public AnchorDetails getAnchors() {
        if (anchorDetails != null) {
            if (anchorDetails.getAnchors() != null) {
                return anchorDetails;
            }
        }
        return null;
    }

    /**
     * Requires a loaded anchor list. An anchor's type is a comma-separated list matched exactly:
     * with "1,3", the query "3" matches but "13" does not. An anchor is added once per matching
     * entry, so "3,3" adds it twice.
     */
    public List<AnchorDetails.AnchorsBean> getAnchorsByType(String type) {
        List<AnchorDetails.AnchorsBean> data = new ArrayList<>();
        for (AnchorDetails.AnchorsBean anchor : anchorDetails.getAnchors()) {
            String[] types = anchor.getAnchor().getType().split(",");
            for (String t : types) {
                if (t.equals(type)) {
                    data.add(anchor);
                }
            }
        }
        return data;
    }

    /**
     * Returns the index of the anchor with this id; for example, the third anchor gives 2. No
     * match, or no list, also gives 0, the same result as the first anchor.
     */
    public int getPositionById(String id) {
        if (anchorDetails != null) {
            for (int i = 0; i < anchorDetails.getAnchors().size(); i++) {
                if (anchorDetails.getAnchors().get(i).getAnchor().getId().equals(id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public AnchorDetails getSample() {
        if (sampleDetails != null)
            if (sampleDetails.getSamples() != null)
                return sampleDetails;
        return null;
    }

    /**
     * Requires a loaded sample list. Each sample's type is compared whole, with no comma splitting
     * as in getAnchorsByType.
     */
    public List<RealSampleInfo> getSamplesByType(String type) {
        List<RealSampleInfo> data = new ArrayList<>();
        for(RealSampleInfo sample : sampleDetails.getSamples()){
            if(sample.sample.type.equals(type)){
                data.add(sample.sample);
            }
        }
        return data;
    }

    /**
     * Types first, then the anchor and sample lists; each step may only start a download and
     * return before it completes.
     */
    public void loadData() {
        loadAnchorType();
        loadAnchors();
    }


    /**
     * Replaces the list in memory only; the anchors file and the saved version are left as they
     * are.
     */
    public void setAnchorDetails(AnchorDetails anchorDetails) {
        this.anchorDetails = anchorDetails;
    }


    public void setSampleDetails(AnchorDetails sampleDetails) {
        this.sampleDetails = sampleDetails;
    }
}
