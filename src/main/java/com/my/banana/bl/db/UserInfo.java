/*
 * Holds the current user's profile and session, saved as an encrypted JSON file in the conf
 * directory whose name is an MD5 hash of the device identifier. The private constructor loads that
 * file into the fields and falls back to download task ids for the music list. If the file is
 * absent, it instead copies over the first conf file above 120 bytes. getInstance builds a new
 * object whenever none exists or userId is empty, and clear and isLoggedIn can null the cached
 * instance. setNewcomerCoupon and clear write back through saveToFile, while addMusicId and direct
 * field writes need an explicit saveToFile call.
 */
package com.my.banana.bl.db;

import com.my.banana.common.util.CryptoUtils;
import android.Manifest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.my.banana.MyApplication;
import com.my.banana.base.download.DownloadManage;
import com.my.banana.base.download.DownloadTask;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.utils.strings.StringUtil;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserInfo {

	public String name = "";
	public int sex = 2;
	public String qq = "";
	public String telephone = "";
	public String weixin = "";
	public String email = "";
	public String photo = "";
	public int netCoins = 0;
	public String authType = "";
	public String authName = "";
	public String authPassword = "";
	public String authUnionid = "";

	public String province = "";
	public String deviceId = "";
	public String city = "";
	public String area = "";
	/**
	 * Starts as "0" here, but clear sets it to an empty string.
	 */
	public String serverUpdateIndex = "0";

	public boolean enabled = false;

	/**
	 * sid and userId are static, so they outlive instance resets and are overwritten by each load;
	 * getInstance and isLoggedIn test them.
	 */
	public static String sid = "";

	private static UserInfo instance;

	public static String userId = "";

	/**
	 * Kept in insertion order and stored on disk as one pipe-joined string.
	 */
	public ArrayList<String> musicIds = new ArrayList<String>();

	private boolean newcomerCoupon = false;

	private UserInfo() {
		// Without the storage permission the object keeps all default values, and nothing is read
		// or restored.
		if (!AppUtils.hasStoragePermission(MyApplication.getInstance(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
			return;
		}

		File f = new File(getFilePath());
		if (f.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(f);
				// The whole file is read into one buffer, decrypted with the same key saveToFile
				// encrypts with, then parsed as JSON.
				int len = in.available();
				byte[] temp = new byte[len];
				in.read(temp);
				JSONObject json = JSON.parseObject(new String(CryptoUtils.decrypt(temp, "CHANGEME".getBytes())));
				// Every key is optional; a missing key leaves its field at the default, so files
				// lacking some keys still load.
				if (json.containsKey("name")) {
					name = json.getString("name");
				}
				if (json.containsKey("sex")) {
					sex = json.getIntValue("sex");
				}
				if (json.containsKey("qq")) {
					qq = json.getString("qq");
				}
				if (json.containsKey("telephone")) {
					telephone = json.getString("telephone");
				}
				if (json.containsKey("weixin")) {
					weixin = json.getString("weixin");
				}
				if (json.containsKey("email")) {
					email = json.getString("email");
				}
				if (json.containsKey("photo")) {
					photo = json.getString("photo");
				}
				if (json.containsKey("netCoins")) {
					netCoins = json.getIntValue("netCoins");
				}
				if (json.containsKey("authType")) {
					authType = json.getString("authType");
				}
				if (json.containsKey("authName")) {
					authName = json.getString("authName");
				}
				if (json.containsKey("authPassword")) {
					authPassword = json.getString("authPassword");
				}

				if (json.containsKey("province")) {
					province = json.getString("province");
				}

				if (json.containsKey("city")) {
					city = json.getString("city");
				}
				if (json.containsKey("area")) {
					area = json.getString("area");
				}
				// Stored key names such as serverupdateindexinclient, userid and musicids differ
				// from the field names and must match those written in saveToFile.
				if (json.containsKey("serverupdateindexinclient")) {
					serverUpdateIndex = json.getString("serverupdateindexinclient");
				}
				if (json.containsKey("userid")) {
					userId = json.getString("userid");
				}
				if(json.containsKey("deviceId")){
					deviceId = json.getString("deviceId");
				}
				if (json.containsKey("sid")) {
					sid = json.getString("sid");
				}
				if (json.containsKey("authUnionid")) {
					authUnionid = json.getString("authUnionid");
				}
				if (json.containsKey("musicids")) {
					String ids = json.getString("musicids");
					parseMusicIds(ids);
				}
				if (json.containsKey("newcomerCoupon")) {
					newcomerCoupon = json.getBoolean("newcomerCoupon");
				}

				in.close();
			} catch (Exception e) {
				if (in != null) {
					try {
						in.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				e.printStackTrace();
			}
			// If loading left the list empty, it is filled from the id of each download task.
			if (musicIds.size() == 0) {
				ArrayList<DownloadTask> list = DownloadManage.getInstance().getTotalCount();
				for (int i = 0; i < list.size(); i++) {
					DownloadTask task = list.get(i);
					musicIds.add(task.id);
				}
			}
		} else {
			// No stored user file: restore it from the first sufficiently large file in the conf directory
			if (AppUtils.hasStoragePermission(MyApplication.getInstance(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
				try {
					List<File> fileList = FileUtil.listFilesRecursively(StoragePaths.getConfDir());
					for (int i = 0; i < fileList.size(); i++) {
						// Backslashes are stripped from the path before it is tested and opened.
						String path = fileList.get(i).getPath().replace("\\", "");
						if (path.endsWith("data")) {
							continue;
						}
						long size = FileUtil.getFileSizeByPath(MyApplication.getInstance(), path);
						// Files of 120 bytes or less are skipped. The first larger one becomes the
						// user file, its source is deleted and the loop stops. The restored file
						// is not parsed in this call, so fields stay at their defaults until a
						// later load.
						if (size <= 120) {
							continue;
						}
						File file = new File(path);
						FileUtil.copyFileContent(file, f);
						file.delete();
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * A failure to resolve the device identifier is treated as an empty one. Otherwise the file
	 * name is the MD5 of the identifier plus the suffix userinfo, so each device id maps to its
	 * own file.
	 */
	public static String getDeviceHash() {
		String identifer = null;
		try {
			identifer = AppUtils.resolveDeviceId(MyApplication.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
			identifer = "";
		}

		if (StringUtil.isEmpty("") && StringUtil.isEmpty(identifer)) {
			return "default";
		}
		String name = identifer + "userinfo";
		MD5FileNameGenerator md5 = new MD5FileNameGenerator();
		String fileName = md5.generate(name);
		return fileName;
	}

	/**
	 * A cached object with an empty userId is rebuilt from disk on every call, so a logged-out
	 * state rereads the file each time.
	 */
	public static synchronized UserInfo getInstance() {
		if (instance == null || StringUtil.isEmpty(userId)) {
			instance = new UserInfo();
		}
		return instance;
	}

	private static String getFilePath() {
		return StoragePaths.getConfDir() + getDeviceHash();
	}


	/**
	 * Persists the whole profile immediately, not just this flag.
	 */
	public void setNewcomerCoupon(boolean newcomerCoupon) {
		this.newcomerCoupon = newcomerCoupon;
		saveToFile();
	}

	/**
	 * Returns the first non-empty of name, authName and email, or an empty string.
	 */
	public String getContactInfo() {
		if (StringUtil.isNotEmpty(name)) {
			return name;
		}

		if (StringUtil.isNotEmpty(authName)) {
			return authName;
		}
		if (StringUtil.isNotEmpty(email)) {
			return email;
		}
		return "";
	}

	/**
	 * Requires both static sid and userId to be non-empty. When either is empty it also drops the
	 * cached instance so the next getInstance reloads.
	 */
	public boolean isLoggedIn() {
		if (StringUtil.isNotEmpty(sid) && StringUtil.isNotEmpty(userId)) {
			if (sid.length() > 0 && userId.length() > 0) {
				return true;
			} else {
				return false;
			}

		} else {
			instance = null;
			return false;
		}
	}

	public boolean getNewcomerCoupon() {
		return newcomerCoupon;
	}

	/**
	 * Example: ["12","34"] gives "12|34", and an empty list gives "", the format parseMusicIds
	 * reads back.
	 */
	public String joinMusicIds() {
		String ids = "";
		for (int i = 0; i < musicIds.size(); i++) {
			String id = musicIds.get(i);
			if (ids.length() != 0) {
				ids = ids + "|";
			}
			ids = ids + id;
		}
		return ids;
	}

	/**
	 * Resets the fields and writes them, so the stored file then holds an empty profile instead of
	 * being removed; dropping the instance makes the next getInstance reload.
	 */
	public void clear() {
		instance = null;
		name = "";
		email = "";
		sex = 2;
		qq = "";
		telephone = "";
		weixin = "";
		photo = "";
		netCoins = 0;
		authType = "";
		authName = "";
		authPassword = "";
		authUnionid = "";
		province = "";
		city = "";
		area = "";
		serverUpdateIndex = "";
		authPassword = "";
		userId = "";
		deviceId = "";
		sid = "";
		musicIds = new ArrayList<String>();
		serverUpdateIndex = "";
		saveToFile();
	}

	public boolean isNewAccount() {
		try {
			// Example: "8500000" returns false and "8500001" returns true, while a non-numeric or
			// empty id throws and falls through to true.
			int id = Integer.parseInt(userId);
			if (id <= 8500000) {
				return false;
			}
		} catch (Exception ex) {
			// an id that is not a number counts as a new account
		}
		return true;
	}


	public boolean containsMusicId(String id) {
		for (int i = 0; i < musicIds.size(); i++) {
			if (musicIds.get(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same key names the constructor reads. The old file is deleted first and the
	 * encrypted JSON is written in its place.
	 */
	public void saveToFile() {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("sex", sex);
		json.put("qq", qq);
		json.put("telephone", telephone);
		json.put("weixin", weixin);
		json.put("email", email);
		json.put("photo", photo);
		json.put("netCoins", netCoins);
		json.put("authType", authType);
		json.put("authName", authName);
		json.put("authPassword", authPassword);
		json.put("authUnionid", authUnionid);
		json.put("province", province);
		json.put("city", city);
		json.put("area", area);
		json.put("serverupdateindexinclient", serverUpdateIndex);
		json.put("userid", userId);
		json.put("sid", sid);
		json.put("musicids", joinMusicIds());
		json.put("newcomerCoupon", getNewcomerCoupon());
		json.put("deviceId", deviceId);

		try {
			String str = json.toString();
			File f = new File(getFilePath());
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(CryptoUtils.encrypt(str.getBytes(), "CHANGEME".getBytes()));
			} finally {
				out.close();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * An empty string keeps the current list. Otherwise the list is replaced by the pipe-separated
	 * parts, e.g. "12|34" gives ["12","34"], and String.split drops trailing empty parts.
	 */
	public void parseMusicIds(String originalIds) {
		if (originalIds.length() == 0) {
			return;
		}
		String[] array = originalIds.split("\\|");

		musicIds = new ArrayList<String>();
		for (int i = 0; i < array.length; i++) {
			musicIds.add(array[i]);
		}
	}

	/**
	 * Adds id only when no equal id is present; i reaches the list size only when the scan found
	 * no match. Nothing is saved here.
	 */
	public void addMusicId(String id) {
		int i = 0;
		for (i = 0; i < musicIds.size(); i++) {
			if (musicIds.get(i).equals(id)) {
				break;
			}
		}
		if (i == musicIds.size()) {
			musicIds.add(id);
		}
	}
}
