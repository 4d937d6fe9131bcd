/*
 * Shows an update prompt built on one AlertDialog.Builder: setText puts the message on it, and
 * show adds the confirm button and displays the dialog.
 */
package com.valvanex.cczhushou.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells what the new version brings and asks whether to download it.
 */
public class UpdateDialog {
    private final AlertDialog.Builder builder;
    private OnListener listener;

    public UpdateDialog(Context context) {
        // The title and the negative button, which only closes the dialog, are fixed at
        // construction.
        builder = new AlertDialog.Builder(context).setTitle("发现新版本").setNegativeButton("以后再说", null);
    }

    public UpdateDialog setText(String text) {
        builder.setMessage(text);
        return this;
    }

    public UpdateDialog setListener(OnListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // The listener is read at press time, so a listener set after show still gets the call;
        // with no listener, the press only closes the dialog.
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        }).show();
    }

    public interface OnListener {
        void onConfirm();
    }
}
