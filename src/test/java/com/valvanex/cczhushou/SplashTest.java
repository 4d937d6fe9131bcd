/*
 * Robolectric tests of the splash screen against the stub server. They cover its picture, push
 * registration and local push messages, and the screens a notification opens through its actionId
 * extra. Most checks click a view and then read the Intents the splash started, with the home
 * screen expected after the target screen. skip drains the application's record of started
 * activities before each case, so earlier cases don't leak into later ones.
 */
package com.valvanex.cczhushou;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.valvanex.cczhushou.ui.EventActivity;
import com.valvanex.cczhushou.ui.GameDetailsLIActivity;
import com.valvanex.cczhushou.ui.LoginActivityOld;
import com.valvanex.cczhushou.ui.MainActivity;
import com.valvanex.cczhushou.ui.PtbActivity;
import com.valvanex.cczhushou.ui.RebateActivity;
import com.valvanex.cczhushou.ui.SplashActivity;
import com.valvanex.cczhushou.util.MyApplication;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @ClassRule
    public static final StubServer server = new StubServer();

    @Test
    public void splashPictureOpensItsGameAndPushIsRegistered() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView picture = splash.findViewById(R.id.iv_splash);
        Wait.until(picture::hasOnClickListeners);
        picture.performClick();
        assertEquals("1", Wait.started(splash, GameDetailsLIActivity.class).getStringExtra("gid"));
        Wait.started(splash, MainActivity.class);

        // The push library must return a non-empty id. The tags stored in its preferences must
        // sort to 0, 1 and box, and the server console must log the registration with that id and
        // tag.
        String id = JPushInterface.getRegistrationID(splash);
        assertFalse(id.isEmpty());
        Set<String> tags = splash.getSharedPreferences("jpush", Context.MODE_PRIVATE).getStringSet("tags", null);
        assertEquals("[0, 1, box]", new java.util.TreeSet<>(tags).toString());
        Wait.until(() -> server.console.contains("push registration " + id + " (android, tag box)"));

        // A local broadcast with the message action must show a toast built from the message text.
        LocalBroadcastManager.getInstance(splash).sendBroadcast(new Intent(SplashActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(SplashActivity.KEY_MESSAGE, "新服开启"));
        Wait.toast("message : 新服开启\n");
    }

    /** Opens the splash for a notification's action and skips its timer. */
    private static SplashActivity skip(int actionId, Intent extras) {
        // Each call removes one queued entry, so the loop drains the application-wide queue and
        // ends when it returns null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // forgets what earlier cases started
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                extras.putExtra("actionId", actionId)).setup().get();
        // Clicking tv_jump makes the splash move on at once instead of waiting for its timer.
        splash.findViewById(R.id.tv_jump).performClick();
        return splash;
    }

    @Test
    public void notificationActionsOpenTheirScreensOverHome() throws Exception {
        // Action 3 opens the given game, with deal 1 arriving as isDeal true, over the home.
        SplashActivity splash = skip(3, new Intent().putExtra("gid", "6").putExtra("deal", 1));
        Intent game = Wait.started(splash, GameDetailsLIActivity.class);
        assertEquals("6", game.getStringExtra("gid"));
        assertTrue(game.getBooleanExtra("isDeal", false));
        Wait.started(splash, MainActivity.class);

        // Actions 5 and 6 need a login. Logged out, each shows a toast and opens the login screen;
        // logged in, they open PtbActivity and RebateActivity, and action 7 opens EventActivity.
        MyApplication.isLogined = false;
        splash = skip(5, new Intent());
        Wait.toast("只有登录后才能充值平台币");
        Wait.started(splash, LoginActivityOld.class);
        splash = skip(6, new Intent());
        Wait.toast("只有登录后才能申请返利");
        Wait.started(splash, LoginActivityOld.class);
        MyApplication.isLogined = true;
        Wait.started(skip(5, new Intent()), PtbActivity.class);
        Wait.started(skip(6, new Intent()), RebateActivity.class);
        Wait.started(skip(7, new Intent()), EventActivity.class);

        // Action 8 has no screen of its own: a toast, the home, and nothing started after it.
        splash = skip(8, new Intent());
        Wait.toast("敬请期待");
        Wait.started(splash, MainActivity.class);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
