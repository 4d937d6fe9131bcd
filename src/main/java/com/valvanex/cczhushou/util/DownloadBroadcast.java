/*
 * A receiver bound to one file at construction. On the download-complete broadcast it hands that
 * file to APPUtil.installApk, and any other action is ignored.
 */
package com.valvanex.cczhushou.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Installs the downloaded file when the system's download manager reports it complete.
 */
public class DownloadBroadcast extends BroadcastReceiver {
    private final File file;

    public DownloadBroadcast(File file) {
        this.file = file;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            APPUtil.installApk(context, file);
        }
    }
}
