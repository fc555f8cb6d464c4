/*
 * Keeps anchor collection rows (anchorId, name, type) in the AnchorCollection SQLite table through
 * a DatabaseHelper. Every public operation first checks the MANAGE_EXTERNAL_STORAGE permission.
 * Without it, the operation returns false, null or an empty list, or does nothing. Each call opens
 * its own readable or writable database and closes it before returning. Exceptions go to
 * ErrorReporter and are swallowed, so callers see only the default result. saveOrUpdate combines
 * the lookup with delete or insert, so repeated calls for the same anchorId and name switch
 * between adding and removing the row.
 */
package com.my.banana.bl.db;

import com.my.banana.common.util.ErrorReporter;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.my.banana.MyApplication;
import com.my.banana.bl.bizinterface.model.AnchorCollectionBean;
import com.my.banana.common.util.StoragePermissionHelper;


import java.util.ArrayList;
import java.util.List;

public class AnchorCollectionDao {

    /**
     * Helper taken from DatabaseHelper.getInstance; each method asks it for a fresh database on
     * every call rather than keeping one open.
     */
    DatabaseHelper dbHelper;
    /**
     * volatile so the double-checked locking in getInstance hands a fully constructed object to
     * threads that skip the lock.
     */
    private static volatile AnchorCollectionDao instance;

    /**
     * Public alongside getInstance, so more instances than the shared one can be built.
     */
    public AnchorCollectionDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }


    public static AnchorCollectionDao getInstance() {
        if (instance == null) {
            //双重检查加锁
            // 只有在instance为null，并创建对象的时候才需要加锁，性能有一定的提升。
            synchronized (AnchorCollectionDao.class) {
                if (null == instance) {
                    // The shared DAO is built with the application object as its context, so it
                    // holds no Activity.
                    instance = new AnchorCollectionDao(MyApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public boolean exists(String anchorId,String name){

        if (!StoragePermissionHelper.isPermissionGranted(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE")){
            return false;
        }

        SQLiteDatabase db = null;
        Cursor  cursor = null;
        boolean isexist = false;
        try {
            db = dbHelper.getReadableDatabase();
            // Both columns must match; moveToFirst only tests that at least one row came back, so
            // duplicate rows still give true.
            String sql = "SELECT * FROM AnchorCollection where anchorId=? and name=?";
            cursor = db.rawQuery(sql, new String[]{anchorId,name});

            if (cursor != null && cursor.moveToFirst()) {
                //表示已经存在该记录
                isexist = true;
            }
        } catch (Exception e) {
            ErrorReporter.report(e.getMessage());
        }
        // Closing has its own try so that a failure while closing is reported and the value found
        // above is still returned.
        try {
           if (cursor!=null)
            cursor.close();
            db.close();
        } catch (Exception e) {
            ErrorReporter.report(e.getMessage());
        }
        return  isexist;
    }

    public void delete(AnchorCollectionBean anchor){

        if (!StoragePermissionHelper.isPermissionGranted(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE")){
            return ;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Only rows whose ID equals anchor.getID() are removed, so the bean needs the ID read
            // back from the table, as findByAnchorIdAndName sets it.
            db.delete("AnchorCollection", "ID" +"="+ anchor.getID(), null);

        } catch (Exception e) {
            ErrorReporter.report(e.getMessage());
        } finally {
            db.close();
        }
    }

    public void saveOrUpdate(AnchorCollectionBean anchor){

        if (!StoragePermissionHelper.isPermissionGranted(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE")){
            return ;
        }
        //DB中有就删除，没有就插入
        AnchorCollectionBean exist = findByAnchorIdAndName(anchor.getAnchorId(),anchor.getName());
        // Example: the first call for anchorId "a1" and name "n" finds nothing and inserts; the
        // second finds that row and deletes it by its ID, leaving none.
        if (exist != null){
            delete(exist);
        }else {
            insert(anchor);
        }
    }

    public AnchorCollectionBean findByAnchorIdAndName(String anchorId,String name){

        if (!StoragePermissionHelper.isPermissionGranted(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE")){
            return null;
        }


        SQLiteDatabase db = null;
        Cursor  cursor = null;
        AnchorCollectionBean result = null;
        try {
            db = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM AnchorCollection where anchorId=? and name=?";
            cursor = db.rawQuery(sql, new String[]{anchorId,name});
            // Only the first matching row is mapped, and the type column is not read, so type
            // stays unset on the returned bean.
            if (cursor != null && cursor.moveToFirst()) {
                AnchorCollectionBean anchor = new AnchorCollectionBean();

                anchor.setID(cursor.getInt(cursor.getColumnIndex("ID")));
                anchor.setName(cursor.getString(cursor.getColumnIndex("name")));
                anchor.setAnchorId(cursor.getString(cursor.getColumnIndex("anchorId")));
                result = anchor;
            }
        } catch (Exception e) {
            ErrorReporter.report(e.getMessage());
        }
        try {
            if (cursor!=null)
                cursor.close();
            db.close();
        } catch (Exception e) {
            ErrorReporter.report(e.getMessage());
        }
        return result;
    }

    public List<AnchorCollectionBean> queryAll(){

        if (!StoragePermissionHelper.isPermissionGranted(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE")){
            return  new ArrayList<>();
        }
        List<AnchorCollectionBean> anchors = new ArrayList<AnchorCollectionBean>();
        SQLiteDatabase db = null;
        Cursor  cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Highest ID first.
            String sql = "SELECT * FROM AnchorCollection order by ID DESC";
            cursor = db.rawQuery(sql, null);

            // moveToNext starts before the first row, so each row is visited once; an empty table
            // leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                AnchorCollectionBean anchor = new AnchorCollectionBean();

                anchor.setID(cursor.getInt(cursor.getColumnIndex("ID")));
                anchor.setName(cursor.getString(cursor.getColumnIndex("name")));
                anchor.setAnchorId(cursor.getString(cursor.getColumnIndex("anchorId")));
                anchors.add(anchor);
            }
        } catch (Exception e) {
            ErrorReporter.report(e.getMessage());
        }
        try {
            if (cursor!=null)
            cursor.close();
            db.close();
        } catch (Exception e) {
            ErrorReporter.report(e.getMessage());
        }
        return anchors;
    }


    public void insert(AnchorCollectionBean anchor){
        if (!StoragePermissionHelper.isPermissionGranted(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE")){
            return ;
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // ID is left out of the values; only anchorId, name and type are written.
            ContentValues values = new ContentValues();
            values.put("anchorId", anchor.getAnchorId());
            values.put("name", anchor.getName());
            values.put("type", anchor.getType());
            db.insert("AnchorCollection", null, values);
        } catch (Exception e) {
            ErrorReporter.report(e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
