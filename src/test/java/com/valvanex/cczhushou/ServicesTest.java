/*
 * Robolectric tests of the service screens, mostly as a logged-in user: settings (version check
 * with download and install, cache size, links, logout), VIP plans and payment, the task hub,
 * rebate records, and a batch of titled screens. Each test sets the static login state in
 * MyApplication before building a screen. It then clicks views and checks started Intents, toasts,
 * dialogs and view state. One stub server runs for the whole class through the class rule and
 * answers every request the app makes.
 */
package com.valvanex.cczhushou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvanex.cczhushou.domain.RebateBean;
import com.valvanex.cczhushou.network.HttpUrl;
import com.valvanex.cczhushou.ui.EventActivity;
import com.valvanex.cczhushou.ui.GameDownloadActivity;
import com.valvanex.cczhushou.ui.IntroductionVIPActivity;
import com.valvanex.cczhushou.ui.MessageDetailsActivity;
import com.valvanex.cczhushou.ui.PtbActivity;
import com.valvanex.cczhushou.ui.QianDaoActivity;
import com.valvanex.cczhushou.ui.RebateActivity;
import com.valvanex.cczhushou.ui.RebateInfoActivity;
import com.valvanex.cczhushou.ui.SettingActivity;
import com.valvanex.cczhushou.ui.TaskActivity;
import com.valvanex.cczhushou.ui.TaskClassifyActivity;
import com.valvanex.cczhushou.ui.TaskTryActivity;
import com.valvanex.cczhushou.ui.VIPActivity;
import com.valvanex.cczhushou.ui.VoucherPayActivity;
import com.valvanex.cczhushou.ui.video.VideoActivity;
import com.valvanex.cczhushou.util.MyApplication;
import com.valvanex.cczhushou.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @ClassRule
    public static final StubServer server = new StubServer();

    @Before
    public void loggedIn() {
        MyApplication.isLogined = true;
        MyApplication.id = "1001";
        MyApplication.username = "player01";
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsUpdateDownloadsAndInstalls() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V1.0.0", text(settings, R.id.setting_tv_version));
        // With the installed versionCode below the server's, the update row brings up an alert
        // dialog whose message carries the server's release notes, matched here by a fragment.
        settings.findViewById(R.id.setting_rL_versionupdate).performClick();
        AlertDialog dialog = Wait.until(ShadowAlertDialog::getLatestAlertDialog);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增游戏预约"));
        // Confirming must queue exactly one DownloadManager request, saved under the app's
        // external Downloads dir with the asserted apk file name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        Wait.until(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals(new File(settings.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "游戏盒子.apk").getPath(),
                shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath());
        // Sends the download-complete broadcast by hand, since no real download runs. The app must
        // then start an installer Intent with the apk MIME type.
        settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Intent install = Wait.until(() -> shadowOf(settings).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Raises the installed versionCode to 2 through Robolectric's package manager. The same
        // server answer then no longer counts as newer, and only the latest-version toast shows.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 2;
        settings.findViewById(R.id.setting_rL_versionupdate).performClick();
        Wait.toast("你的版本已经是最新的了");
    }

    @Test
    public void settingsClearCacheLogOutAndLinks() throws Exception {
        // Writes a 2048-byte file into the cache dir, so the size label reads 2048 / 1024 =
        // 2.00KB; after a clean it must read 0.00KB.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic"))) {
            out.write(new byte[2048]);
        }
        // Saves a login, so logout has stored state to clear.
        Util.saveLogin(RuntimeEnvironment.getApplication(), "1", "1001", "player01", "p");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2.00KB", text(settings, R.id.tv_cache));
        settings.findViewById(R.id.cl_clean).performClick();
        assertEquals("0.00KB", text(settings, R.id.tv_cache));
        settings.findViewById(R.id.tv_privacy).performClick();
        assertEquals(HttpUrl.privacy_url, Wait.started(settings, MessageDetailsActivity.class).getStringExtra("url"));
        settings.findViewById(R.id.tv_agement).performClick();
        assertEquals(HttpUrl.agreement_url, Wait.started(settings, MessageDetailsActivity.class).getStringExtra("url"));

        // Logout must clear the static flag and finish the screen. Running the application's
        // onCreate again, as at a fresh start, must leave the user logged out, so the saved login
        // is expected to be gone.
        settings.findViewById(R.id.btn_logout).performClick();
        assertFalse(MyApplication.isLogined);
        assertTrue(settings.isFinishing());
        ((MyApplication) settings.getApplication()).onCreate();
        assertFalse(MyApplication.isLogined);
    }

    @Test
    public void vipShowsTheBalanceSelectsOnePlanAndPays() throws Exception {
        MyApplication.username = null; // logged out: the login screen opens over the VIP screen
        ActivityController<VIPActivity> screen = Robolectric.buildActivity(VIPActivity.class).setup();
        VIPActivity vip = screen.get();
        MyApplication.username = "player01"; // and logs in there
        // The pause/resume cycle plays the return from the login screen. The account label and the
        // balance of 1280 are then expected.
        screen.pause().resume();
        assertEquals("player01", text(vip, R.id.tv_count_content));
        Wait.until(() -> "1280".equals(text(vip, R.id.tv_ptb_content)));
        RecyclerView plans = vip.findViewById(R.id.rv);
        // After plan 1 is clicked, card 1 alone carries gift_normal_bg and the other four
        // ttw_edit_two_bg. Each holder is awaited because it may be laid out late.
        Wait.click(plans, 1);
        for (int i = 0; i < 5; i++) {
            final int plan = i;
            View body = Wait.until(() -> plans.findViewHolderForAdapterPosition(plan)).itemView.findViewById(R.id.body);
            assertEquals(i == 1 ? R.drawable.gift_normal_bg : R.drawable.ttw_edit_two_bg,
                    shadowOf(body.getBackground()).getCreatedFromResId());
        }
        // The first charge, before any pay method is clicked, ends in a toast. After btn_zfb is
        // picked, the same button ends in a failure toast.
        vip.findViewById(R.id.ptb_btn_charge).performClick();
        Wait.toast("请安装微信后在进行授权登录");
        vip.findViewById(R.id.btn_zfb).performClick();
        vip.findViewById(R.id.ptb_btn_charge).performClick();
        Wait.toast("支付失败！");
        vip.findViewById(R.id.vip_introduce).performClick();
        Wait.started(vip, IntroductionVIPActivity.class);
    }

    @Test
    public void tasksOpenTheirScreens() {
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // A status bar color of 0 is fully transparent.
        assertEquals(0, tasks.getWindow().getStatusBarColor());
        tasks.findViewById(R.id.cl_daily).performClick();
        // The daily and new cards pass taskType 1 and 2 to the same classify screen.
        assertEquals(1, Wait.started(tasks, TaskClassifyActivity.class).getIntExtra("taskType", 0));
        tasks.findViewById(R.id.cl_new).performClick();
        assertEquals(2, Wait.started(tasks, TaskClassifyActivity.class).getIntExtra("taskType", 0));
        tasks.findViewById(R.id.cl_sign).performClick();
        Wait.started(tasks, QianDaoActivity.class);
        tasks.findViewById(R.id.cl_game).performClick();
        Wait.started(tasks, TaskTryActivity.class);
        tasks.findViewById(R.id.iv_back).performClick();
        assertTrue(tasks.isFinishing());
    }

    @Test
    public void rebatesListTheUsersRecordsAndOpenOne() throws Exception {
        // Logged out, the list stays empty: the empty view shows after a short settle, and a pull
        // leaves the spinner stopped.
        MyApplication.isLogined = false;
        RebateActivity empty = Robolectric.buildActivity(RebateActivity.class).setup().get();
        Wait.settle(300);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_root).getVisibility());
        SwipeRefreshLayout pull = empty.findViewById(R.id.rebate_refresh);
        Wait.refresh(pull);
        assertFalse(pull.isRefreshing());
        MyApplication.isLogined = true; // logs in after the screen was built, then pulls
        MyApplication.username = "player01";
        // The same screen loads player01's 3 records on the next pull, so the login state counts
        // at pull time, not only when the screen is built.
        Wait.refresh(pull);
        Wait.until(() -> ((RecyclerView) empty.findViewById(R.id.recycler_rebate)).getAdapter().getItemCount() == 3);

        MyApplication.isLogined = true;
        MyApplication.username = "tester88"; // no records
        // For an account with no records, the pull must end with the spinner stopped and the empty
        // view still shown.
        RebateActivity none = Robolectric.buildActivity(RebateActivity.class).setup().get();
        Wait.refresh(none.findViewById(R.id.rebate_refresh));
        Wait.until(() -> !((SwipeRefreshLayout) none.findViewById(R.id.rebate_refresh)).isRefreshing());
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_root).getVisibility());

        MyApplication.username = "player01";
        // Built while logged in, the screen loads the 3 records by itself. A later pull must
        // replace them rather than append, so the count stays 3.
        RebateActivity rebates = Robolectric.buildActivity(RebateActivity.class).setup().get();
        RecyclerView list = rebates.findViewById(R.id.recycler_rebate);
        Wait.until(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, rebates.findViewById(R.id.empty_root).getVisibility());
        Wait.refresh(rebates.findViewById(R.id.rebate_refresh));
        Wait.until(() -> !((SwipeRefreshLayout) rebates.findViewById(R.id.rebate_refresh)).isRefreshing());
        assertEquals(3, list.getAdapter().getItemCount());

        // Clicking a record posts it as a sticky EventBus event and starts the info screen with
        // its game name. The info screen built from that Intent must show the record's game name
        // and user amount in its first container row.
        Wait.click(list, 0);
        RebateBean.CBean record = EventBus.getDefault().getStickyEvent(RebateBean.CBean.class);
        Intent info = Wait.started(rebates, RebateInfoActivity.class);
        assertEquals(record.getGamename(), info.getStringExtra("gamename"));
        RebateInfoActivity screen = Robolectric.buildActivity(RebateInfoActivity.class, info).setup().get();
        String shown = ((TextView) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0)).getText().toString();
        assertTrue(shown.contains(record.getGamename()) && shown.contains(record.getUser_amount()));
    }

    @Test
    public void titledScreensShowTheirTitlesAndCloseWithBack() {
        // Parallel arrays: titles[i] is the expected title of screens[i], so both must keep the
        // same length and order.
        Class<?>[] screens = {PtbActivity.class, EventActivity.class, TaskClassifyActivity.class, QianDaoActivity.class,
                TaskTryActivity.class, IntroductionVIPActivity.class, GameDownloadActivity.class,
                VoucherPayActivity.class, VideoActivity.class};
        String[] titles = {"平台币充值", "活动", "新手任务", "签到", "试玩任务", "会员介绍", "下载管理", "代金券", "视频"};
        for (int i = 0; i < screens.length; i++) {
            // All screens get taskType 2, the type cl_new sends above, which matches the third
            // title.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class),
                    new Intent().putExtra("taskType", 2)).setup().get();
            assertEquals(titles[i], text(screen, R.id.navigation_title));
            screen.findViewById(R.id.tv_back).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
