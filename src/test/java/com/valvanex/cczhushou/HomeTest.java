/*
 * Robolectric tests of the home screen (MainActivity) against the stub server, which one server
 * process answers for the whole class. Each test starts from a fresh, logged-out home whose hot
 * list already holds 8 games. The tests then check the banner, marquee, game-of-the-day card,
 * recommend, weekly and new lists, the pull-to-refresh reload and the shortcut buttons, mostly by
 * clicking a view and reading the Intent of the screen it started. Some expected values are read
 * from the server's data file through the rule; the fixed counts (8, 5, 3) must match that same
 * file.
 */
package com.valvanex.cczhushou;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valvanex.cczhushou.ui.BookGameActivity;
import com.valvanex.cczhushou.ui.GameActivity;
import com.valvanex.cczhushou.ui.GameDetailsLIActivity;
import com.valvanex.cczhushou.ui.LoginActivityOld;
import com.valvanex.cczhushou.ui.MainActivity;
import com.valvanex.cczhushou.ui.RankActivity;
import com.valvanex.cczhushou.ui.TaskActivity;
import com.valvanex.cczhushou.ui.VoucherPayActivity;
import com.valvanex.cczhushou.ui.video.VideoActivity;
import com.valvanex.cczhushou.util.MyApplication;
import com.valvanex.cczhushou.view.Indicator;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * As a class rule, the server starts before the first test of the class and stops after the
     * last, so all tests here share its state.
     */
    @ClassRule
    public static final StubServer server = new StubServer();
    private MainActivity main;

    @Before
    public void openHome() throws Exception {
        // Resets the static login flag before the activity is built, so each test starts logged
        // out whatever an earlier test set.
        MyApplication.isLogined = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView hot = main.findViewById(R.id.rv_hot);
        // The hot list reaching 8 items is taken as the sign that the first load finished; every
        // test below relies on that.
        Wait.until(() -> ((BaseQuickAdapter) hot.getAdapter()).getData().size() == 8);
    }

    /**
     * The cast fails if the view with that id is not a RecyclerView or its adapter is not a
     * BaseQuickAdapter.
     */
    private BaseQuickAdapter adapter(int id) {
        return (BaseQuickAdapter) ((RecyclerView) main.findViewById(id)).getAdapter();
    }

    @Test
    public void homeShowsEveryListAndOpensItsGames() throws Exception {
        // The banner's inner ViewPager is awaited because it may not be there right after setup.
        ViewPager banner = Wait.until(() -> ((com.bigkoo.convenientbanner.ConvenientBanner) main.findViewById(R.id.cb_tab)).getViewPager());
        // Three pages are expected. Page 0 opens game 1's details, while page 2 has no game bound,
        // so its click shows a toast and starts nothing.
        Wait.until(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
        banner.getChildAt(0).performClick();
        assertEquals("1", Wait.started(main, GameDetailsLIActivity.class).getStringExtra("gid"));
        banner.setCurrentItem(2, false);
        Wait.until(() -> banner.getChildCount() == 2); // pages 1 and 2, in the order they were made
        banner.getChildAt(1).performClick();
        Wait.toast("未绑定游戏！");
        // A null next-started activity proves the unbound page opened no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The flipper must hold one item per entry of the data file's marquee list.
        assertEquals(((List) server.data().get("marquee")).size(),
                ((AdapterViewFlipper) main.findViewById(R.id.vf)).getAdapter().getCount());
        TextView dayGame = main.findViewById(R.id.tv_day_game);
        Wait.until(() -> dayGame.getText().length() > 0);
        LinearLayout digits = main.findViewById(R.id.ll_day_game);
        // Joins the digit views of the download counter into one string, e.g. children "1", "2",
        // "0" give "120", to compare with the game's downloadnum field.
        String count = "";
        for (int i = 0; i < digits.getChildCount(); i++) {
            count += ((TextView) digits.getChildAt(i)).getText();
        }
        // The card's click reveals which game it shows, and that game's data-file entry then gives
        // the expected name and count.
        main.findViewById(R.id.cl_day_game).performClick();
        String gid = Wait.started(main, GameDetailsLIActivity.class).getStringExtra("gid");
        assertEquals(server.game(gid).get("downloadnum"), count);
        assertEquals(server.game(gid).get("gamename"), dayGame.getText().toString());

        Wait.until(() -> adapter(R.id.rv_recommend).getData().size() == 3 && adapter(R.id.rv_weekly).getData().size() == 3);
        Wait.click(main.findViewById(R.id.rv_recommend), 1);
        assertEquals("2", Wait.started(main, GameDetailsLIActivity.class).getStringExtra("gid"));
        // One indicator dot per weekly card, so 3 here.
        Indicator dots = main.findViewById(R.id.indicator);
        assertEquals(3, dots.getChildCount());
        RecyclerView weekly = main.findViewById(R.id.rv_weekly);
        weekly.smoothScrollBy(weekly.getWidth() * 4 / 3, 0); // stops between cards 1 and 2, then snaps to card 1
        // Idles the main looper long enough for the smooth scroll and the snap to end before the
        // snapped card is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A fresh PagerSnapHelper only computes which child sits closest to the snap point; it is
        // not attached to the list.
        View snapped = new PagerSnapHelper().findSnapView(weekly.getLayoutManager());
        assertEquals(1, weekly.getChildAdapterPosition(snapped));
        // Dot 1 must turn blue and dot 0 black, showing that the indicator follows the snapped
        // card.
        assertEquals(R.mipmap.wancms_point_blue, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.wancms_point_black, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        weekly.smoothScrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The third weekly card must open game 6.
        Wait.click(weekly, 2);
        assertEquals("6", Wait.started(main, GameDetailsLIActivity.class).getStringExtra("gid"));
        Wait.until(() -> adapter(R.id.rv_new).getData().size() == 5);
        Wait.click(main.findViewById(R.id.rv_new), 0);
        Wait.started(main, GameDetailsLIActivity.class);
    }

    @Test
    public void hotListPagesAndPullToRefreshReloadsPageOne() throws Exception {
        BaseQuickAdapter hot = adapter(R.id.rv_hot);
        // The first hot game has id 1, read through the app's ListsBean item type.
        assertEquals("1", ((com.valvanex.cczhushou.domain.SyGameResult.ListsBean) hot.getItem(0)).getId());
        // Empties all four lists, so the counts after the pull can only come from a new load.
        for (int id : new int[]{R.id.rv_hot, R.id.rv_new, R.id.rv_recommend, R.id.rv_weekly}) {
            adapter(id).setNewData(new ArrayList());
        }
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
        // After the pull, every list must be back at its first-page size and the spinner stopped.
        Wait.refresh(refresh);
        Wait.until(() -> hot.getData().size() == 8 && adapter(R.id.rv_new).getData().size() == 5
                && adapter(R.id.rv_recommend).getData().size() == 3 && adapter(R.id.rv_weekly).getData().size() == 3);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        // Rank opens RankActivity with type 0 and must leave its static edition at "0"; tv_more
        // opens it with type 1.
        main.findViewById(R.id.tv_rank).performClick();
        assertEquals(0, Wait.started(main, RankActivity.class).getIntExtra("type", -1));
        assertEquals("0", RankActivity.edition);
        main.findViewById(R.id.tv_more).performClick();
        assertEquals(1, Wait.started(main, RankActivity.class).getIntExtra("type", -1));
        main.findViewById(R.id.tv_video).performClick();
        Wait.started(main, VideoActivity.class);
        // While logged out, tv_post starts two activities, and both are checked below.
        main.findViewById(R.id.tv_post).performClick();
        Wait.started(main, LoginActivityOld.class); // the latest first: the login screen over the vouchers
        Wait.started(main, VoucherPayActivity.class);
        main.findViewById(R.id.tv_task).performClick();
        Wait.started(main, TaskActivity.class);
        main.findViewById(R.id.tv_book).performClick();
        Wait.started(main, BookGameActivity.class);
        // iv_more opens the game list with edition 0.
        main.findViewById(R.id.iv_more).performClick();
        Intent more = Wait.started(main, GameActivity.class);
        assertEquals(0, more.getIntExtra("edition", -1));
    }
}
