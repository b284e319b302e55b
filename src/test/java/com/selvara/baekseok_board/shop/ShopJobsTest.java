/*
 * Drives the shop screen end to end under Robolectric against the test server: each test logs in,
 * opens the shop from the board's sliding menu and waits for the first page of one filtered list.
 * Each check then compares what the list rows show with counts read straight from the server's
 * JSON, after app actions (like, comment, pull to refresh) or server-side changes made by another
 * user. The fields shop and list are set only by open(), so every test must call it first. Helpers
 * find rows by their text among the rows currently laid out, send synthetic touch drags, and
 * advance the main looper so that posted work and time-based rules take effect.
 */
package com.selvara.baekseok_board.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.TestApp;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.login.LoginState;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.activity.shopinfo.ShopActivity;
import com.selvara.baekseok_board.activity.shopinfo.ShopListManager.PostFilter;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.network.JSonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** J15-J16: the shop entries (target 4), opened from the sliding menu's shop item. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	/**
	 * Runs once before all tests of the class, before any test reaches the server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		TestApp.server();
	}

	/**
	 * Set by open(); null until then.
	 */
	private ShopActivity shop;
	/**
	 * The list for the CHEONAN filter, whose mode and rows the waits below poll.
	 */
	private PullToRefreshListView list;

	/** Junho logs in, then the board's menu opens the shop; waits for its first page. */
	private void open() throws Exception {
		// The board comes up fully created before the login, so the menu and the start of the shop
		// use the logged-in state.
		BoardActivity board = Robolectric.buildActivity(BoardActivity.class).setup().get();
		UserInfoDTO me = new UserInfoDTO();
		me.email = "junho@example.com";
		me.password = "junho1234";
		// Logs in at the server through the app's parser; 95 then records the same user as logged
		// in inside the app.
		assertEquals("success", new JSonParser(board).login(board, me));
		MainUserCtrl.getInstance(board).loginSuccess(board, me, false);
		board.findViewById(R.id.butShowGnb).performClick();
		// Clicks position 3, the fourth entry, of the first ListView found in the sliding menu's
		// view tree.
		menu(board.slidingMenu).performItemClick(null, 3, 3);
		shop = TestApp.next();
		list = shop.fm_ShopMain.shopListManager.getListView(PostFilter.CHEONAN);
		// The mode check waits for loading to end: once a page after the last entry comes back
		// empty, pulling from the end is turned off and only PULL_FROM_START remains.
		assertTrue(TestApp.waitFor(() -> list.getMode() == Mode.PULL_FROM_START && row("Corner Cafe") != null));
	}

	/**
	 * Depth-first search that returns the view itself if it is a ListView, else the first ListView
	 * among its descendants, or null if there is none.
	 */
	private static ListView menu(View v) {
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = menu(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	/**
	 * Looks only at rows now attached to the list, not at the whole adapter, so an entry scrolled
	 * out of view gives null.
	 */
	private View row(String text) {
		ListView lv = list.getRefreshableView();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (TestApp.texts(lv.getChildAt(i)).contains(text)) return lv.getChildAt(i);
		return null;
	}

	/**
	 * The newline after the count makes it end a line of the row's texts, so a count string cannot
	 * match the start of a longer text.
	 */
	private boolean rowShows(String text, String count) {
		return row(text) != null && TestApp.texts(row(text)).contains(count + "\n");
	}

	/**
	 * The base URL comes from the baekseok.server system property, and the whole response is read
	 * and decoded as UTF-8.
	 */
	private static String get(String path) throws Exception {
		try (InputStream in = new URL(System.getProperty("baekseok.server") + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Asks for up to 50 top-level entries (parentNum=0) for target 4 and returns the array under
	 * "AT_MessageList".
	 */
	private static JSONArray shopEntries() throws Exception {
		return new JSONObject(get("getMessageList.php?startPoint=0&displayCount=50&parentNum=0&target=4")).getJSONArray("AT_MessageList");
	}

	/**
	 * Reads the field key of the entry whose num matches; an unknown num fails the test with an
	 * AssertionError carrying that num.
	 */
	private static int count(long num, String key) throws Exception {
		JSONArray a = shopEntries();
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getLong("num") == num) return a.getJSONObject(i).getInt(key);
		throw new AssertionError(num);
	}

	/** Another user's like, toggled at the server. */
	private static void minjiLikes(long num) throws Exception {
		get("insertMessageReaction.php?messageIndex=" + num + "&parentIndex=0&userIndex=2&messageReactionType=G_Like&targetUserIndex=1&reactionCategory=Board");
	}

	/**
	 * The singular string is used only when n is exactly 1, so 0 and 2 both use the plural form.
	 */
	private String likes(int n) {
		return shop.getString(n == 1 ? R.string.likeCount : R.string.likesCount, n);
	}

	/**
	 * Sends one drag from y=10 down to y=400 in 20-pixel steps with fixed event times, then
	 * advances the main looper by a second so the pull's animation and refresh callbacks run.
	 */
	private void pullDown() {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 400; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Throws a NullPointerException if no attached row shows the text.
	 */
	private void tapLike(String text) {
		row(text).findViewById(R.id.butLike).performClick();
	}

	@Test
	public void browseToTheEndAndPullToRefresh() throws Exception {
		open();
		ListView lv = list.getRefreshableView();
		// The adapter count less the header and footer views equals the server's entry count, so
		// every entry is loaded into the list.
		assertEquals(shopEntries().length(), lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		String shown = TestApp.texts(lv);
		assertTrue(shown.indexOf("Corner Cafe") < shown.indexOf("Grill 24"));
		// An entry outside this list's filter must not appear among the shown texts.
		assertFalse(shown.contains("Lost a blue umbrella"));
		// the page after the last entry came back empty: pulling from the end asks no more
		assertEquals(Mode.PULL_FROM_START, list.getMode());

		// The like is made at the server, so the rows only change if the pull really reloads from
		// the server; the wait also needs the refresh to have ended.
		minjiLikes(9);
		int n = count(9, "likeCount");
		pullDown();
		assertTrue(TestApp.waitFor(() -> rowShows("Grill 24", likes(n)) && !list.isRefreshing()));
	}

	@Test
	public void openAnEntryLikeItAndComment() throws Exception {
		open();
		// The count expected after this client's own like.
		int liked = count(9, "likeCount") + 1;
		tapLike("Grill 24");
		assertTrue(TestApp.waitFor(() -> rowShows("Grill 24", likes(liked))));
		// The server's count must already match, so the row did not change on the client alone.
		assertEquals(liked, count(9, "likeCount"));
		// Lets half a second pass on the looper before the next action, as like taps within that
		// time are ignored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		int replies = count(10, "replyCount");
		row("Corner Cafe").findViewById(R.id.rlListItemMessage).performClick();
		View screen = shop.getWindow().getDecorView();
		assertTrue(TestApp.waitFor(() -> TestApp.texts(screen).contains("Great place to study.")));
		// nanoTime makes the comment text unique, so an earlier run's comment cannot satisfy the
		// waits below.
		String text = "Good coffee " + System.nanoTime();
		shop.etComment.setText(text);
		shop.butInput.performClick();
		String comments = shop.getString(R.string.commentsCount, replies + 1);
		assertTrue(TestApp.waitFor(() -> TestApp.texts(screen).contains(text) && TestApp.texts(screen).contains(comments)));
		assertEquals(replies + 1, count(10, "replyCount"));
		// The new comment is stored as a child of entry 10 (parentNum=10, target=0).
		assertTrue(get("getMessageList.php?startPoint=0&displayCount=50&parentNum=10&target=0").contains(text));
		shop.onBackPressed();
		// Back on the list, the row shows the comment count that was raised.
		assertTrue(TestApp.waitFor(() -> rowShows("Corner Cafe", comments)));
	}

	@Test
	public void searchItemHoldsTheSearchFieldWithItsHint() throws Exception {
		open();
		// The search item is read from the shop's options menu and expanded before its action view
		// is used.
		MenuItem item = shadowOf(shop).getOptionsMenu().findItem(R.id.mSearch);
		assertTrue(item.expandActionView());
		SearchView search = (SearchView) MenuItemCompat.getActionView(item);
		// A click on the collapsed search button opens the text field whose hint is checked below.
		search.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
		TextView field = (TextView) search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		assertTrue(field.isShown());
		// The hint is trimmed before the comparison.
		assertEquals(shop.getString(R.string.searchMenu), field.getHint().toString().trim());
	}

	@Test
	public void likeTogglesOnceInHalfASecondNeedsLoginAndListsReload() throws Exception {
		open();
		int before = count(10, "likeCount");
		tapLike("Corner Cafe");
		assertTrue(TestApp.waitFor(() -> rowShows("Corner Cafe", likes(before + 1))));
		// A second tap within half a second of the first must be ignored.
		tapLike("Corner Cafe");
		// Real time passes so a request, had one been sent, could reach the server before the
		// count is read there.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rowShows("Corner Cafe", likes(before + 1)));
		assertEquals(before + 1, count(10, "likeCount"));
		// Advancing the looper half a second makes the next tap count again, and it takes the like
		// back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		tapLike("Corner Cafe");
		assertTrue(TestApp.waitFor(() -> rowShows("Corner Cafe", likes(before))));
		assertEquals(before, count(10, "likeCount"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// a list emptied for a new or deleted entry loads its first page again
		minjiLikes(10);
		int n = count(10, "likeCount");
		// Empties the list as for a new or deleted entry, which must reload the first page and
		// show the count changed at the server.
		shop.fm_ShopMain.shopListManager.refreshForNewMessage();
		assertTrue(TestApp.waitFor(() -> rowShows("Corner Cafe", likes(n))));

		// logged out, a tap on like only asks for a login
		MainUserCtrl.mLoginState = LoginState.LOGOUT;
		tapLike("Corner Cafe");
		assertEquals(shop.getString(R.string.needLogin), ShadowToast.getTextOfLatestToast());
		// The server's count is unchanged, so no reaction was sent.
		assertEquals(n, count(10, "likeCount"));

		// the comment bar: text enables send and shows the length; an emptied field disables it
		row("Corner Cafe").findViewById(R.id.rlListItemMessage).performClick();
		// The result of this wait is not asserted; the checks below fail on their own if the bar
		// is not shown.
		TestApp.waitFor(() -> shop.rlInputComment.isShown());
		shop.etComment.setText("abc");
		assertTrue(shop.butInput.isEnabled());
		// Three characters typed against a limit of 200.
		assertEquals("3 / 200", shop.tvTextLength.getText().toString());
		shop.etComment.setText("");
		assertFalse(shop.butInput.isEnabled());
		assertFalse(shop.tvTextLength.isShown());
	}
}
