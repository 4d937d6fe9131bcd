/*
 * Runs the settings screen: it shows the app version and the cache size, and sends taps to going
 * back, checking for updates, logging out, clearing the cache, or opening the privacy and
 * agreement web pages. An update check asks the server for the latest version and compares its
 * number with the installed version code. It then either shows a toast saying the app is current,
 * or opens a dialog whose confirm button queues a system download of the APK into the app's
 * external downloads directory. Each download registers a fresh DownloadBroadcast for the download
 * actions and replaces the previous one, and onDestroy unregisters whichever is current.
 */
package com.valvanex.cczhushou.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.dialog.UpdateDialog;
import com.valvanex.cczhushou.domain.UpdateResult;
import com.valvanex.cczhushou.network.HttpUrl;
import com.valvanex.cczhushou.network.NetWork;
import com.valvanex.cczhushou.network.OkHttpClientManager;
import com.valvanex.cczhushou.util.APPUtil;
import com.valvanex.cczhushou.util.DownloadBroadcast;
import com.valvanex.cczhushou.util.LogUtils;
import com.valvanex.cczhushou.util.MyApplication;
import com.valvanex.cczhushou.util.Util;

import java.io.File;

import okhttp3.Request;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Button btnLogout;//退出登录
    private ImageView tv_back;//返回icon
    private TextView tvTitle;//标题
    private TextView setting_tv_version;//版本号
    private RelativeLayout setting_rl_versionupdate;//版本更新item
    private TextView tvCache;
    private ConstraintLayout clClean;
    private TextView tvPrivacy;
    private TextView tvAgreement;

    /**
     * Null until the first download. After that it is the one receiver currently registered, so
     * both download and onDestroy unregister it only when it is non-null.
     */
    private DownloadBroadcast mDownloadBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
        APPUtil.settoolbar(getWindow(), this);
    }

    /**
     * Looks up the views, sets the title and a "V"-prefixed version name, and makes this activity
     * the click listener for every tappable row and button, so all taps go through onClick.
     */
    private void initView() {
        btnLogout = (Button) findViewById(R.id.btn_logout);
        tv_back = (ImageView) findViewById(R.id.tv_back);
        tvTitle = findViewById(R.id.navigation_title);
        tvTitle.setText(getResources().getString(R.string.system_setting));
        setting_tv_version = (TextView) findViewById(R.id.setting_tv_version);
        // 工具类获得版本号
        setting_tv_version.setText("V" + APPUtil.getVersionName(this));
        btnLogout.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        setting_rl_versionupdate = (RelativeLayout) findViewById(R.id.setting_rL_versionupdate);
        setting_rl_versionupdate.setOnClickListener(this);
        tvCache = (TextView) findViewById(R.id.tv_cache);
        clClean = findViewById(R.id.cl_clean);
        clClean.setOnClickListener(this);
        // If reading the cache size fails, the error is only printed and the label keeps whatever
        // text the layout gave it.
        try {
            tvCache.setText(Util.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvPrivacy = findViewById(R.id.tv_privacy);
        tvPrivacy.setOnClickListener(this);
        tvAgreement = findViewById(R.id.tv_agement);
        tvAgreement.setOnClickListener(this);
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // Sends the agent id and phone type. The callback runs when the request succeeds or fails,
        // and a failure is only logged.
        NetWork.getInstance().getUpdateUrl(APPUtil.getAgentId(this), MyApplication.phoneType, new OkHttpClientManager.ResultCallback<UpdateResult>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e("更新出错" + e.toString());
            }

            @Override
            public void onResponse(final UpdateResult response) {
                // A value of "1" in field a means the server returned update data in field c. For
                // any other value, the message in field b is logged and the user sees nothing.
                if (response.getA().equals("1")) {
                    // The try covers parsing the server version as an int. For example, with
                    // installed code 5, a server value of "6" opens the dialog, "5" shows the
                    // toast, and "5.1" throws and shows the version-error toast.
                    try {
                        int currentVersion = APPUtil.getVersionCode(SettingActivity.this.context);
                        int newVersion = Integer.valueOf(response.getC().getVersion());
                        //比较版本号，提示已是最新或弹出更新对话框
                        if (currentVersion >= newVersion) {
                            Util.toast(SettingActivity.this, "你的版本已经是最新的了");
                        } else {
                            new UpdateDialog(SettingActivity.this)
                                    .setText(response.getC().getText())
                                    .setListener(new UpdateDialog.OnListener() {
                                        @Override
                                        public void onConfirm() {
                                            // The download URL is read from the response only when
                                            // the user confirms.
                                            download(response.getC().getDownload_url());
                                        }
                                    })
                                    .show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(SettingActivity.this.context, "更新失败，版本号异常", Toast.LENGTH_LONG).show();
                    }
                } else {
                    LogUtils.e(response.getB());
                }
            }
        });
    }

    /**
     * Queues a system DownloadManager request for the URL under the fixed name 游戏盒子.apk. The
     * request sets the APK MIME type and a notification that stays visible after completion. It
     * then registers a DownloadBroadcast for this file.
     */
    public void download(String url) {
        String fileName = "游戏盒子.apk";
        //调用系统下载器
        DownloadManager dm = (DownloadManager) SettingActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(fileName);
        request.setMimeType("application/vnd.android.package-archive");
        // This is the same location that setDestinationInExternalFilesDir writes to. Deleting an
        // earlier copy first keeps the File handed to DownloadBroadcast pointing at the new
        // download and not at an old one.
        File file = new File(SettingActivity.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (file.exists()) {
            file.delete();
        }

        request.setDestinationInExternalFilesDir(SettingActivity.this,
                Environment.DIRECTORY_DOWNLOADS, fileName);
        //enqueue用于在执行请求队列中添加一个新的请求，并开始下载
        dm.enqueue(request);
        //下载完成后自启动
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver listens for completion, for a tap on the download notification, and for the
        // view-downloads action.
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        //注册广播，先注销上一次下载的
        if (mDownloadBroadcast != null) {
            unregisterReceiver(mDownloadBroadcast);
        }
        mDownloadBroadcast = new DownloadBroadcast(file);
        registerReceiver(mDownloadBroadcast, intentFilter);

    }

    @Override
    protected void onDestroy() {
        // This releases the receiver registered against this activity so it does not outlive the
        // activity.
        if (mDownloadBroadcast != null) {
            unregisterReceiver(mDownloadBroadcast);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.setting_rL_versionupdate:
                checkUpdate();
                break;
            case R.id.btn_logout:
                // Logs out through the application class, then closes the screen.
                MyApplication.logout();
                finish();
                break;
            case R.id.cl_clean:
                // The size is read again after clearing so the label shows the new total. A
                // failure there is only printed.
                Util.clearAllCache(this);
                try {
                    tvCache.setText(Util.getTotalCacheSize(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_privacy:
                // Opens the privacy page, with its title passed in together with the URL from
                // HttpUrl.
                Util.openWeb(this, "隐私政策", HttpUrl.privacy_url);
                break;
            case R.id.tv_agement:
                Util.openWeb(this, "用户协议", HttpUrl.agreement_url);
                break;
        }
    }

    //收到广播后安装下载的应用
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // On any broadcast it receives, calls APPUtil.installApk with a file built from a fixed
        // path under the downloads directory name.
        @Override
        public void onReceive(Context context, Intent intent) {
            //安装
            APPUtil.installApk(context, new File("/mnt/sdcard/" + Environment.DIRECTORY_DOWNLOADS + "/游戏盒子.apk"));
        }
    };
}
