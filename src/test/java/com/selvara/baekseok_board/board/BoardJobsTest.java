/*
 * Drives the board from the launcher against a server that starts once for the class: paging and
 * refresh, opening a post with its comments, writing comments, and liking. Each test first writes
 * its own posts through the app's JSonParser, marked with TAG so its rows can be told apart from
 * other tests' and runs'. It then calls board() to reach BoardActivity and log in this class's
 * user. The screen is read as text with TestApp.texts, touches are fed in as motion events, and
 * server state is read back over HTTP or through the parser, so that both sides can be compared.
 */
package com.selvara.baekseok_board.board;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.TestApp;
import com.selvara.baekseok_board.activities.SplashBaseActivity;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.board.BoardListAdapter;
import com.selvara.baekseok_board.activity.login.LoginState;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.sharedMethod.ServerValues;
import com.selvara.baekseok_board.values.Values;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Board jobs J2-J5 (shared/notes/jobs.md): browse, open a post, comment, like; the app started from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

	/**
	 * Base 36 of the last eight decimal digits of the nanosecond clock, giving a short string that
	 * differs between runs. For example, 12345678 becomes "7clzi".
	 */
	private static final String TAG = Long.toString(System.nanoTime() % 100000000L, 36);
	/**
	 * me() fills this once per class load, and write() uses its userIndex as the author of each
	 * message.
	 */
	private static UserInfoDTO me;

	@BeforeClass
	public static void server() throws Exception {
		TestApp.server();
	}

	private static JSonParser net() {
		return new JSonParser(RuntimeEnvironment.getApplication());
	}

	/** This class's own user, signed up once through the app's call. */
	private static UserInfoDTO me() {
		if (me == null) {
			me = new UserInfoDTO();
			me.email = TAG + "@example.com";
			me.password = "pw" + TAG;
			me.name = "B" + TAG;
			assertEquals("success", net().insertUser(RuntimeEnvironment.getApplication(), me));
		}
		return me;
	}

	/** The launcher, then the board with its first page; then the user logs in. */
	private static BoardActivity board() {
		Context app = RuntimeEnvironment.getApplication();
		me();
		Robolectric.buildActivity(SplashBaseActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Values.SPLASH_TIME));
		BoardActivity b = TestApp.next();
		// Waits for the automatic login attempt to end (any state but LOGING) and for the first
		// page to have rows.
		assertTrue(TestApp.waitFor(() -> MainUserCtrl.mLoginState != LoginState.LOGING && rows(list(b)) > 0));
		// The server login must succeed before MainUserCtrl is told of it, so the later likes and
		// comments act as this user.
		assertEquals("success", net().login(app, me));
		MainUserCtrl.getInstance(b).loginSuccess(b, me, false);
		return b;
	}

	/** Writes a post (parent 0) or a comment through the app's call; its number on the server. */
	private static long write(String content, long parent) throws Exception {
		MessageDTO m = new MessageDTO();
		m.content = content;
		m.parentNum = parent;
		m.userIndex = me().userIndex;
		assertEquals("success", net().insertMessage(m));
		// The insert only answers "success", so the number is found by listing the parent's
		// messages and matching the content, which TAG keeps unique.
		JSONArray a = server(parent);
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("content").equals(content)) return a.getJSONObject(i).getLong("num");
		// Reached when no message under that parent has the written content.
		throw new AssertionError(content);
	}

	/** All the posts (parent 0) or a post's comments, as the server lists them (HTTP GET). */
	private static JSONArray server(long parent) throws Exception {
		// displayCount=100000 puts every row into a single response, so the whole list is read in
		// one request.
		String url = ServerValues.ROOT_WEB_URL + "getMessageList.php?startPoint=0&displayCount=100000&target=0&targetUserIndex=0&parentNum=" + parent;
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), UTF_8)).getJSONArray("AT_MessageList");
		}
	}

	private static ListView list(BoardActivity b) {
		// The board's list is the first child of vpMessageList, a PullToRefreshListView whose
		// inner ListView holds the rows.
		return ((PullToRefreshListView) ((ViewGroup) b.findViewById(R.id.vpMessageList)).getChildAt(0)).getRefreshableView();
	}

	private static ListView comments(BoardActivity b) {
		return ((PullToRefreshListView) b.findViewById(R.id.lvDetailMsg)).getRefreshableView();
	}

	private static int rows(ListView l) {
		// The wrapped adapter's count leaves out the header and footer views that
		// HeaderViewListAdapter adds.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Scrolls to the list's last row. */
	private static void toEnd(ListView l) {
		// Positions count the header views first. For example, with one header and 20 rows, the
		// last row is at position 20.
		l.setSelection(l.getHeaderViewsCount() + rows(l) - 1);
	}

	/** The shown row that holds the text, or null. */
	private static View row(ListView l, String text) {
		// Only the rows laid out right now are searched, so a row scrolled off screen gives null.
		for (int i = 0; i < l.getChildCount(); i++)
			if (TestApp.texts(l.getChildAt(i)).contains(text)) return l.getChildAt(i);
		return null;
	}

	/** A finger goes down at (x, ys[0]) on the view, moves through ys and lifts at the last. */
	private static void finger(View v, float x, float... ys) {
		// All events share the down time t and are spaced 10 ms apart. The first is DOWN, the last
		// is UP, and any between are MOVE. With a single y, only the DOWN is sent.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, ys[i], 0));
	}

	/** A tap on the view where it shows inside the list. */
	private static void tap(ListView l, View v) {
		int[] at = new int[2], origin = new int[2];
		v.getLocationInWindow(at);
		l.getLocationInWindow(origin);
		// The point is made relative to the list by subtracting its window position and is aimed
		// at the view's centre. The same y twice gives a DOWN then an UP with no movement, which
		// is a tap.
		float y = at[1] - origin[1] + v.getHeight() / 2f;
		finger(l, at[0] - origin[0] + v.getWidth() / 2f, y, y);
	}

	private static void later(long ms) {
		// Moves the main looper's clock forward by ms, running whatever was posted up to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void browsePagesOnPullsToRefreshAndTogglesTheFilter() throws Exception {
		// 22 new posts make sure there is more than one page of 20.
		for (int i = 0; i < 22; i++) write("J2 " + TAG + " #" + i, 0);
		// total also counts posts left by other tests and runs.
		int total = server(0).length();
		BoardActivity b = board();
		ListView l = list(b);
		assertEquals(20, rows(l));
		String top = TestApp.texts(l);
		// The post written last, #21, leads the first page: author, age, content, both counts and
		// both buttons, one per line.
		assertTrue(top, top.matches("(?s)B" + TAG + "\n(just now|\\d+ min ago)\nJ2 " + TAG + " #21\n0 likes\n0 comments\nLike\nComment\n.*"));
		assertEquals("All posts\n", TestApp.texts(b.tsView));
		assertEquals("All posts", b.tvTitle.getText().toString());

		// Each click flips tsView between showing "All posts" and showing nothing. 50 ms lets the
		// posted UI work run.
		b.butTogglePostFilter.performClick();
		later(50);
		assertEquals("", TestApp.texts(b.tsView));
		b.butTogglePostFilter.performClick();
		later(50);
		assertEquals("All posts\n", TestApp.texts(b.tsView));

		// Written after the first page (a second later: times are in seconds): the pages of this browse (pivot time)
		// neither show it nor repeat a row.
		Thread.sleep(1100);
		// This post gets one reply, which the refresh at the end has to show as "1 comment".
		long late = write("J2 " + TAG + " late", 0);
		write("J2 " + TAG + " reply", late);
		// Each scroll to the end must load one more page. With total 45, the waits expect 40 rows,
		// then 45.
		for (int n = 20; n < total; n += 20) {
			toEnd(l);
			int want = Math.min(n + 20, total);
			assertTrue(n + "/" + total, TestApp.waitFor(() -> rows(l) == want));
		}
		// Each num in the adapter is added to the set once, and the post written after the first
		// page is not among them.
		Set<Long> nums = new HashSet<>();
		for (Object o : ((BoardListAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter()).arrMessage)
			assertTrue(nums.add(((MessageDTO) o).num));
		assertFalse(nums.contains(late));
		toEnd(l);
		// One more scroll past the last page must show a line in the dotted date form of the
		// pattern.
		assertTrue(TestApp.waitFor(() -> TestApp.texts(l).matches("(?s).*\n2016\\.03\\.0\\d\n.*")));
		later(100);
		// Reaching the end adds no rows beyond total.
		assertEquals(total, rows(l));
		// Drags upward from y 300 to 100 at the end of the list, after which the "last post" toast
		// is expected.
		finger(l, 100, 300, 250, 200, 150, 100, 100);
		later(1000);
		assertTrue(TestApp.waitFor(() -> "This is the last post".equals(ShadowToast.getTextOfLatestToast())));

		// A finger's pull from the top and release loads the first page again: the new post first, with its comment.
		l.setSelection(0);
		later(100);
		PullToRefreshListView ptr = (PullToRefreshListView) ((ViewGroup) b.findViewById(R.id.vpMessageList)).getChildAt(0);
		// The drag goes on the PullToRefreshListView itself, from y 10 down to 310, and is
		// released there.
		finger(ptr, 100, 10, 40, 70, 100, 130, 160, 190, 220, 250, 280, 310, 310);
		// After the refresh, the first page is 20 rows again and includes the late post with its
		// single reply.
		assertTrue(TestApp.waitFor(() -> rows(l) == 20 && TestApp.texts(l).contains("J2 " + TAG + " late\n0 likes\n1 comment\n")));
	}

	@Test
	public void openPostFromItsRowOrCommentCountShowsHeaderAndPagedComments() throws Exception {
		// Written first, so the newest-first list shows it below the J3 post.
		write("J3 " + TAG + " quiet", 0);
		long num = write("J3 " + TAG, 0);
		// 23 comments make one page of 20 and a second page of 3.
		for (int i = 0; i < 23; i++) write("J3 " + TAG + " c" + i, num);
		BoardActivity b = board();
		ListView l = list(b);
		// The trailing newline matches only the exact content line, so the "quiet" row is not
		// picked.
		row(l, "J3 " + TAG + "\n").performClick();
		assertTrue(TestApp.waitFor(() -> b.fm_MessageDetail != null && b.fm_MessageDetail.isResumed() && b.fm_MessageDetail.commentListAdapter.getCount() == 20));
		ListView c = comments(b);
		assertTrue(TestApp.waitFor(() -> TestApp.texts(c).startsWith("B" + TAG)));
		// The post itself appears as a row of the comment list, ending with its content, counts
		// and buttons.
		String header = TestApp.texts(row(c, "J3 " + TAG + "\n"));
		assertTrue(header, header.endsWith("J3 " + TAG + "\n0 likes\n23 comments\nLike\nComment\n"));
		assertTrue(TestApp.texts(c).contains("J3 " + TAG + " c22\n"));
		toEnd(c);
		// The first scroll to the end loads the last 3 comments. The second brings the oldest, c0,
		// into view and sets the end flag.
		assertTrue(TestApp.waitFor(() -> b.fm_MessageDetail.commentListAdapter.getCount() == 23));
		toEnd(c);
		assertTrue(TestApp.waitFor(() -> TestApp.texts(c).contains("J3 " + TAG + " c0\n")));
		assertTrue(b.fm_MessageDetail.isCommentEndOfList);

		// Back returns to the board list.
		b.onBackPressed();
		assertTrue(TestApp.waitFor(() -> row(l, "J3 " + TAG + " quiet") != null));
		View quiet = row(l, "J3 " + TAG + " quiet");
		// The comment count takes no clicks itself: a tap on it opens the post through its row.
		tap(l, quiet.findViewById(R.id.tvCommentCount));
		assertTrue(TestApp.waitFor(() -> b.fm_MessageDetail.isResumed() && row(c, "J3 " + TAG + " quiet") != null));
		assertTrue(TestApp.texts(c).endsWith("J3 " + TAG + " quiet\n0 likes\n0 comments\nLike\nComment\n"));
		assertEquals(1, b.fm_MessageDetail.commentListAdapter.getCount());
	}

	@Test
	public void commentBarSendsCommentWithMentionAndCountRises() throws Exception {
		long num = write("J4 " + TAG, 0);
		BoardActivity b = board();
		ListView l = list(b);
		// The row's Comment button opens the detail view with the comment bar showing.
		row(l, "J4 " + TAG).findViewById(R.id.butPosting).performClick();
		assertTrue(TestApp.waitFor(() -> b.fm_MessageDetail.isResumed() && b.rlInputComment.isShown()));
		ListView c = comments(b);
		assertTrue(TestApp.waitFor(() -> row(c, "J4 " + TAG) != null));
		// While the field is empty, the send button is off and the counter is hidden.
		assertFalse(b.butInput.isEnabled());
		assertFalse(b.tvTextLength.isShown());
		// The field keeps at most 200 characters, so 250 x's are cut to 200 and the counter reads
		// "200 / 200".
		b.etComment.setText("x".repeat(250));
		assertEquals(200, b.etComment.length());
		assertEquals("200 / 200", b.tvTextLength.getText().toString());
		assertTrue(b.butInput.isEnabled());
		// Clearing the field turns the button off and hides the counter again.
		b.etComment.setText("");
		assertFalse(b.butInput.isEnabled());
		assertFalse(b.tvTextLength.isShown());
		b.etComment.setText("Nice");
		assertEquals("4 / 200", b.tvTextLength.getText().toString());
		// The first tap on the author name appends ":[name] "; the second tap adds nothing, so
		// only one mention appears.
		TextView name = row(c, "J4 " + TAG).findViewById(R.id.tvUserID);
		name.performClick();
		name.performClick();
		assertEquals("Nice:[B" + TAG + "] ", b.etComment.getText().toString());
		b.butInput.performClick();
		// After sending, the post row reads "1 comment" and the new comment is listed.
		assertTrue(TestApp.waitFor(() -> TestApp.texts(c).contains("J4 " + TAG + "\n0 likes\n1 comment\n") && row(c, "Nice") != null));
		assertEquals("", b.etComment.getText().toString());
		assertEquals(1, net().getMessage(num).replyCount);
		// The server stores the text as typed, mention included.
		assertEquals("Nice:[B" + TAG + "] ", server(num).getJSONObject(0).getString("content"));

		// A second comment raises the count to 2 on screen and on the server.
		b.etComment.setText("Again");
		b.butInput.performClick();
		assertTrue(TestApp.waitFor(() -> TestApp.texts(c).contains("J4 " + TAG + "\n0 likes\n2 comments\n") && row(c, "Again") != null));
		assertEquals(2, net().getMessage(num).replyCount);
		b.onBackPressed();
		// After going back, the board row shows the new count.
		assertTrue(TestApp.waitFor(() -> TestApp.texts(l).contains("J4 " + TAG + "\n0 likes\n2 comments\n")));
	}

	@Test
	public void likeAndUnlikeChangeCountsOnScreenAndServerOnlyWhenLoggedIn() throws Exception {
		long num = write("J5 " + TAG, 0);
		BoardActivity b = board();
		ListView l = list(b);
		View r = row(l, "J5 " + TAG);
		r.findViewById(R.id.butLike).performClick();
		// The first like shows "1 like", and the server counts 1.
		assertTrue(TestApp.waitFor(() -> TestApp.texts(r).contains("J5 " + TAG + "\n1 like\n")));
		assertEquals(1, net().getMessage(num).likeCount);
		// A second tap within 500 ms is dropped.
		r.findViewById(R.id.butLike).performClick();
		// 500 ms of real time, then a looper run, gives a reply to any request sent by the second
		// tap the chance to arrive before checking that nothing changed.
		Thread.sleep(500);
		later(0);
		assertTrue(TestApp.texts(r).contains("J5 " + TAG + "\n1 like\n"));
		assertEquals(1, net().getMessage(num).likeCount);
		// Moves the looper clock forward 500 ms, after which the third tap goes through and
		// removes the like.
		later(500);
		r.findViewById(R.id.butLike).performClick();
		assertTrue(TestApp.waitFor(() -> TestApp.texts(r).contains("J5 " + TAG + "\n0 likes\n")));
		assertEquals(0, net().getMessage(num).likeCount);

		// In the post's view, and then on the board's row.
		later(500);
		// A click on the row opens the post's detail view.
		r.performClick();
		assertTrue(TestApp.waitFor(() -> b.fm_MessageDetail.isResumed() && row(comments(b), "J5 " + TAG) != null));
		ListView c = comments(b);
		// A like given in the detail view also reaches the server.
		row(c, "J5 " + TAG).findViewById(R.id.butLike).performClick();
		assertTrue(TestApp.waitFor(() -> TestApp.texts(c).contains("J5 " + TAG + "\n1 like\n")));
		assertEquals(1, net().getMessage(num).likeCount);
		later(500);

		// Logged out: the like and the comment ask for a login and send nothing.
		MainUserCtrl.getInstance(b).logout(b, () -> {});
		// The logout finishes asynchronously, so the state is polled.
		assertTrue(TestApp.waitFor(() -> MainUserCtrl.mLoginState == LoginState.LOGOUT));
		row(c, "J5 " + TAG).findViewById(R.id.butLike).performClick();
		assertTrue(TestApp.waitFor(() -> "Please log in first".equals(ShadowToast.getTextOfLatestToast())));
		b.etComment.setText("Hello");
		// Reset so that this wait can match only a toast shown after the send tap.
		ShadowToast.reset();
		b.butInput.performClick();
		assertTrue(TestApp.waitFor(() -> "Please log in first".equals(ShadowToast.getTextOfLatestToast())));
		// Neither the like nor the comment reached the server, and the typed text stays in the
		// field.
		assertEquals(1, net().getMessage(num).likeCount);
		assertEquals(0, net().getMessage(num).replyCount);
		assertEquals("Hello", b.etComment.getText().toString());
		b.onBackPressed();
		// Back on the board, the row captured at the start still shows one like.
		assertTrue(TestApp.waitFor(() -> TestApp.texts(r).contains("J5 " + TAG + "\n1 like\n")));
	}
}
