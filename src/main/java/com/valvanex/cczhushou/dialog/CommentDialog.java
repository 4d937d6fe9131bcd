/*
 * Builds a fresh alert dialog with a text field on each show and passes the typed text to the
 * listener when the positive button is pressed; the negative button just closes the dialog.
 */
package com.valvanex.cczhushou.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Asks for a comment and hands the text to its listener.
 */
public class CommentDialog {
    private final Context context;
    private OnListener listener;

    public CommentDialog(Context context) {
        this.context = context;
    }

    public CommentDialog setListener(OnListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // Created on each show, so text never carries over from one dialog to the next.
        final EditText editText = new EditText(context);
        editText.setHint("说点什么吧");
        new AlertDialog.Builder(context)
                .setTitle("写评论")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text goes over as typed, an empty string included; without a
                        // listener, the press only closes the dialog.
                        if (listener != null) {
                            listener.onConfirm(editText.getText().toString());
                        }
                    }
                })
                .show();
    }

    public interface OnListener {
        void onConfirm(String content);
    }
}
