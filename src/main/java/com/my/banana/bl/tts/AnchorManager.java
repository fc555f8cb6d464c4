/*
 * Keeps one shared catalog of text-to-speech anchors (voices) and their type list, loaded from a
 * remote loader, an encrypted cache file in external storage, or the bundled anchors.data and
 * type.data assets. loadAnchorType and loadAnchorData compare the version saved in AppPreferences
 * with RemoteConfig's version to choose between downloading again and reading the cache. Parsed
 * details pass through ILoadAnchorListener into mAnchors, which keeps only entries whose valid
 * flag is "1" and gives each an icon in rotation by category. Callers register through loadData,
 * and the loaded and isLoading flags decide whether they are told at once or when the load ends.
 * Lookups by id, name, type and price then read mAnchors.
 */
package com.my.banana.bl.tts;

import com.my.banana.common.util.PrefsHelper;
import android.util.Log;
import com.my.banana.common.util.CryptoUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.hjq.permissions.XXPermissions;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.AnchorCollectionBean;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.bizinterface.model.AnchorDetails;
import com.my.banana.bl.bizinterface.model.AnchorTypes;
import com.my.banana.bl.bizinterface.AnchorTypesLoader;
import com.my.banana.bl.bizinterface.AnchorDetailLoader;
import com.my.banana.bl.db.AnchorCollectionDao;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.common.util.FileUtil;
import com.my.utils.strings.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class AnchorManager {
    private static final String TAG = "AnchorManager";
    private List<String> mAnchorCollections;
    /**
     * Filled only by the two anchor-building paths; it stays null until one of them runs to the
     * end, and every lookup checks it or starts a load.
     */
    private List<Anchor> mAnchors;
    private AnchorTypes mAnchorTypes;
    private Map<String, Integer> mVoicePersonMap;
    /**
     * Set true only after a successful build in loadAnchors; loadData calls the listener directly
     * only while this is true.
     */
    private boolean loaded = false;
    @SuppressLint("StaticFieldLeak")
    private static AnchorManager mSelf;
    private final Context mContext;
    /**
     * Key handed to CryptoUtils to encrypt each cached line in downAnchor and to decrypt it in
     * loadAnchorsDetail, so both sides must use the same value.
     */
    private static final String KEY = "iioo00_^";
    /**
     * Starts true and is replaced by the valid flag of the "al_sijia" entry whenever anchors are
     * built; getAnchorNameById uses it to pick its fallback.
     */
    public boolean isSiJiaEnable = true;
    /**
     * Set at the start of loadAnchors and cleared on success or failure; loadData returns early
     * while it is true, so a second caller only swaps in its listener.
     */
    private boolean isLoading = false;
    /**
     * Only the listener from the most recent loadData call is kept, and it is notified on every
     * later finish or failure.
     */
    private ILoadListener mListener;
    /**
     * Icon rows by category as indexed in the build loops: 0 man, 1 woman, 2 child, 3 foreign man,
     * 4 foreign woman. Within a row, anchors take icons in order and wrap back to the first one.
     */
    private final int[][] icons =
            {
                    {
                            R.drawable.man_1,
                            R.drawable.man_2,
                            R.drawable.man_3,
                            R.drawable.man_4,
                            R.drawable.man_5,
                            R.drawable.man_6,
                            R.drawable.man_7,
                            R.drawable.man_8,
                            R.drawable.man_9,
                            R.drawable.man_10,
                            R.drawable.man_11,
                            R.drawable.man_12,
                            R.drawable.man_13,
                            R.drawable.man_14,
                            R.drawable.man_15,
                            R.drawable.man_16,
                            R.drawable.man_17,
                            R.drawable.man_18,
                            R.drawable.man_19,
                            R.drawable.man_20},
                    {
                            R.drawable.woman_1,
                            R.drawable.woman_2,
                            R.drawable.woman_3,
                            R.drawable.woman_4,
                            R.drawable.woman_5,
                            R.drawable.woman_6,
                            R.drawable.woman_7,
                            R.drawable.woman_8,
                            R.drawable.woman_9,
                            R.drawable.woman_10,
                            R.drawable.woman_11,
                            R.drawable.woman_12,
                            R.drawable.woman_13,
                            R.drawable.woman_14,
                            R.drawable.woman_15,
                            R.drawable.woman_16,
                            R.drawable.woman_17,
                            R.drawable.woman_18,
                            R.drawable.woman_19,
                            R.drawable.woman_20,
                            R.drawable.woman_21,
                            R.drawable.woman_22,
                            R.drawable.woman_23,
                            R.drawable.woman_24,
                            R.drawable.woman_25,
                            R.drawable.woman_26,
                            R.drawable.woman_27,
                            R.drawable.woman_28,
                            R.drawable.woman_29,
                            R.drawable.woman_30,
                            R.drawable.woman_31,
                            R.drawable.woman_32,
                            R.drawable.woman_33,
                            R.drawable.woman_34,
                            R.drawable.woman_35,
                            R.drawable.woman_36,
                            R.drawable.woman_37
                    },
                    {
                            R.drawable.child_1,
                            R.drawable.child_2,
                            R.drawable.child_3,
                            R.drawable.child_4,
                            R.drawable.child_5,
                            R.drawable.child_6,
                            R.drawable.child_7,
                            R.drawable.child_8,
                            R.drawable.child_7,
                            R.drawable.child_8,
                    },
                    {
                            R.drawable.f_man_1,
                            R.drawable.f_man_2
                    },
                    {
                            R.drawable.f_woman_1,
                            R.drawable.f_woman_2
                    }
            };
    /**
     * Internal callback that carries the parsed details of one source, before any valid-flag
     * filtering.
     */
    interface ILoadAnchorListener{
        void onLoadAnchorFail();
        void onLoadAnchorSuccess(List<AnchorDetail> datas);
    }
    /**
     * Private so that instance() is the only way in; building the singleton starts a full load
     * right away.
     */
    private AnchorManager(){
        mContext = MyApplication.getInstance();
        loaded = false;
        loadAnchors();
    }

    /**
     * Downloads the anchor details, rewrites the cache file and records the remote version; if the
     * download fails, it falls back to the bundled asset, read as plain lines.
     */
    private void downAnchor(ILoadAnchorListener listener){
        new AnchorDetailLoader(mContext).loadAnchorDetails(new AnchorDetailLoader.AnchorDetailsCallback() {

            @Override
            public void onSuccess(AnchorDetails anchorDetails) {
                List<AnchorDetail> anchorDetails1 = new ArrayList<>();
                Gson gson = new Gson();
                String path = StoragePaths.getAnchorsFile();
                // The cache is deleted before the loop because each line below is written in
                // append mode; without this, the new entries would follow the old ones.
                FileUtil.deleteIfExists(path);
                for (AnchorDetails.AnchorsBean anchorsBean : anchorDetails.getAnchors()){
                    // Each bean goes through Gson to JSON and back, to convert it into an
                    // AnchorDetail. The same JSON string is what gets encrypted into the cache.
                    String json = gson.toJson(anchorsBean);
                    anchorDetails1.add(gson.fromJson(json,AnchorDetail.class));
                    // One encrypted JSON object per line, ending with "\n", which is the format
                    // loadAnchorsDetail reads back line by line.
                    FileUtil.writeStringToFile(path,
                            CryptoUtils.encrypt(json, KEY)+"\n", true);
                }
                // The version is saved only after every line is written, so the next
                // loadAnchorData call finds the cache current and reads it.
                AppPreferences.getInstance()
                        .setAnchorDetailVersion(RemoteConfig.getInstance().getAnchorDetailVersion());
                listener.onLoadAnchorSuccess(anchorDetails1);
            }

            @Override
            public void onFailed(String error) {
                Log.w(TAG, "Anchor details download error");
                try {
                    // Bundled asset lines are plain JSON, so encrypt is false here.
                    loadAnchorsDetail(listener,mContext.getAssets().open("anchors.data"),false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the bundled type.data asset. It is used when the remote type fetch fails.
     */
    private void getLocalType(){
        try {
            InputStream inputStream = mContext.getAssets().open("type.data");
            String jsonString = "";
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Every line is parsed and each replaces the last, so only the final line in
                    // the file sets mAnchorTypes.
                    jsonString = line;
                    Gson json = new Gson();
                    mAnchorTypes = json.fromJson(jsonString, AnchorTypes.class);
                }
                inputStream.close();
                // An empty or missing item list counts as a failure: the cached type file is
                // removed and loadAnchorType runs again.
                if (mAnchorTypes == null || mAnchorTypes.getItems() == null || mAnchorTypes.getItems().size() == 0){
                    FileUtil.deleteIfExists(StoragePaths.getTypeFile());
                    loadAnchorType();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Read anchor type file error: " + e.getMessage());
        }
    }

    /**
     * Lazy singleton with a double check: the second null test inside the lock keeps two threads
     * from each building an instance.
     */
    public static AnchorManager instance(){
        if (mSelf == null) {
            synchronized (AnchorManager.class) {
                if (mSelf == null) {
                    mSelf =new AnchorManager();
                }
            }
        }
        return mSelf;
    }
    /**
     * Chooses where the anchor types come from. If the saved type version is below RemoteConfig's
     * anchor detail version, it deletes the cache and fetches. Otherwise it reads the cache file
     * when the file exists and MANAGE_EXTERNAL_STORAGE is granted, and fetches in every other
     * case.
     */
    private void loadAnchorType(){
        int pullVersion = 0;
        boolean hsPermis;
        String filePath = StoragePaths.getTypeFile();
        File file = new File(filePath);
        pullVersion = AppPreferences.getInstance().getAnchorTypeDetailVersion();
        // The type version is compared with the anchor detail version, so one remote number
        // controls whether both types and anchors are refreshed.
        int anchorVersion = RemoteConfig.getInstance().getAnchorDetailVersion();
        hsPermis = XXPermissions.isGranted(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE");
        if (pullVersion < anchorVersion){
            if (file.exists()){
                file.delete();
            }
            new AnchorTypesLoader(mContext).fetchAnchorTypes(new AnchorTypesLoader.AnchorTypesCallback() {
                @Override
                public void onSuccess(AnchorTypes anchorTypes) {
                    mAnchorTypes = anchorTypes;
                    // The cache is written with fastjson on a single line and read back with Gson
                    // line by line, so the two formats must stay compatible.
                    FileUtil.writeStringToFile(filePath, JSON.toJSONString(anchorTypes), false);
                    // The version is recorded only on this branch. The fetch made from the else
                    // branch below does not update it.
                    AppPreferences.getInstance()
                            .setAnchorTypeDetailVersion(RemoteConfig.getInstance().getAnchorDetailVersion());

                }

                @Override
                public void onFailed(String error) {
                    getLocalType();
                }
            });
            return;
        } else {
            try {
                if (file.exists() && hsPermis) {
                    FileInputStream inputStream = new FileInputStream(file);
                    String jsonString = "";
                    try {
                        if (inputStream != null) {
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                            String line;
                            // As in getLocalType, only the last line of the cache file is kept as
                            // mAnchorTypes.
                            while ((line = bufferedReader.readLine()) != null) {
                                jsonString = line;
                                Gson json = new Gson();
                                mAnchorTypes = json.fromJson(jsonString, AnchorTypes.class);
                            }
                            inputStream.close();
                            // An empty cache is deleted before the recursion, so the next call
                            // finds no file and fetches from the remote.
                            if (mAnchorTypes == null || mAnchorTypes.getItems() == null || mAnchorTypes.getItems().size() == 0){
                                FileUtil.deleteIfExists(StoragePaths.getTypeFile());
                                loadAnchorType();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Read anchor type file error: " + e.getMessage());
                        // On a read or parse error, the stream is closed, the bad cache is removed
                        // and the load starts over, which then takes the fetch branch.
                        FileUtil.closeQuietly(inputStream);
                        FileUtil.deleteIfExists(StoragePaths.getTypeFile());
                        loadAnchorType();
                    }
                } else {
                    // Reached when there is no cache file or no storage permission; the file is
                    // removed before the fetch writes it again.
                    file.delete();
                    new AnchorTypesLoader(mContext).fetchAnchorTypes(new AnchorTypesLoader.AnchorTypesCallback() {
                        @Override
                        public void onSuccess(AnchorTypes anchorTypes) {
                            mAnchorTypes = anchorTypes;
                            FileUtil.writeStringToFile(filePath, JSON.toJSONString(anchorTypes), false);
                        }

                        @Override
                        public void onFailed(String error) {
                            getLocalType();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Parses one JSON AnchorDetail per line, decrypting first when encrypt is true, and skips
     * lines that Gson turns into null. A null stream does nothing and calls no listener.
     */
    private void loadAnchorsDetail(ILoadAnchorListener listener,InputStream inputStream, boolean encrypt){
        List<AnchorDetail> anchorDetails = new ArrayList<>();
        String jsonString = "";
        if (inputStream != null) {
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (encrypt){
                        jsonString = CryptoUtils.decrypt(line, KEY);
                    } else {
                        jsonString = line;
                    }
                    Gson json = new Gson();
                    AnchorDetail anchor = json.fromJson(jsonString, AnchorDetail.class);
                    if (anchor!=null){
                        anchorDetails.add(anchor);
                    }
                }
                inputStream.close();
                // An empty result falls back to the bundled asset with encrypt flipped. For
                // example, an encrypted cache that yields nothing is followed by the asset read as
                // plain text.
                if (anchorDetails.size() > 0) {
                    listener.onLoadAnchorSuccess(anchorDetails);
                } else {
                    loadAnchorsDetail(listener,mContext.getAssets().open("anchors.data"), !encrypt);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Read anchor file error: " + e.getMessage());
                // Errors are reported through mListener, not through the passed-in listener, and
                // both load flags are reset so that loadData can try again.
                if (mListener != null) {
                    mListener.onLoadFail();
                }
                loaded = false;
                isLoading = false;
            }
        }
    }
    /**
     * Returns the first anchor whose id matches, or null if nothing is loaded or nothing matches.
     * An id starting with "yzs" has every "yzs" in it replaced by "xzs" before the comparison.
     */
    public Anchor getAnchorById(String id) {
        if (mAnchors != null) {
            for (Anchor anchor : mAnchors) {
                if (id.startsWith("yzs")) {
                    id = id.replace("yzs", "xzs");
                }
                if (anchor.getDetail().getAnchor().getId().equals(id)) {
                    return anchor;
                }
            }
        }
        return null;
    }

    /**
     * Same matching as getAnchorById, but the anchor's name must also equal the given name
     * exactly.
     */
    public Anchor getAnchorByIdAndName(String id,String name) {
        if (mAnchors != null) {
            for (Anchor anchor : mAnchors) {
                if (id.startsWith("yzs")) {
                    id = id.replace("yzs", "xzs");
                }
                if (anchor.getDetail().getAnchor().getId().equals(id) &&
                        name.equals(anchor.getDetail().getAnchor().getName())) {
                    return anchor;
                }
            }
        }
        return null;
    }


    /**
     * Returns the first anchor with this exact name, or null. Ids are not mapped here.
     */
    public Anchor getAnchorByName(String name) {
        if (mAnchors != null) {
            for (Anchor anchor : mAnchors) {
                if (anchor.getDetail().getAnchor().getName().equals(name)) {
                    return anchor;
                }
            }
        }
        return null;
    }

    /**
     * Turns saved collection rows into anchors by matching both id and name against getAnchors().
     * Each match adds a clone of the anchor; when the type list has "9" next to another type, the
     * anchor itself is added first as well.
     */
    public List<Anchor> getAnchorCollectionsFromDbList(){
        List<Anchor>collections = new ArrayList<>();
        for (AnchorCollectionBean bean: AnchorCollectionDao.getInstance().queryAll()){
            for (Anchor anchor : getAnchors()){
                if (bean.getAnchorId().equals(anchor.getDetail().getAnchor().getId())&&
                        bean.getName().equals(anchor.getDetail().getAnchor().getName())) {
                    String type = anchor.getDetail().getAnchor().getType();
                    Anchor cloneAnchorType = null;
                    try {
                        cloneAnchorType = (Anchor) anchor.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    // For example, type "1,9" adds the anchor and then a clone whose type has
                    // every '9' character removed, giving "1,". A type that is only "9" does not
                    // match, so just the clone is added.
                    if (type.contains(",9") || type.contains("9,")) {
                        collections.add(anchor);
                        cloneAnchorType.getDetail().getAnchor().setType(type.replace("9", ""));
                    }
                    collections.add(cloneAnchorType);
                }
            }
        }
        return collections;
    }

    /**
     * Looks up the name for an id with the same "yzs" to "xzs" mapping. If nothing is found, it
     * picks a fallback and also saves that fallback's id as the current voice person id in
     * AppPreferences.
     */
    public String getAnchorNameById(String id) {
        if (mAnchors != null && mAnchors.size() > 0){
            for (Anchor anchor : mAnchors) {
                if (id.startsWith("yzs")) {
                    id = id.replace("yzs", "xzs");
                }
                if (anchor.getDetail().getAnchor().getId().equals(id)) {
                    return anchor.getDetail().getAnchor().getName();
                }
            }
        }
        // The fallback is the "al_sijia" entry when that anchor is enabled, otherwise the first
        // loaded anchor, and "al_sijia" again when no anchors are loaded.
        if (isSiJiaEnable) {
            AppPreferences.getInstance().setVoicePersonId("al_sijia");
            return "思佳";
        } else {
            if (mAnchors !=null && mAnchors.size() > 0){
                AppPreferences.getInstance().setVoicePersonId(mAnchors.get(0).getDetail().getAnchor().getId());
                return mAnchors.get(0).getDetail().getAnchor().getName();
            } else {
                AppPreferences.getInstance().setVoicePersonId("al_sijia");
                return "思佳";
            }
        }
    }

    /**
     * Looks up the anchor by name and reads its price table, written as
     * "limit,price|limit,price|...". It returns {price, limit} for the first bracket that contains
     * the given amount, and {RemoteConfig record price, 1} when the name is not found or no
     * bracket applies.
     */
    public int[] getAnchorPriceById(String name, int price) {
        String anchorPrice = "";
        int minPrice =0;
        int topPrice = 0;
        String max = "0";
        int[] priceInfo = new int[]{RemoteConfig.getInstance().getRecordPrice(),1};
        Anchor anchor = getAnchorByName(name);
        if (anchor != null){
            if (anchor.getDetail().getAnchor() != null){
                anchorPrice = anchor.getDetail().getAnchor().getPrice();
            } else {
                // If the anchor has no detail record, the table comes from the first loaded
                // anchor, and the fixed table is used when that has none either.
                if (mAnchors.size() > 0) {
                    Anchor anchor1 = mAnchors.get(0);
                    if (anchor1.getDetail().getAnchor() != null) {
                        anchorPrice = anchor1.getDetail().getAnchor().getPrice();
                    } else {
                        anchorPrice = "20,40|50,80|100,160|300,240|1000,400|5000,560|20000,1040";
                    }
                } else {
                    anchorPrice = "20,40|50,80|100,160|300,240|1000,400|5000,560|20000,1040";
                }
            }

            String[] strings = anchorPrice.split("\\|");
            for (String data : strings) {
                String[] p = data.split(",");
                // A bracket is chosen when the amount is above the previous pair's limit and at
                // most this pair's limit. With the fixed table, 75 fails the 20 and 50 brackets
                // and then returns {160, 100}. Amounts of zero or less match no bracket.
                if (price > Integer.parseInt(max) && price <= Integer.parseInt(p[0])) {
                    priceInfo[0] = Integer.parseInt(p[1]);
                    priceInfo[1] = Integer.parseInt(p[0]);
                    return priceInfo;
                }
                // Despite its name, minPrice keeps the largest limit seen, and topPrice keeps the
                // price paired with it.
                if (Integer.parseInt(p[0]) > minPrice){
                    minPrice = Integer.parseInt(p[0]);
                    topPrice = Integer.parseInt(p[1]);
                }
                max = p[0];
            }
            // Amounts above every limit get the top bracket. For example, 30000 with the fixed
            // table returns {1040, 20000}.
            if (price > minPrice) {
                priceInfo[0] = topPrice;
                priceInfo[1] = minPrice;
            }
        }
        return priceInfo;
    }

    /**
     * When no types are held yet, this starts a full reload through the singleton and then returns
     * whatever the field holds, which can still be null.
     */
    public AnchorTypes getAnchorTypes() {
        if (mAnchorTypes == null) {
            AnchorManager.instance().loadAnchors();
        }
        return mAnchorTypes;
    }


    public List<Anchor> getAnchors() {
        return mAnchors != null ? mAnchors : null;
    }

    /**
     * Returns a new list of anchors that have the type as an exact comma-separated entry. For
     * example, "1,19" matches type "1" but not "9". If nothing is loaded, it starts a load and
     * returns an empty list.
     */
    public List<Anchor> getAnchorsByType(String type) {
        List<Anchor> anchors = new ArrayList<>();
        if (mAnchors == null) {
            loadAnchors();
            return anchors;
        }
        for (Anchor anchor : mAnchors) {
            String[] data = anchor.getDetail().getAnchor().getType().split(",");
            for (String s : data) {
                if (s.equals(type)) {
                    anchors.add(anchor);
                    break;
                }
            }
        }
        return anchors;
    }

    /**
     * Returns the index of the first anchor with this exact id. Not found, or nothing loaded, also
     * gives 0, the same as the first position. Ids are not mapped here.
     */
    public int getPositionById(String id) {
        if (mAnchors != null) {
            for (int i=0;i<mAnchors.size();i++){
                if (mAnchors.get(i).getDetail().getAnchor().getId().equals(id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the anchors of one type for display. When that type is empty, it deletes the anchor
     * cache and rebuilds from the bundled asset, then queries again.
     */
    public List<Anchor> getShowAnchors(String type) {
        // Unless the "isShowYZS" preference is set (it defaults to false), anchors whose ids start
        // with "yzs_" or "xzs_" are left out.
        boolean isShow = (Boolean) PrefsHelper.get(mContext, "isShowYZS", Boolean.FALSE);
        List<Anchor> anchorList = getAnchorsByType(type);
        List<Anchor> list = new ArrayList<>();
        if (anchorList == null || anchorList.size() ==0){
            File JsonFiles = new File(StoragePaths.getAnchorsFile());
            JsonFiles.delete();
            loadLocalAnchor();
            anchorList = getAnchorsByType(type);
        }
        if (isShow) {
            list = anchorList;
        } else {
            list.clear();
            for (int i = 0; i < anchorList.size(); i++) {
                if (!anchorList.get(i).getDetail().getAnchor().getId().startsWith("yzs_") &&
                        !anchorList.get(i).getDetail().getAnchor().getId().startsWith("xzs_")) {
                    list.add(anchorList.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Same version rule as loadAnchorType, using the anchor detail version: a stale version or a
     * missing or unreadable cache means downloading, and otherwise the encrypted cache is read.
     */
    public void loadAnchorData(ILoadAnchorListener listener){
        InputStream inputStream = null;
        int pullVersion = 0;
        boolean hsPermis;
        String filePath = StoragePaths.getAnchorsFile();
        File file = new File(filePath);
        pullVersion = AppPreferences.getInstance().getAnchorDetailVersion();
        int anchorVersion = RemoteConfig.getInstance().getAnchorDetailVersion();
        hsPermis = XXPermissions.isGranted(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE");
        if (pullVersion < anchorVersion){
            if (file.exists()){
                file.delete();
            }
            downAnchor(listener);
        } else {
            try {
                if (file.exists() && hsPermis) {
                    inputStream = new FileInputStream(file);
                    loadAnchorsDetail(listener,inputStream, true);
                } else {
                    downAnchor(listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.onLoadFail();
                }
                loaded = false;
                isLoading = false;
            }
        }
    }

    /**
     * Full load: types first, then anchor details. Only the details callback below sets loaded and
     * notifies mListener.
     */
    public void loadAnchors() {
        isLoading = true;
        loadAnchorType();
        loadAnchorData(new ILoadAnchorListener() {
            @Override
            public void onLoadAnchorSuccess(List<AnchorDetail> datas) {
                boolean flag;
                mAnchors = new ArrayList<>();
                int man = 0, woman = 0, children = 0, tiDaNvShang = 0, tiDaNanShang = 0;
                for (AnchorDetail anchorDetail: datas) {
                    // The "al_sijia" entry sets isSiJiaEnable from its own valid flag, whether or
                    // not it is kept in the list below.
                    if (anchorDetail.getAnchor().getId().equals("al_sijia")){
                        isSiJiaEnable = "1".equals(anchorDetail.getAnchor().getVaild());
                    }
                    // Only details whose valid flag is exactly "1" become anchors; any other
                    // value, null included, drops the entry.
                    flag = "1".equals(anchorDetail.getAnchor().getVaild());
                    if (flag){
                        Anchor anchor = new Anchor(anchorDetail);
                        // Checks run in order, so a child is never also counted as a foreign or
                        // man icon. Foreign anchors are split by isMan before the plain man and
                        // woman rows are reached.
                        if (anchor.isChild()) {
                            // The counter wraps around the row. For example, with 20 man icons the
                            // 21st man has counter 20, so index 0 and man_1.
                            int index = children % icons[2].length;
                            anchor.setIcon(icons[2][index]);
                            children = index + 1;
                        } else if (anchor.isForeigner()&&anchor.isMan()) {
                            int index = tiDaNanShang % icons[3].length;
                            anchor.setIcon(icons[3][index]);
                            tiDaNanShang = index + 1;
                        } else if (anchor.isForeigner()&&!anchor.isMan()) {
                            int index = tiDaNvShang % icons[4].length;
                            anchor.setIcon(icons[4][index]);
                            tiDaNvShang = index + 1;
                        } else if (anchor.isMan()) {
                            int index = man % icons[0].length;
                            anchor.setIcon(icons[0][index]);
                            man = index + 1;
                        } else {
                            int index = woman % icons[1].length;
                            anchor.setIcon(icons[1][index]);
                            woman = index + 1;
                        }

                        mAnchors.add(anchor);
                    }
                }
                // The stored listener hears about the finish before the flags change, so a
                // loadData call from inside onLoadFinish still sees isLoading as true.
                if (mListener != null) {
                    mListener.onLoadFinish();
                }
                loaded = true;
                isLoading = false;
            }

            @Override
            public void onLoadAnchorFail() {
                if (mListener != null) {
                    mListener.onLoadFail();
                }
                loaded = false;
                isLoading = false;
            }
        });
    }

    /**
     * Entry point for callers that wait on the catalog. It stores the listener, then either joins
     * the running load, starts one, loads missing types, or calls onLoadFinish at once when
     * everything is present and loaded.
     */
    public void loadData(final ILoadListener listener) {
        this.mListener = listener;
        // While a load is running, the stored listener is called when that load finishes, so there
        // is nothing more to start.
        if (isLoading) {
            return; // Wait for the current load to finish
        }
        if (mAnchors == null || mAnchors.size() == 0) {
            loadAnchors();
        } else {
            // Anchors are present; make sure the anchor types are loaded as well
            if (mAnchorTypes == null) {
                // Only the types are reloaded here, and that path calls no listener.
                loadAnchorType();
            } else {
                if (loaded) {
                    listener.onLoadFinish();
                }
            }
        }
    }
    /**
     * Rebuilds anchors from the bundled asset with no callback.
     */
    public void loadLocalAnchor(){
        loadLocalAnchor(null);
    }

    /**
     * Matches each anchor name against the query used as a regular expression with find(), so any
     * substring matches. Backslashes are stripped first, while other regex characters keep their
     * meaning.
     */
    public List<Anchor> searchByName(String name) {
        if (!StringUtil.isEmpty(name)){
            name = name.replaceAll("\\\\", "");
        }
        List<Anchor> searchResult = new ArrayList<>();
        Pattern pattern = Pattern.compile(name);
        for (int i = 0; i < mAnchors.size(); i++) {
            Matcher matcher = pattern.matcher(mAnchors.get(i).getDetail().getAnchor().getName());
            if (matcher.find()) {
                searchResult.add(mAnchors.get(i));
            }
        }
        return searchResult;
    }

    /**
     * Rebuilds mAnchors from the bundled asset only, reading plain lines with no decryption and
     * using the same valid-flag filter and icon rotation as loadAnchors. It does not change
     * loaded, isLoading or mListener.
     */
    public void loadLocalAnchor(ILoadAnchorListener listener){
        InputStream inputStream;
        String jsonString = "";
        List<AnchorDetail> anchorDetails = new ArrayList<>();
        try {
            inputStream = (AssetManager.AssetInputStream) mContext.getAssets().open("anchors.data");
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    jsonString = line;
                    Gson json = new Gson();
                    AnchorDetail anchor = json.fromJson(jsonString, AnchorDetail.class);
                    if (anchor!=null){
                        anchorDetails.add(anchor);
                    }
                }
                inputStream.close();
                mAnchors = new ArrayList<>();
                int man = 0, woman = 0, children = 0, tiDaNvShang = 0, tiDaNanShang = 0;
                for (AnchorDetail anchorDetail: anchorDetails) {
                    if (anchorDetail.getAnchor().getId().equals("al_sijia")){
                        isSiJiaEnable = "1".equals(anchorDetail.getAnchor().getVaild());
                    }
                    boolean flag = "1".equals(anchorDetail.getAnchor().getVaild());
                    if (flag){
                        Anchor anchor = new Anchor(anchorDetail);
                        if (anchor.isChild()) {
                            int index = children % icons[2].length;
                            anchor.setIcon(icons[2][index]);
                            children = index + 1;
                        } else if (anchor.isForeigner()&&anchor.isMan()) {
                            int index = tiDaNanShang % icons[3].length;
                            anchor.setIcon(icons[3][index]);
                            tiDaNanShang = index + 1;
                        } else if (anchor.isForeigner()&&!anchor.isMan()) {
                            int index = tiDaNvShang % icons[4].length;
                            anchor.setIcon(icons[4][index]);
                            tiDaNvShang = index + 1;
                        } else if (anchor.isMan()) {
                            int index = man % icons[0].length;
                            anchor.setIcon(icons[0][index]);
                            man = index + 1;
                        } else {
                            int index = woman % icons[1].length;
                            anchor.setIcon(icons[1][index]);
                            woman = index + 1;
                        }
                        mAnchors.add(anchor);
                    }
                }
                // The callback receives every parsed detail, including the ones the valid-flag
                // filter removed from mAnchors.
                if (listener!=null){
                    listener.onLoadAnchorSuccess(anchorDetails);
                }
            }
        } catch (Exception e) {
            // Errors are only printed, so mAnchors may hold the earlier list or a new list that is
            // only partly built.
            e.printStackTrace();
        }
    }
    /**
     * Public callback for loadData callers: onLoadFinish comes after mAnchors has been built, and
     * onLoadFail comes after a read or load error.
     */
    public interface ILoadListener {
        void onLoadFinish();
        void onLoadFail();
    }
}
