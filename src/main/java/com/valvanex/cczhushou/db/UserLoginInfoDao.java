/*
 * Wraps a one-table SQLite database of username and password pairs behind one shared instance.
 * Writes go straight to the table; reads open a cursor that is closed when its block ends.
 */
package com.valvanex.cczhushou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvanex.cczhushou.domain.BoxUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on this device, newest first, in SQLite.
 */
public class UserLoginInfoDao extends SQLiteOpenHelper {
    private static UserLoginInfoDao instance;

    private UserLoginInfoDao(Context context) {
        super(context, "userlogin.db", null, 1);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper; using the application
     * context keeps the helper from holding an activity.
     */
    public static synchronized UserLoginInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserLoginInfoDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id rising and never reuses an old value, and the read order depends
        // on that.
        db.execSQL("CREATE TABLE userlogin (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean findUserLoginInfoByName(String username) {
        // An existence check only: moveToFirst is true when at least one row matched.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM userlogin WHERE username = ?",
                new String[]{username})) {
            return cursor.moveToFirst();
        }
    }

    public void saveUserLoginInfo(String username, String password) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        // Nothing stops duplicates, so saving a name twice stores two rows, and both come back
        // when the accounts are read.
        getWritableDatabase().insert("userlogin", null, values);
    }

    public void deleteUserLoginByName(String username) {
        // Removes every row with that name, duplicates included.
        getWritableDatabase().delete("userlogin", "username = ?", new String[]{username});
    }

    /** The saved accounts, newest first; null when there is none. */
    public List<BoxUserInfo> getUserLoginInfo() {
        List<BoxUserInfo> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT username, password FROM userlogin ORDER BY _id DESC", null)) {
            while (cursor.moveToNext()) {
                BoxUserInfo info = new BoxUserInfo();
                info.username = cursor.getString(0);
                info.password = cursor.getString(1);
                list.add(info);
            }
        }
        return list.isEmpty() ? null : list;
    }
}
