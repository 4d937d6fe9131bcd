/*
 * Static helpers for toasts and for starting screens. They also save the login session to the
 * "login" preferences that MyApplication reads back at start, and measure or clear the internal
 * and external cache folders by walking their trees.
 */
package com.valvanex.cczhushou.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valvanex.cczhushou.ui.MessageDetailsActivity;

import java.io.File;
import java.util.Locale;

public class Util {
    /**
     * This is package-private so MyApplication, in the same package, opens the same file. The keys
     * saveLogin writes must match the ones it reads.
     */
    static final String LOGIN_PREFERENCES = "login";

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void skip(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }

    /** Opens a web page in the app, under the given title. */
    public static void openWeb(Context context, String title, String url) {
        Intent intent = new Intent(context, MessageDetailsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void saveLogin(Context context, String isLogined, String id, String username, String role) {
        // The short form passes a null headimgurl, and SharedPreferences treats a null string as
        // removing that key.
        saveLogin(context, isLogined, id, username, role, null);
    }

    /** Stores the session for the next start; MyApplication restores it. */
    public static void saveLogin(Context context, String isLogined, String id, String username, String role,
                                 String headimgurl) {
        // apply writes to disk asynchronously, but the in-memory copy changes at once, so a later
        // read in the same process sees the new values.
        context.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("isLogined", isLogined)
                .putString("id", id)
                .putString("username", username)
                .putString("role", role)
                .putString("headimgurl", headimgurl)
                .apply();
    }

    /** The size of the app's caches, as text. */
    public static String getTotalCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // Below 1 MiB the size is given in KB, otherwise in MB, both with two decimals: 524288
        // bytes gives 512.00KB and 3145728 gives 3.00MB. Locale.US keeps the decimal point a dot.
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        return String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024.0);
    }

    public static void clearAllCache(Context context) {
        delete(context.getCacheDir());
        delete(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += sizeOf(child);
        }
        return size;
    }

    /** Deletes what the folder holds, the folder itself stays. */
    private static void delete(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File child : dir.listFiles()) {
            delete(child);
            // The child is emptied first because File.delete fails on a non-empty folder; the
            // result of delete is not checked.
            child.delete();
        }
    }
}
