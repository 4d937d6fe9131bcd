/*
 * Checks the game lists that page through the stub server: the edition and category list with its
 * search, the rank pages, the rank list fragment on its own, and the booking list. The ids helper
 * scrolls a list to its end, which asks its adapter for the next page, and reads the ids held so
 * far, so tests poll it until the pages they expect have arrived. StubServer.dropNext fails one
 * chosen request, and retry answers it by tapping the list's failure footer.
 */
package com.valvanex.cczhushou;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valvanex.cczhushou.domain.AllGameResult;
import com.valvanex.cczhushou.fragment.RankListFragment;
import com.valvanex.cczhushou.ui.BookGameActivity;
import com.valvanex.cczhushou.ui.GameActivity;
import com.valvanex.cczhushou.ui.GameDetailsLIActivity;
import com.valvanex.cczhushou.ui.RankActivity;
import com.valvanex.cczhushou.util.MyApplication;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameListTest {
    @ClassRule
    public static final StubServer server = new StubServer();

    /** The ids of the list's games, once it is scrolled to its end (which asks for the next page). */
    private static List<String> ids(RecyclerView list) {
        // The ids are read right after the scroll, so the result holds only the pages already
        // arrived; callers wrap it in Wait.until.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        List<String> ids = new ArrayList<>();
        for (Object bean : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            ids.add(((AllGameResult.ListsBean) bean).getId());
        }

        return ids;
    }

    @Test
    public void editionsAndCategoriesChooseThePagedList() throws Exception {
        // An edition extra of 1 opens the screen with rb2 checked.
        Intent intent = new Intent().putExtra("edition", 1);
        GameActivity games = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        RecyclerView list = games.findViewById(R.id.rv_newserver);
        assertTrue(((RadioButton) games.findViewById(R.id.rb2)).isChecked());
        TabLayout tabs = games.findViewById(R.id.recycler_tab_layout);
        // Waits for the six category tabs and the eight games together.
        Wait.until(() -> tabs.getTabCount() == 6 && ids(list).size() == 8);
        assertEquals("[9, 10, 11, 12, 13, 14, 15, 16]", ids(list).toString());

        ((BaseQuickAdapter) list.getAdapter()).setNewData(new ArrayList());
        // The adapter is emptied first, so eight ids again can only come from the refresh's new
        // requests.
        Wait.refresh(games.findViewById(R.id.refresh));
        Wait.until(() -> ids(list).size() == 8);

        tabs.getTabAt(3).select();
        // Category tab 3 narrows the list to games 10 and 16, and rb3 then narrows it further to
        // game 22.
        Wait.until(() -> ids(list).toString().equals("[10, 16]"));
        games.findViewById(R.id.rb3).performClick();
        Wait.until(() -> ids(list).toString().equals("[22]"));
        Wait.click(list, 0);
        // A row tap opens that game's detail screen with its id as gid.
        assertEquals("22", Wait.started(games, GameDetailsLIActivity.class).getStringExtra("gid"));

        games.findViewById(R.id.search_back).performClick();
        assertTrue(games.isFinishing());
    }

    @Test
    public void searchReplacesTheListWithTheMatches() throws Exception {
        GameActivity games = Robolectric.buildActivity(GameActivity.class).setup().get();
        RecyclerView list = games.findViewById(R.id.rv_newserver);
        // Without an edition extra the screen still loads eight games.
        Wait.until(() -> ids(list).size() == 8);
        EditText name = games.findViewById(R.id.edit_gamename);
        name.setText("三国");
        // The keyboard's search action and, below, the search icon both run the search; a name
        // matching nothing empties the list and leaves one empty-view row with a no-data text.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> ids(list).toString().equals("[4, 6, 22]"));

        name.setText("没有这个游戏");
        games.findViewById(R.id.img_search).performClick();
        Wait.until(() -> ids(list).isEmpty());
        Wait.until(() -> list.getChildCount() == 1
                && "暂无数据".equals(((TextView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString()));
    }

    /** Taps the footer's retry once the page that it asked for failed. */
    private static void retry(RecyclerView list, int footer) throws Exception {
        // The footer is the row at the given adapter position; the wait hands back its holder only
        // once it shows the retry text, and clicking its view asks for the failed page again.
        list.scrollToPosition(footer);
        Wait.until(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(footer);
            return row != null && "加载失败，点击重试".equals(((TextView) row.itemView).getText().toString()) ? row : null;
        }).itemView.performClick();
    }

    @Test
    public void ranksStartOnTheEditionTabAndOpenTheirGames() throws Exception {
        // The static edition, set before the activity starts, makes the pager open on page 2; page
        // 2 of that edition's ranks fails once, so the footer at position 3 offers a retry.
        RankActivity.edition = "2";
        StubServer.dropNext("game/rank", "edition=2", "page=2");
        RankActivity ranks = Robolectric.buildActivity(RankActivity.class, new Intent().putExtra("type", 0)).setup().get();
        ViewPager pager = ranks.findViewById(R.id.rank_viewpager);
        assertEquals(2, pager.getCurrentItem());
        // Waits until the pager's page is built and returns its first-place name view.
        TextView first = Wait.until(() -> pager.findViewById(R.id.first_game_name));
        RecyclerView list = pager.findViewById(R.id.rv_game);
        retry(list, 3);
        Wait.until(() -> ids(list).toString().equals("[22, 23, 24, 21, 20]"));
        // The top games sit in their own views above the list: tapping the first opens gid 17,
        // which is not among the list's ids.
        assertEquals("消消乐园", first.getText().toString());
        assertEquals("开心农场", ((TextView) pager.findViewById(R.id.third_game_name)).getText().toString());
        ((BaseQuickAdapter) list.getAdapter()).setNewData(new ArrayList());
        // The adapter is emptied first, so the same five ids can only come back from the refresh.
        Wait.refresh(pager.findViewById(R.id.refresh));
        Wait.until(() -> ids(list).toString().equals("[22, 23, 24, 21, 20]"));
        pager.findViewById(R.id.first_parent).performClick();
        assertEquals("17", Wait.started(ranks, GameDetailsLIActivity.class).getStringExtra("gid"));

        // Tabs and pager work both ways: a tab tap moves the pager, and a pager move recolours the
        // tabs, checked here through their text colours.
        ranks.findViewById(R.id.tab_4).performClick();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1, false); // a swipe: the pager scrolls, and the highlight follows
        assertEquals(0xffff802f, ((TextView) ranks.findViewById(R.id.dis_tab)).getCurrentTextColor());
        assertEquals(0xff99a6a0, ((TextView) ranks.findViewById(R.id.h5_tab)).getCurrentTextColor());
        pager.setCurrentItem(0, false); // the H5 page, two tabs away, is dropped, then built again
        pager.setCurrentItem(2, false);
        // The rank pager lives in a child fragment manager of the activity's first fragment; its
        // page 2 is found by the FragmentPagerAdapter tag of pager id and index.
        View h5 = ranks.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.rank_viewpager + ":2").getView();
        Wait.until(() -> ids(h5.findViewById(R.id.rv_game)).toString().equals("[22, 23, 24, 21, 20]"));
        assertEquals("消消乐园", ((TextView) h5.findViewById(R.id.first_game_name)).getText().toString());
    }

    @Test
    public void rankListFragmentStillShowsARankedListInAnyActivity() throws Exception {
        // RankListFragment is hosted by a bare FragmentActivity for edition 3, and its second page
        // fails once before being retried.
        StubServer.dropNext("game/rank", "edition=3", "page=2");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RankListFragment.getInstance("3", "1")).commitNow();
        Wait.until(() -> host.findViewById(R.id.first_game_name) != null
                && "末日求生".equals(((TextView) host.findViewById(R.id.first_game_name)).getText().toString()));
        RecyclerView list = host.findViewById(R.id.ranklist_rv);
        retry(list, 3);
        Wait.until(() -> ids(list).toString().equals("[26, 30, 29, 25, 28]"));

        // The next page 1 request of edition 3 is set to fail, which hits the reload on resume.
        StubServer.dropNext("game/rank", "edition=3", "page=1");
        controller.pause().resume(); // back on the screen: the reload fails
        list.getChildAt(1).performClick(); // a row still drawn from the dropped list
        assertNull(shadowOf(host).getNextStartedActivity());
        // Waits until the stub server has no drop pending any more.
        Wait.until(() -> StubServer.dropPath == null);
    }

    @Test
    public void bookingListMarksTheGamesThisUserBooked() throws Exception {
        // User 1002 books game 12 straight on the server, so the list marks that game: its detail
        // intent carries book 1, and game 5's carries 0.
        MyApplication.id = "1002";
        server.post("game/book", "gid", "12", "uid", "1002");
        BookGameActivity book = Robolectric.buildActivity(BookGameActivity.class).setup().get();
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) book.findViewById(R.id.container)).getChildAt(0);
        Wait.until(() -> ids(list).toString().equals("[5, 12, 20, 27, 31]"));
        Wait.click(list, 1);
        Intent booked = Wait.started(book, GameDetailsLIActivity.class);
        assertEquals("12", booked.getStringExtra("gid"));
        assertEquals("1", booked.getStringExtra("book"));
        Wait.click(list, 0);
        assertEquals("0", Wait.started(book, GameDetailsLIActivity.class).getStringExtra("book"));
    }
}
