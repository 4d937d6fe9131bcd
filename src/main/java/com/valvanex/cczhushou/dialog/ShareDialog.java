/*
 * Collects a title, text, a picture address and a link through chained setters, then on show
 * builds an alert that previews them. Pressing share sends only the title, text and link as a
 * plain-text ACTION_SEND through the system chooser; the picture is previewed but not sent.
 */
package com.valvanex.cczhushou.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valvanex.cczhushou.util.DimensionUtil;

/**
 * Shows what is shared (title, notice, picture, address) and hands it to the system's share.
 */
public class ShareDialog {
    private final Context context;
    private String title;
    private String describe;
    private String imgUrl;
    private String url;

    public ShareDialog(Context context) {
        this.context = context;
    }

    public ShareDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareDialog setDescribe(String describe) {
        this.describe = describe;
        return this;
    }

    public ShareDialog setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public ShareDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * The fields are read when show runs and again when share is pressed, so call the setters
     * before show.
     */
    public void show() {
        ImageView picture = new ImageView(context);
        picture.setAdjustViewBounds(true);
        // dip2px converts 120dp to pixels so the preview keeps some height before the picture
        // arrives.
        picture.setMinimumHeight(DimensionUtil.dip2px(context, 120));
        // The picture loads asynchronously into the preview; the dialog does not wait for it.
        Glide.with(context).load(imgUrl).into(picture);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(describe + "\n" + url)
                .setView(picture)
                .setNegativeButton("取消", null)
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, title);
                        // Title, text and link each go on their own line, e.g. T, D and U give
                        // "T\nD\nU".
                        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + describe + "\n" + url);
                        // Wrapping the intent in a chooser asks the user for a target app every
                        // time, even when a default app exists.
                        context.startActivity(Intent.createChooser(intent, "分享到"));
                    }
                })
                .show();
    }
}
