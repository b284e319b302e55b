/*
 * Tests the user page activity against the test server under Robolectric with native graphics, so
 * drawables are really rendered into bitmaps. Tests set up users and posts at the server directly
 * through JSonParser and FileUploader. They then open pages from the board or start them directly,
 * and check the listed posts, the colours the header images show and what the server keeps. Picks
 * from the gallery are simulated by answering the page's ACTION_PICK request with a temporary PNG
 * file of one colour. MainUserCtrl's static user and login state are shared between the helpers
 * and the app, so the order in which users are set decides whose posts and uploads the server
 * records.
 */
package com.selvara.baekseok_board.userpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.TestApp;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.activity.userpage.UserPageActivity;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.fileuploader.FileUploader;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.sharedMethod.ServerValues;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

/** J17 a user's page with that user's posts; J18 one's own avatar and background, uploaded and kept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserPageJobsTest {

	/**
	 * Runs once before all tests of the class, before any test reaches the server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		TestApp.server();
	}

	/**
	 * JUnit builds a new instance for each test, so each test gets its own parser on the
	 * application context.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final JSonParser parser = new JSonParser(app);

	/** The board, with the user logged in as the app does after a login. */
	private BoardActivity board(UserInfoDTO u) {
		BoardActivity board = Robolectric.buildActivity(BoardActivity.class).setup().get();
		MainUserCtrl.getInstance(board).loginSuccess(board, u, false);
		return board;
	}

	/**
	 * Searches the whole view tree. For a ListView it first checks the rows now attached, and it
	 * then recurses into every child view group, returning the first view whose texts contain the
	 * text, or null.
	 */
	private static View row(View v, String text) {
		if (v instanceof ListView)
			for (int i = 0; i < ((ListView) v).getChildCount(); i++)
				if (TestApp.texts(((ListView) v).getChildAt(i)).contains(text)) return ((ListView) v).getChildAt(i);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = row(((ViewGroup) v).getChildAt(i), text);
			if (r != null) return r;
		}
		return null;
	}

	/**
	 * The ListView inside the pull-to-refresh view with id lvMain.
	 */
	private static ListView list(Activity page) {
		return ((PullToRefreshListView) page.findViewById(R.id.lvMain)).getRefreshableView();
	}

	/** The posts the page's list holds, in order. */
	private static List<String> posts(Activity page) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list(page).getAdapter().getCount(); i++)
			if (list(page).getAdapter().getItem(i) instanceof MessageDTO) l.add(((MessageDTO) list(page).getAdapter().getItem(i)).content);
		return l;
	}

	/** The colour at the middle of what an image view shows. */
	private static int shown(ImageView v) {
		Drawable d = v.getDrawable();
		if (d == null) return 0;
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 60, 60);
		d.draw(new Canvas(b));
		return b.getPixel(30, 30);
	}

	/**
	 * Writes a 40 by 30 PNG filled with one colour to a new temporary file in the cache directory.
	 */
	private File png(int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = File.createTempFile("pick", ".png", app.getCacheDir());
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Taps the view, chooses the gallery in the picker and answers the pick with the file, as the gallery would. */
	private void pick(Activity page, View tap, File f, int resultCode) {
		tap.performClick();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dlg).clickOnItem(1);
		Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		shadowOf(page).receiveResult(asked, resultCode, new Intent().setData(Uri.fromFile(f)));
	}

	/**
	 * ISO-8859-1 maps each byte to one character, so the response decodes without failing on any
	 * byte sequence.
	 */
	private static String get(String path) throws Exception {
		try (InputStream in = new URL(ServerValues.ROOT_WEB_URL + path).openStream()) {
			return new String(in.readAllBytes(), "ISO-8859-1");
		}
	}

	/** Logs the user in on the server (its session kept as the app keeps it) and sends an image as one of its uploads. */
	private String upload(UserInfoDTO u, String url, int color) throws Exception {
		assertEquals("success", parser.login(app, u));
		MainUserCtrl.m_UserInfo = u;
		MainUserCtrl.UserInfoUpdate(app, "sessionID", u.sessionID);
		return new JSONObject(new FileUploader(app, FileUploader.UploadImgType.UserProfile).sendFile(app, url, png(color).getPath())).getString("savedPath");
	}

	/**
	 * A click on the logged-in area of the board opens the user's own page.
	 */
	private UserPageActivity ownPage(BoardActivity board) {
		board.findViewById(R.id.rlLogined).performClick();
		return TestApp.next();
	}

	/**
	 * Looks only among the siblings of ivMainBG, so the header's avatar is found and not a post
	 * row's view with the same id ivUser.
	 */
	private static View header(Activity page, int id) {
		return ((View) page.findViewById(R.id.ivMainBG).getParent()).findViewById(id);
	}

	@Test
	public void userPageShowsThatUsersPostsPagedAndOpensOne() throws Exception {
		UserInfoDTO author = TestApp.signUp("Pager");
		// Red avatar and blue background, which the page's header must show later.
		upload(author, FileUploader.url_UserProfile + "?imgUrl=null", Color.RED);
		upload(author, FileUploader.url_UserMainBg + "?fileSize=1&hashcode=1", Color.BLUE);
		// The nanoTime tag keeps these posts apart from earlier runs' posts.
		String tag = " #" + System.nanoTime();
		for (int i = 0; i < 25; i++) {
			MessageDTO m = new MessageDTO();
			m.content = "post " + i + tag;
			if (i == 0) m.imageLink = "none.png";
			// Posts go in as the author, the user set by the last upload; only the first carries
			// an image link.
			assertEquals("success", parser.insertMessage(m));
		}
		BoardActivity board = board(TestApp.signUp("Viewer"));
		View decor = board.getWindow().getDecorView();
		// The newest post ("post 24") must show on the viewer's board before its row's avatar is
		// tapped.
		assertTrue(TestApp.waitFor(() -> row(decor, "post 24" + tag) != null));
		row(decor, "post 24" + tag).findViewById(R.id.ivUser).performClick();
		UserPageActivity page = TestApp.next();
		// The first page holds 20 of the 25 posts.
		assertTrue(TestApp.waitFor(() -> posts(page).size() == 20 && shown((ImageView) header(page, R.id.ivUser)) == Color.RED
				&& shown((ImageView) header(page, R.id.ivMainBG)) == Color.BLUE));
		assertTrue(TestApp.texts(page.getWindow().getDecorView()).startsWith("Menu\nPager\nPager\nPosts\nPager\n"));
		// Scrolls to the last adapter item up to three times. A wait runs only while fewer than 25
		// posts are loaded, so after the second page (20 + 5) the later rounds only check that
		// nothing more loads.
		for (int n = 0; n < 3; n++) {
			int before = posts(page).size();
			list(page).setSelection(list(page).getAdapter().getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (before < 25) TestApp.waitFor(() -> posts(page).size() > before);
		}
		// Expected order is newest first, "post 24" down to "post 0".
		List<String> expected = new ArrayList<>();
		for (int i = 24; i >= 0; i--) expected.add("post " + i + tag);
		assertEquals(expected, posts(page));

		row(page.getWindow().getDecorView(), "post 0" + tag).findViewById(R.id.rlListItemMessage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.findViewById(R.id.rlInputComment).isShown());
		// The opened post shows with zero likes and zero comments.
		assertTrue(TestApp.texts(page.findViewById(R.id.flUserPageMain)).contains("post 0" + tag + "\n0 likes\n0 comments"));
	}

	@Test
	public void ownPageChangesAvatarAndBackgroundKeptByServer() throws Exception {
		UserInfoDTO me = TestApp.signUp("Owner");
		// Set before insertMessage so the post is stored as this user's.
		MainUserCtrl.m_UserInfo = me;
		MessageDTO old = new MessageDTO();
		old.content = "old post #" + System.nanoTime();
		assertEquals("success", parser.insertMessage(old));
		BoardActivity board = board(me);
		UserPageActivity page = ownPage(board);
		assertTrue(TestApp.waitFor(() -> posts(page).contains(old.content)));
		ImageView ivUser = (ImageView) header(page, R.id.ivUser), ivBg = (ImageView) header(page, R.id.ivMainBG);
		pick(page, ivUser, png(Color.RED), Activity.RESULT_OK);
		assertTrue(TestApp.waitFor(() -> shown(ivUser) == Color.RED));
		pick(page, ivBg, png(Color.BLUE), Activity.RESULT_OK);
		assertTrue(TestApp.waitFor(() -> shown(ivBg) == Color.BLUE));

		// target=1 with targetUserIndex lists this user's posts. Their upImgUrl must equal the
		// user's new imgUrl, so the server keeps the changed avatar.
		JSONObject posts = new JSONObject(get("getMessageList.php?startPoint=0&displayCount=20&parentNum=0&target=1&targetUserIndex=" + me.userIndex));
		assertEquals(MainUserCtrl.m_UserInfo.imgUrl, posts.getJSONArray("AT_MessageList").getJSONObject(0).getString("upImgUrl"));
		// A page opened again reads from the server, so a red avatar on the old post's row and a
		// blue background show what was kept.
		UserPageActivity again = ownPage(board);
		assertTrue(TestApp.waitFor(() -> row(again.getWindow().getDecorView(), old.content) != null
				&& shown((ImageView) row(again.getWindow().getDecorView(), old.content).findViewById(R.id.ivUser)) == Color.RED
				&& shown((ImageView) header(again, R.id.ivMainBG)) == Color.BLUE));
	}

	@Test
	public void othersPageOffersNoPickerAndOwnersAvatarStaysOnPage() throws Exception {
		UserInfoDTO other = TestApp.signUp("Other");
		// The post is made as the page's owner before the visitor logs in.
		MainUserCtrl.m_UserInfo = other;
		MessageDTO post = new MessageDTO();
		post.content = "other post #" + System.nanoTime();
		assertEquals("success", parser.insertMessage(post));
		BoardActivity board = board(TestApp.signUp("Visitor"));
		// Opens the other user's page directly by index and name.
		UserPageActivity.startUserPage(board, other.userIndex, null, other.name, true);
		UserPageActivity page = TestApp.next();
		assertTrue(TestApp.waitFor(() -> posts(page).equals(List.of(post.content))));
		// Taps on both header images must leave the latest dialog the same, so no picker opened.
		Dialog latest = ShadowDialog.getLatestDialog();
		header(page, R.id.ivUser).performClick();
		header(page, R.id.ivMainBG).performClick();
		assertSame(latest, ShadowDialog.getLatestDialog());
		while (shadowOf(page).getNextStartedActivity() != null);
		row(page.getWindow().getDecorView(), post.content).findViewById(R.id.ivUser).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());

		// A user page started with no extras finishes at once.
		assertTrue(Robolectric.buildActivity(UserPageActivity.class).setup().get().isFinishing());
	}

	@Test
	public void cancelledPickAndRefusedUploadChangeNothing() throws Exception {
		UserInfoDTO me = TestApp.signUp("Careful");
		BoardActivity board = board(me);
		UserPageActivity page = ownPage(board);
		ImageView ivUser = (ImageView) header(page, R.id.ivUser);
		// Waits until some default avatar is drawn, and records its colour for the final
		// comparison.
		assertTrue(TestApp.waitFor(() -> shown(ivUser) != 0));
		int empty = shown(ivUser);
		pick(page, ivUser, png(Color.RED), Activity.RESULT_CANCELED);
		// A cancelled pick must start no upload, so no progress dialog appears.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// After logout the server refuses the upload, since the app still sends the old session.
		assertTrue(parser.logout(app, me));
		pick(page, ivUser, png(Color.RED), Activity.RESULT_OK);
		Dialog uploading = ShadowDialog.getLatestDialog();
		assertTrue(uploading instanceof ProgressDialog);
		// The looper is advanced inside the wait so the upload's result can dismiss the dialog.
		assertTrue(TestApp.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return !uploading.isShowing();
		}));
		// The avatar keeps its colour, the app's user has no imgUrl, and the server holds an empty
		// imgUrl for this user.
		assertEquals(empty, shown(ivUser));
		assertNull(MainUserCtrl.m_UserInfo.imgUrl);
		assertEquals("", new JSONObject(new JSONObject(get("getUserPageInfo.php?userID=" + me.userIndex)).getString("result")).getString("imgUrl"));
	}
}
