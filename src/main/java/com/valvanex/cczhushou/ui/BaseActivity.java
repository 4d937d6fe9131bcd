/*
 * Base screen that stores itself as a Context and wires a title bar's back control to close the
 * screen. It also offers subclasses a loading dialog, made on first use, and a helper that hides
 * the soft keyboard.
 */
package com.valvanex.cczhushou.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valvanex.cczhushou.R;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {
    /** The server's edition codes. */
    public static final String BT = "0";
    public static final String DISCOUNT = "1";
    public static final String H5 = "2";

    protected Context context;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so subclasses can use context only after calling super.onCreate.
        context = this;
    }

    /** Titles the screen's title bar; its back arrow closes the screen. */
    protected void initTitle(String title) {
        ((TextView) findViewById(R.id.navigation_title)).setText(title);
        // The layout must contain navigation_title and tv_back, and initTitle must follow
        // setContentView. Otherwise findViewById returns null and this throws.
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void showLoading() {
        // Made on first use and reused afterwards, so repeated calls show the same dialog.
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setMessage("加载中...");
        }
        loading.show();
    }

    protected void dissLoading() {
        // Does nothing if the dialog was never made or is already hidden.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    protected void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
