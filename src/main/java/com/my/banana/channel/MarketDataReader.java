/*
 * Reads a value for key from the Huawei app market content provider, returning column 4 of the
 * first row only when column 3, a timestamp in seconds, is within 30 days of now. It returns ""
 * when that timestamp is too old and null when the query fails or has too few columns.
 */
package com.my.banana.channel;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.my.banana.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketDataReader {
    public static String queryMarketValue(String key){
        Uri mUri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
        ContentResolver contentResolver = MyApplication.getInstance().getContentResolver();
        Cursor cursor = null;
        String marketValue = null;
        try {
            cursor = contentResolver
                    .query(mUri, null, null, new String[] { key }, null);
            if (cursor != null) {
                // With no rows, getString throws and the catch leaves marketValue null; a
                // non-numeric timestamp does the same.
                cursor.moveToFirst();
                if (cursor.getColumnCount() > 4) {
                    Long installTime = Long.parseLong(cursor.getString(3));
                    Long timeMillis = System.currentTimeMillis() / 1000;
                    // values older than 30 days are ignored
                    if(timeMillis - installTime > 30*24*60*60){
                        return "";
                    }
                    marketValue = cursor.getString(4);
                }
            }
        } catch (Exception e) {
            //do nothing
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if(!TextUtils.isEmpty(marketValue)){
            // Invalid JSON only prints a stack trace, and the raw string is still returned.
            try {
                // only checks that the value is valid JSON
                new JSONObject(marketValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return marketValue;
    }
}
