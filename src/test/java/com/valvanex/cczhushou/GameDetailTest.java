/*
 * Drives the game detail screen through a stub server with a user logged in. It covers loading a
 * game by id, its tabs and foldable texts, the download button's states, booking, comments,
 * sharing and the links to other screens. Each test builds the activity from an intent carrying a
 * gid extra. Through open, each test waits until the game name is filled before reading fields
 * taken from the server's answer. One test compares the stub server's own data with what the
 * screen shows after posting a comment, so that count comes from the server and is not fixed.
 */
package com.valvanex.cczhushou;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valvanex.cczhushou.domain.CommentResult;
import com.valvanex.cczhushou.ui.AnswerActivity;
import com.valvanex.cczhushou.ui.GameDetailsLIActivity;
import com.valvanex.cczhushou.ui.GameDownloadActivity;
import com.valvanex.cczhushou.ui.ImageActivity;
import com.valvanex.cczhushou.ui.LoginActivityOld;
import com.valvanex.cczhushou.ui.MessageDetailsActivity;
import com.valvanex.cczhushou.ui.RebateActivity;
import com.valvanex.cczhushou.util.MyApplication;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measure: the folded texts need real line breaks
public class GameDetailTest {
    /**
     * A single stub server serves all the tests of the class and is started once through the class
     * rule, not per test.
     */
    @ClassRule
    public static final StubServer server = new StubServer();

    @Before
    public void loggedIn() {
        // Runs before each test because some tests log out by clearing isLogined; the username set
        // here is the one checked on the stored comment.
        MyApplication.isLogined = true;
        MyApplication.id = "1001";
        MyApplication.username = "player01";
    }

    /**
     * Builds and sets up the screen for the given intent and returns it only once the game name
     * view has text, so callers can read fields the server fills in.
     */
    private static GameDetailsLIActivity open(Intent intent) throws Exception {
        GameDetailsLIActivity detail = Robolectric.buildActivity(GameDetailsLIActivity.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.detail_game_name);
        Wait.until(() -> name.getText().length() > 0);
        return detail;
    }

    private static GameDetailsLIActivity open(String gid) throws Exception {
        return open(new Intent().putExtra("gid", gid));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheGameAndItsTabs() throws Exception {
        GameDetailsLIActivity detail = open("1");
        assertEquals("龙城霸业", text(detail.getWindow().getDecorView(), R.id.detail_game_name));
        // The describe line joins the game's type and its size with a middle dot.
        assertEquals("传奇 · 356M", text(detail.getWindow().getDecorView(), R.id.detail_game_describe));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.number_player).contains("128560"));
        // The answer card shows two counts; only their order is checked, not the words around
        // them.
        assertTrue(text(detail.getWindow().getDecorView(), R.id.number_answer).matches(".*236.*198.*"));
        // One child view per benefit entry of game 1.
        assertEquals(3, ((LinearLayout) detail.findViewById(R.id.ll_benefit)).getChildCount());
        TabLayout tabs = detail.findViewById(R.id.tab);
        // Each tab uses a custom view with a text field and a number field; tab 2 of game 1
        // carries a count of 45.
        assertEquals("交易", text(tabs.getTabAt(2).getCustomView(), R.id.text));
        assertEquals("45", text(tabs.getTabAt(2).getCustomView(), R.id.number));
        assertEquals("1", text(tabs.getTabAt(3).getCustomView(), R.id.number)); // the comments the server holds
        // Without the isDeal extra the screen opens on the first tab.
        assertEquals(0, tabs.getSelectedTabPosition());

        ((AppBarLayout) detail.findViewById(R.id.game_detail_appbar)).setExpanded(false, false);
        // After the collapse just above, done without animation, the collapsing toolbar takes the
        // game name as its title; the wait covers it being set slightly later.
        Wait.until(() -> "龙城霸业".equals(((CollapsingToolbarLayout) detail.findViewById(R.id.collapsingtoolbar)).getTitle()));

        // With isDeal set the screen opens straight on tab 2.
        GameDetailsLIActivity deal = open(new Intent().putExtra("gid", "19").putExtra("isDeal", true));
        TabLayout dealTabs = deal.findViewById(R.id.tab);
        assertEquals(2, dealTabs.getSelectedTabPosition());
        // The badge shows 99+ for game 19 instead of a plain number.
        assertEquals("99+", text(dealTabs.getTabAt(2).getCustomView(), R.id.number));

        // An unknown gid makes the detail request fail, so open cannot be used here: the name
        // would never fill and its wait would not end.
        Robolectric.buildActivity(GameDetailsLIActivity.class, new Intent().putExtra("gid", "999")).setup();
        Wait.toast("获取游戏信息失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
    }

    @Test
    public void introduceTabFoldsTextsAndOpensWhatItShows() throws Exception {
        ActivityController<GameDetailsLIActivity> screen = Robolectric.buildActivity(GameDetailsLIActivity.class,
                new Intent().putExtra("gid", "1")).setup();
        // The welfare text must be fully loaded before recreating, so the saved state holds the
        // real text.
        Wait.until(() -> ((TextView) screen.get().findViewById(R.id.tv_welfare)).getText().length() > 100);
        screen.recreate(); // as after a rotation: the texts come back from the saved state
        GameDetailsLIActivity detail = screen.get();
        TextView welfare = detail.findViewById(R.id.tv_welfare);
        Wait.until(() -> welfare.getText().length() > 100);
        // Only the welfare text shows its fold arrow here; the introduce arrow stays gone.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_switch_introduce).getVisibility());
        View arrow = detail.findViewById(R.id.iv_switch_welfare);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        // A tap unfolds the text, raising the max lines from 3 to 100 and turning the arrow by 180
        // degrees; a second tap folds it back to 3 lines.
        arrow.performClick();
        assertEquals(100, welfare.getMaxLines());
        assertEquals(180f, arrow.getRotation(), 0);
        // The line count needs a real text layout, which is why the class runs in native graphics
        // mode.
        Wait.until(() -> welfare.getLineCount() > 3);
        arrow.performClick();
        assertEquals(3, welfare.getMaxLines());

        RecyclerView pictures = detail.findViewById(R.id.rv_introduce);
        Wait.until(() -> pictures.getAdapter().getItemCount() == 2);
        // Tapping picture 1 opens the image viewer with both picture urls and the tapped index.
        Wait.click(pictures, 1);
        Intent images = Wait.started(detail, ImageActivity.class);
        assertEquals(2, images.getStringArrayExtra("imgurl").length);
        assertEquals(1, images.getIntExtra("index", -1));
        RecyclerView activities = detail.findViewById(R.id.rv_activity);
        Wait.until(() -> activities.getAdapter().getItemCount() == 2);
        Wait.click(activities, 0);
        // The activity row opens a message page whose url ends with the path for that activity.
        assertTrue(Wait.started(detail, MessageDetailsActivity.class).getStringExtra("url").endsWith("act/1/1"));

        RecyclerView gifts = detail.findViewById(R.id.rv_gift);
        ((TabLayout) detail.findViewById(R.id.gift_tab)).getTabAt(1).select();
        // Gift tab 1 narrows the gift list to a single entry.
        Wait.until(() -> ((BaseQuickAdapter) gifts.getAdapter()).getData().size() == 1);
        // Tapping a gift shows it in an alert dialog whose custom view names the gift.
        Wait.click(gifts, 0);
        assertEquals("VIP礼包", text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), R.id.game_name));

        LinearLayout guess = detail.findViewById(R.id.ll_guess);
        // The guessed games are plain child views of a LinearLayout, not list rows, so the click
        // goes to the child itself; it opens another detail screen.
        Wait.until(() -> guess.getChildCount() == 4);
        guess.getChildAt(0).performClick();
        Wait.started(detail, GameDetailsLIActivity.class);
        detail.findViewById(R.id.tv_rebate_apply).performClick();
        Wait.started(detail, RebateActivity.class);
    }

    @Test
    public void downloadShowsProgressPausesContinuesAndInstalls() throws Exception {
        // Game 2 is not installed, so the button starts with the download label.
        GameDetailsLIActivity detail = open("2");
        TextView button = detail.findViewById(R.id.text_download);
        assertEquals("下载", button.getText().toString());
        // The button cycles through its states: the first tap starts the download and shows
        // progress text, the second pauses it, the third resumes it, and on completion the label
        // turns to install.
        button.performClick();
        Wait.until(() -> button.getText().toString().startsWith("已下载"));
        button.performClick();
        Wait.until(() -> "继续下载".equals(button.getText().toString()));
        button.performClick();
        Wait.until(() -> "安装".equals(button.getText().toString()));
        // No tap comes after completion: the screen starts the package installer by itself, with
        // the Android archive MIME type.
        Intent install = shadowOf(detail).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Registering the package and a launcher activity for it makes the game count as
        // installed; a freshly opened screen then offers to open it, and the tap starts that
        // launcher component.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.box.g2";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        ComponentName main = new ComponentName("com.box.g2", "com.box.g2.Main");
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(main, launcher);
        GameDetailsLIActivity again = open("2");
        TextView open = again.findViewById(R.id.text_download);
        assertEquals("打开", open.getText().toString());
        open.performClick();
        assertEquals(main, shadowOf(again).getNextStartedActivity().getComponent());
    }

    @Test
    public void bookingTurnsTheButtonToBooked() throws Exception {
        // The book extra carries the booking state: 0 shows the booking button, while 1 shows it
        // as already booked.
        GameDetailsLIActivity detail = open(new Intent().putExtra("gid", "20").putExtra("book", "0"));
        TextView button = detail.findViewById(R.id.text_download);
        assertEquals("预约", button.getText().toString());
        // A successful booking changes the label in place, without the screen being reopened.
        button.performClick();
        Wait.toast("预约成功");
        assertEquals("已预约", button.getText().toString());
        assertEquals("已预约", ((TextView) open(new Intent().putExtra("gid", "20").putExtra("book", "1"))
                .findViewById(R.id.text_download)).getText().toString());
    }

    @Test
    public void commentIsStoredOnTheServer() throws Exception {
        GameDetailsLIActivity detail = open("7");
        // The comment icon opens a dialog whose whole view is the EditText.
        detail.findViewById(R.id.gamedetail_iv_comment).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("好玩");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.toast("评论成功");
        // The stub data's comment list is the reference: the detail request reports one more than
        // it holds, and the comment tab keeps the old count until it is refreshed.
        int comments = ((List) ((Map) server.data().get("comments")).get("7")).size();
        assertTrue(server.post("game/detail", "gid", "7").contains("\"commentsnum\": " + (comments + 1)));
        // The comment tab's fragment is found by the tag FragmentPagerAdapter gives its pages,
        // built from the pager id and page index 3.
        View tab = detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_game_details + ":3").getView();
        BaseQuickAdapter list = (BaseQuickAdapter) ((RecyclerView) tab.findViewById(R.id.rv_game)).getAdapter();
        assertEquals(comments, list.getData().size());
        // The list does not update itself after a post; the pull to refresh reloads it, and the
        // new comment then comes first, under the logged-in username.
        Wait.refresh(tab.findViewById(R.id.refresh));
        Wait.until(() -> list.getData().size() == comments + 1);
        assertEquals("好玩", ((CommentResult.ListsBean) list.getItem(0)).getContent());
        assertEquals("player01", ((CommentResult.ListsBean) list.getItem(0)).getUsername());

        // A second dialog, confirmed with nothing typed, is refused with a toast.
        detail.findViewById(R.id.gamedetail_iv_comment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.toast("文章内容不能为空");

        // Once logged out, the same icon leads to the login screen instead of the dialog.
        MyApplication.isLogined = false;
        detail.findViewById(R.id.gamedetail_iv_comment).performClick();
        Wait.started(detail, LoginActivityOld.class);
    }

    @Test
    public void downloadManagerListsTheStartedDownloads() throws Exception {
        GameDetailsLIActivity detail = open("10"); // a fixed download address
        TextView button = detail.findViewById(R.id.text_download);
        button.performClick();
        Wait.until(() -> button.getText().toString().startsWith("已下载"));
        long now = android.os.SystemClock.uptimeMillis(); // a finger's tap: only a clickable button takes it
        // A down and an up at the same point and time make a tap, which the view turns into a
        // click.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Wait.until(() -> "继续下载".equals(button.getText().toString()));
        // The download icon opens the download manager, built here from the intent it was started
        // with.
        detail.findViewById(R.id.gamedetail_iv_download).performClick();
        GameDownloadActivity downloads = Robolectric.buildActivity(GameDownloadActivity.class,
                Wait.started(detail, GameDownloadActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) downloads.findViewById(R.id.container)).getChildAt(0);
        Wait.until(() -> list.getChildCount() > 0);
        View row = null;
        // The row is found by game name, not by position; if several rows match, the last one is
        // kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("卡牌王者".equals(text(list.getChildAt(i), R.id.tv_name))) {
                row = list.getChildAt(i);
            }
        }
        // The paused download keeps its row, which shows a paused status.
        assertEquals("已暂停", text(row, R.id.tv_info));
        row.performClick();
        // Tapping the row opens that game's detail screen with its gid.
        assertEquals("10", Wait.started(downloads, GameDetailsLIActivity.class).getStringExtra("gid"));
    }

    @Test
    public void shareShowsTheGameAndHandsItToTheSystem() throws Exception {
        GameDetailsLIActivity detail = open("1");
        detail.findViewById(R.id.gamedetail_iv_share).performClick();
        // The share dialog has the game name as its title and a link holding the gid as its
        // message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("龙城霸业", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("welcome/jump?gid=1&ag=1"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming hands a text share intent to the system chooser, and the link goes into the
        // shared text.
        Intent chooser = Wait.until(() -> shadowOf(detail).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("gid=1&ag=1"));

        MyApplication.isLogined = false;
        // Once logged out, sharing leads to the login screen instead.
        detail.findViewById(R.id.gamedetail_iv_share).performClick();
        Wait.started(detail, LoginActivityOld.class);
    }

    @Test
    public void questionCardDownloadIconAndBack() throws Exception {
        GameDetailsLIActivity detail = open("1");
        // The answer card opens the answer screen for the same gid.
        detail.findViewById(R.id.cv_answer).performClick();
        Intent answer = Wait.started(detail, AnswerActivity.class);
        assertEquals("1", answer.getStringExtra("gid"));
        AnswerActivity answers = Robolectric.buildActivity(AnswerActivity.class, answer).setup().get();
        View container = answers.findViewById(R.id.container);
        // The (?s) flag lets the pattern run across line breaks in the header text, which repeats
        // the game name and both counts.
        assertTrue(((TextView) ((android.view.ViewGroup) container).getChildAt(0)).getText().toString().matches("(?s)龙城霸业.*236.*198.*"));
        detail.findViewById(R.id.gamedetail_iv_download).performClick();
        Wait.started(detail, GameDownloadActivity.class);
        // The back view finishes the detail screen.
        detail.findViewById(R.id.tv_back).performClick();
        assertTrue(detail.isFinishing());
    }
}
