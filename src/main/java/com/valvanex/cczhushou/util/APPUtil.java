/*
 * Static helpers over the PackageManager and system intents: they read this build's agent
 * meta-data and version, colour the status bar, and find, launch or install packages. The lookups
 * wrapped in try return "", 0 or false instead of throwing when a package is not found.
 */
package com.valvanex.cczhushou.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Window;

import com.valvanex.cczhushou.R;

import java.io.File;

public class APPUtil {

    /** The agent (channel) this build is published under: the manifest's "agent" meta-data. */
    public static String getAgentId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Both null checks are needed, because metaData is null when the manifest declares no
            // meta-data and get returns null for a missing key. The value may be of any type; an
            // integer agent of 12 comes back as "12".
            if (info.metaData != null && info.metaData.get("agent") != null) {
                return String.valueOf(info.metaData.get("agent"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e.toString());
        }
        // This line is reached on a missing key or a failed lookup, so callers get an empty
        // string, never null.
        return "";
    }

    /** Gives the status bar the app's colour. */
    public static void settoolbar(Window window, Activity activity) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // bar colour.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Asks the system to install the package file. */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared in the manifest under
        // <package>.fileprovider, and the file must lie in its configured paths, or getUriForFile
        // throws IllegalArgumentException. A content URI is required because file URIs cannot be
        // handed to other apps from API 24 on.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity, such as a broadcast receiver's, start
        // the installer. The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static boolean isAPPInstalled(Context context, String packageName) {
        try {
            // Any exception, not only NameNotFoundException, counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isApkFileExit(String path) {
        // This is true only for an existing regular file; a null path or a directory gives false.
        return path != null && new File(path).isFile();
    }

    public static void openOtherApp(Context context, String packageName) {
        // The launch intent is null when the package is missing or has no launcher activity, and
        // then nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
