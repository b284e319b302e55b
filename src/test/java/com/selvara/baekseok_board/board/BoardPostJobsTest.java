/*
 * Runs board features end to end under Robolectric against the local server that is started once
 * for the class. Each test signs up fresh users through the app's parser and seeds posts and likes
 * straight through server endpoints. It then opens the launcher, which hands over to the board,
 * and checks rows, dialogs, toasts and the posts the server keeps. Per-test state is shared by the
 * helpers: `host` is rebuilt before every test and lends its context and cache directory, and
 * `editor` is recorded by `openEditor` and read by `submit`, so `submit` must follow an
 * `openEditor` on the same board. A shadowed wallpaper service keeps the bytes the app sets as
 * wallpaper in a static field, where the tests read them.
 */
package com.selvara.baekseok_board.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.TestApp;
import com.selvara.baekseok_board.activities.SplashBaseActivity;
import com.selvara.baekseok_board.activity.board.BoardActivity;
import com.selvara.baekseok_board.activity.board.BoardListManager;
import com.selvara.baekseok_board.activity.home.AddMessageActivity;
import com.selvara.baekseok_board.activity.login.LoginState;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.activity.userpage.UserPageActivity;
import com.selvara.baekseok_board.db.DBHandler;
import com.selvara.baekseok_board.db.LikeUserDTO;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.fileuploader.FileUploader;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.sharedMethod.ServerValues;
import com.selvara.baekseok_board.utils.FileUtil;
import com.selvara.baekseok_board.values.Values;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** Board jobs J6-J9 and J25 (shared/notes/jobs.md), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BoardPostJobsTest.Wallpaper.class)
public class BoardPostJobsTest {

	/** The host's wallpaper service: Robolectric 4.18.1's own shadow does not load on SDK 35 (it names an SDK 36 class). */
	@Implements(WallpaperManager.class)
	public static class Wallpaper {
		/**
		 * Bytes of the last image passed to `setStream`. The field is static so a test can decode
		 * what the app sent, and a test sets it to null before the call it checks.
		 */
		static byte[] image;

		/**
		 * Both size queries answer a fixed -1, so the app's size lookup needs no real wallpaper
		 * service.
		 */
		@Implementation
		protected int getDesiredMinimumWidth() { return -1; }

		@Implementation
		protected int getDesiredMinimumHeight() { return -1; }

		@Implementation
		protected int setStream(InputStream in, Rect crop, boolean backup, int which) throws IOException {
			// Reads the whole stream so the exact image the app sent can be decoded later; crop,
			// backup and which are ignored.
			image = in.readAllBytes();
			return 1;
		}
	}

	/**
	 * Appended to every signed-up name, so two sign-ups in the same millisecond still differ. It
	 * is static, so it keeps counting across the tests of the class.
	 */
	private static int seq;
	/**
	 * A bare activity rebuilt before each test, used as context for the parser and uploader and
	 * for its cache directory.
	 */
	private FragmentActivity host;
	/**
	 * The intent the board started the editor with, kept so `submit` can hand the editor's result
	 * back under the same request.
	 */
	private Intent editor;

	@BeforeClass
	public static void server() throws Exception {
		// Started once for all tests; every helper that calls the server relies on it.
		TestApp.server();
	}

	/** A fresh device store (account, "checked today" days), as after an install. */
	@Before
	public void freshDevice() {
		DBHandler.getInstance(RuntimeEnvironment.getApplication()).close();
		// Built after the store is closed, so parser calls made through it in this test start from
		// the fresh store.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.setContentView(new FrameLayout(host));
		// Clears toasts so `getTextOfLatestToast` sees only this test's toasts.
		ShadowToast.reset();
	}

	@Test
	public void likersListOpensUserPage() throws Exception {
		// Both users exist on the server, but only `me` is recorded as logged in on the device.
		UserInfoDTO other = signUp("lo"), me = login(signUp("lk"));
		String text = "Like me " + me.name;
		long num = post(me, text, null);
		// Two likes make the row's count read "2 likes". `other` likes first and `me` last, which
		// sets the order the likers list is checked in below.
		like(num, other);
		like(num, me);
		BoardActivity b = board();
		TextView count = row(b, text).findViewById(R.id.tvLikeCount);
		assertEquals("2 likes", count.getText().toString());
		// The likers list loads asynchronously, so the wait polls until both rows exist.
		count.performClick();
		assertTrue(TestApp.waitFor(() -> likers(b) != null && likers(b).getChildCount() == 2));
		// The latest liker is listed first: `me` liked last, so `me` is at position 0 and `other`
		// at position 1.
		assertEquals(me.name + "\n" + other.name + "\n", TestApp.texts(likers(b)));
		// Position 1 is `other`, so the page opened must carry `other`'s index; 0 is the fallback
		// when the extra is missing.
		likers(b).performItemClick(likers(b).getChildAt(1), 1, 0);
		UserPageActivity page = TestApp.next();
		assertEquals(other.userIndex, page.getIntent().getIntExtra("userIndex", 0));
		// no SINGLE_TOP: over another user's page the host would hand this user to that page, which keeps its own
		assertEquals(0, page.getIntent().getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
		assertTrue(TestApp.texts(page.getWindow().getDecorView()).contains(other.name));
	}

	@Test
	public void likersPageOnAtTheirEnd() throws Exception {
		// Twenty-one likers, one more than the 20 rows the first page of likers brings.
		UserInfoDTO[] fans = new UserInfoDTO[21];
		for (int i = 0; i < fans.length; i++)
			fans[i] = signUp("lf");
		UserInfoDTO me = login(signUp("lp"));
		String text = "Popular " + me.name;
		long num = post(me, text, null);
		for (UserInfoDTO u : fans)
			like(num, u);
		BoardActivity b = board();
		row(b, text).findViewById(R.id.ivLike).performClick();
		assertTrue(TestApp.waitFor(() -> likers(b) != null && likers(b).getCount() == 20));
		// Selecting row 19, the last of the first page, reaches the list's end and is what brings
		// the 21st liker.
		likers(b).setSelection(19);
		assertTrue(TestApp.waitFor(() -> likers(b).getCount() == 21));
		// `fans[0]` liked first, so with newest-first order it is the one that arrives on the
		// second page, at position 20.
		assertEquals(fans[0].name, ((LikeUserDTO) likers(b).getItemAtPosition(20)).name);
	}

	@Test
	public void writePostWithAndWithoutImage() throws Exception {
		UserInfoDTO me = login(signUp("wr"));
		BoardActivity b = board();
		String plain = "Plain " + me.name, pic = "Picture " + me.name;
		AddMessageActivity add = openEditor(b);
		((EditText) add.findViewById(R.id.etContent)).setText(plain);
		submit(b, add, plain);
		// A post with no picked image is stored with a null `imageLink`.
		assertTrue(find(me, plain).isNull("imageLink"));

		// A 1000×1500 JPEG is picked, larger than the upload size the assertion below allows.
		add = pickImage(openEditor(b), image("pick.jpg", 1000, 1500), Activity.RESULT_OK);
		AddMessageActivity a = add;
		// The preview turns visible only once the picked image has been handled, so the text is
		// set after waiting for it.
		assertTrue(TestApp.waitFor(() -> a.findViewById(R.id.ivImage).getVisibility() == View.VISIBLE));
		((EditText) add.findViewById(R.id.etContent)).setText(pic);
		submit(b, add, pic);
		assertEquals(View.VISIBLE, row(b, pic).findViewById(R.id.ivImageOrYoutube).getVisibility());
		// The stored image is fetched from the server's `uu/` directory under the link the server
		// saved with the post.
		Bitmap up = BitmapFactory.decodeStream(new URL(root() + "uu/" + find(me, pic).getString("imageLink")).openStream());
		// The upload must have been scaled down. Fitting 1000×1500 into 900×1200 at its 2:3 ratio
		// gives 800×1200, which these bounds accept, and a height above 1000 rules out a much
		// smaller copy.
		assertTrue(up.getWidth() <= 900 && up.getHeight() <= 1200 && up.getHeight() > 1000);
	}

	@Test
	public void editorRefusesBlankTextAndReportsRejectedUpload() throws Exception {
		UserInfoDTO me = login(signUp("ed"));
		BoardActivity b = board();
		AddMessageActivity add = openEditor(b);
		View send = add.findViewById(R.id.butSubmit);
		// Sending stays disabled while the text is empty, and also when it is only spaces.
		assertFalse(send.isEnabled());
		((EditText) add.findViewById(R.id.etContent)).setText("   ");
		assertFalse(send.isEnabled());
		File f = image("small.png", 40, 30);
		// A cancelled pick must leave the preview hidden; idling the main looper lets the result
		// be handled first.
		pickImage(add, f, Activity.RESULT_CANCELED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, add.findViewById(R.id.ivImage).getVisibility());
		get("logout.php?userIndex=" + me.userIndex);
		pickImage(add, f, Activity.RESULT_OK);
		assertTrue(TestApp.waitFor(() -> "Upload failed".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, add.findViewById(R.id.ivImage).getVisibility());
	}

	@Test
	public void deleteOwnPostAndCommentAndAdminDeletesAny() throws Exception {
		UserInfoDTO other = signUp("do"), me = login(signUp("dl"));
		String mine = "Mine " + me.name, theirs = "Theirs " + other.name;
		long theirNum = post(other, theirs, null);
		post(me, mine, null);
		// A comment on their post, linked to it through `parentNum`, which is deleted later from
		// the detail view.
		MessageDTO c = new MessageDTO();
		c.content = "my comment " + me.name;
		c.parentNum = theirNum;
		assertEquals("success", new JSonParser(host).insertMessage(c));
		BoardActivity b = board();
		// As a normal user, the more button is hidden on another user's post.
		assertEquals(View.GONE, row(b, theirs).findViewById(R.id.butMore).getVisibility());
		row(b, mine).findViewById(R.id.butMore).performClick();
		// Cancelling the first dialog must leave the user's own post in place.
		ShadowDialog.getLatestDialog().findViewById(R.id.butCancel).performClick();
		row(b, theirs).findViewById(R.id.butMore).performClick(); // its listener, though the button is hidden
		// Confirming a delete of their post as a non-owner must not remove it. The sleep and idle
		// below give any request time to finish before the server is checked.
		ShadowDialog.getLatestDialog().findViewById(R.id.butConfirm).performClick();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(find(me, mine) != null && find(other, theirs) != null);
		row(b, mine).findViewById(R.id.butMore).performClick();
		// `confirmDelete` checks the prompt text before pressing confirm.
		confirmDelete();
		assertTrue(TestApp.waitFor(() -> row(b, mine) == null));
		assertNull(find(me, mine));

		// Opening their post shows its detail, where the comment can be deleted.
		row(b, theirs).performClick();
		assertTrue(TestApp.waitFor(() -> detail(b).contains(c.content)));
		b.fm_MessageDetail.getView().findViewById(R.id.butDeleteMessage).performClick();
		confirmDelete();
		// After the comment is deleted, the detail must drop it and show "0 comments", and the
		// server's `replyCount` must read 0.
		assertTrue(TestApp.waitFor(() -> !detail(b).contains(c.content) && detail(b).contains("0 comments")));
		assertEquals(0, find(other, theirs).getInt("replyCount"));

		// These admin credentials must exist on the server. The account logs in there first and is
		// then recorded as logged in on the device.
		UserInfoDTO admin = new UserInfoDTO();
		admin.email = "admin@example.com";
		admin.password = "admin1234";
		assertEquals("success", new JSonParser(host).login(host, admin));
		login(admin);
		BoardActivity b2 = board();
		// The admin gets a working delete on another user's post, and the server then no longer
		// lists it.
		row(b2, theirs).findViewById(R.id.butMore).performClick();
		confirmDelete();
		assertTrue(TestApp.waitFor(() -> row(b2, theirs) == null));
		assertNull(find(other, theirs));
	}

	/** After another's post, one's own post shows its more button; the detail view reloads the post after a comment, and deleting it there still clears its board row. */
	@Test
	public void postDeletedFromDetailAfterCommentLeavesBoard() throws Exception {
		UserInfoDTO other = signUp("do"), me = login(signUp("dd"));
		String text = "Short-lived " + me.name, theirs = "Theirs " + other.name;
		post(other, theirs, null);
		post(me, text, null);
		BoardActivity b = board();
		// Viewing another user's post and going back comes first, as the doc comment above
		// requires.
		row(b, theirs).performClick();
		assertTrue(TestApp.waitFor(() -> detail(b).contains(theirs)));
		b.onBackPressed();
		assertTrue(TestApp.waitFor(() -> b.fm_BoardMain.isResumed()));
		row(b, text).performClick();
		assertTrue(TestApp.waitFor(() -> detail(b).contains(text)));
		b.etComment.setText("last words");
		b.butInput.performClick();
		// After one comment the detail reads "1 comment" in the singular, and the post has been
		// reloaded.
		assertTrue(TestApp.waitFor(() -> detail(b).contains("last words") && detail(b).contains("1 comment")));
		assertTrue(b.fm_MessageDetail.getView().findViewById(R.id.butMore).isShown());
		b.fm_MessageDetail.getView().findViewById(R.id.butMore).performClick();
		confirmDelete();
		// Deleting from the detail view returns to the board's main list. The row must be gone
		// there and on the server.
		assertTrue(TestApp.waitFor(() -> b.fm_BoardMain.isResumed()));
		assertNull(find(me, text));
		assertNull(row(b, text));
	}

	@Test
	public void fullImageSavedOnceAndSetAsWallpaper() throws Exception {
		UserInfoDTO me = login(signUp("fi"));
		String text = "Full " + me.name;
		// Uploaded through the app's uploader so the server holds the file; "gone.png" below names
		// a file the server does not have.
		String link = upload(image("full.png", 300, 200));
		String broken = "Broken " + me.name;
		// The broken post is written first, so it is older and sits below the other post in the
		// list.
		post(me, broken, "gone.png");
		post(me, text, link);
		BoardActivity b = board();
		row(b, text).performClick();
		assertTrue(TestApp.waitFor(() -> b.fm_MessageDetail != null && b.fm_MessageDetail.isResumed()));
		b.fm_MessageDetail.getView().findViewById(R.id.ivImageOrYoutube).performClick();
		assertTrue(TestApp.waitFor(() -> b.fm_MessageFullImg != null && b.fm_MessageFullImg.isResumed()
				&& b.fm_MessageFullImg.getView().findViewById(R.id.pbFullImage).getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, b.vFullImageButtons.getVisibility());
		b.butSaveImage.performClick();
		assertTrue(TestApp.waitFor(() -> "Saved to the gallery".equals(ShadowToast.getTextOfLatestToast())));
		// The saved file's name is derived from the full image URL by `FileUtil`. More than 500
		// bytes means a real image was written, not an empty file.
		assertTrue(new File(FileUtil.getImageFileName(root() + "uu/" + link)).length() > 500);
		b.butSaveImage.performClick();
		// A second save finds the existing file and only says so.
		assertTrue(TestApp.waitFor(() -> "This image is already saved".equals(ShadowToast.getTextOfLatestToast())));
		Wallpaper.image = null;
		b.vFullImageButtons.findViewById(R.id.butSetBackground).performClick();
		// Checked without waiting: this toast is already shown when the click returns.
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		// The wallpaper bytes decode to the uploaded 300-pixel width, so the image was set without
		// being resized.
		assertEquals(300, BitmapFactory.decodeByteArray(Wallpaper.image, 0, Wallpaper.image.length).getWidth());

		// an image the server no longer has: saving it says so and closes the progress dialog
		b.onBackPressed();
		b.onBackPressed();
		assertTrue(TestApp.waitFor(() -> b.fm_BoardMain.isResumed()));
		ListView lv = list(b);
		// `row` searches only visible children, so the list is scrolled to the broken post before
		// looking for its row.
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) instanceof MessageDTO && broken.equals(((MessageDTO) lv.getItemAtPosition(i)).content)) lv.setSelection(i);
		assertTrue(TestApp.waitFor(() -> row(b, broken) != null));
		row(b, broken).performClick();
		assertTrue(TestApp.waitFor(() -> detail(b).contains(broken)));
		b.fm_MessageDetail.getView().findViewById(R.id.ivImageOrYoutube).performClick();
		assertTrue(TestApp.waitFor(() -> b.fm_MessageFullImg.isResumed()
				&& b.fm_MessageFullImg.getView().findViewById(R.id.pbFullImage).getVisibility() == View.GONE));
		b.butSaveImage.performClick();
		assertTrue(TestApp.waitFor(() -> "Loading failed".equals(ShadowToast.getTextOfLatestToast())));
		// After the failed load, the progress dialog must be closed and not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newerVersionAsksOnceADayUnlessForced() throws Exception {
		login(signUp("vc"));
		try {
			// The server reports version 200, which the board treats as newer and answers with an
			// update prompt.
			System.setProperty("baekseok.server.version", "200");
			BoardActivity b = board();
			assertTrue(TestApp.waitFor(() -> dialog(b) != null));
			assertEquals("A new version is available. Update now?\nOK\nCancel\n", dialog(b));
			// A second board on the same day must not ask again.
			BoardActivity again = board();
			assertFalse(TestApp.waitFor(() -> dialog(again) != null));
			// A forced update asks even on the same day, and its dialog has only OK, with the
			// extra line.
			System.setProperty("baekseok.server.mustUpdate", "true");
			BoardActivity forced = board();
			assertTrue(TestApp.waitFor(() -> dialog(forced) != null));
			assertEquals("A new version is available. Update now?\n\nPlease update to keep using the app\nOK\n", dialog(forced));
			((DialogFragment) forced.getSupportFragmentManager().findFragmentByTag("Fm_Dlg_Default")).getDialog().findViewById(R.id.butCenter).performClick();
			// OK in the forced dialog must finish the board.
			assertTrue(forced.isFinishing());
		} finally {
			// Cleared in `finally` so later tests see the server's default version even if an
			// assertion fails.
			System.clearProperty("baekseok.server.version");
			System.clearProperty("baekseok.server.mustUpdate");
		}
	}

	@Test
	public void versionCheckStartsAutoLoginOnlyWhenNoUpdate() throws Exception {
		login(signUp("va"));
		MainUserCtrl.mLoginState = LoginState.FAILED; // the launcher's own auto-login failed
		// The board is built directly, not through the launcher, so its own version check is what
		// runs.
		BoardActivity b = Robolectric.buildActivity(BoardActivity.class).setup().get();
		// With no update pending, the board logs in again and the state reaches LOGINED without
		// any dialog.
		assertTrue(TestApp.waitFor(() -> MainUserCtrl.mLoginState == LoginState.LOGINED));
		assertNull(dialog(b));
		try {
			System.setProperty("baekseok.server.version", "200");
			System.setProperty("baekseok.server.mustUpdate", "true");
			MainUserCtrl.mLoginState = LoginState.FAILED;
			BoardActivity b2 = Robolectric.buildActivity(BoardActivity.class).setup().get();
			assertTrue(TestApp.waitFor(() -> dialog(b2) != null));
			// With a forced update pending, the board shows the dialog and leaves the login state
			// FAILED.
			assertEquals(LoginState.FAILED, MainUserCtrl.mLoginState);
		} finally {
			System.clearProperty("baekseok.server.version");
			System.clearProperty("baekseok.server.mustUpdate");
		}
	}

	// ---- helpers

	private static String root() {
		return ServerValues.ROOT_WEB_URL;
	}

	private static String get(String path) throws IOException {
		// Issues a plain GET on a server path and returns the body decoded as UTF-8.
		try (InputStream in = new URL(root() + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static void like(long num, UserInfoDTO u) throws IOException {
		get("insertMessageReaction.php?messageIndex=" + num + "&userIndex=" + u.userIndex + "&messageReactionType=G_Like");
	}

	private UserInfoDTO signUp(String prefix) {
		UserInfoDTO u = new UserInfoDTO();
		// The name is the prefix, then the last six digits of the clock in milliseconds, then the
		// counter. For example, prefix "lk" at a time ending 123456 with `seq` 3 gives
		// "lk1234563". Email and password are built from it.
		u.name = prefix + (System.currentTimeMillis() % 1000000) + (seq++);
		u.email = u.name + "@test.example";
		u.password = "pw" + u.name;
		assertEquals("success", new JSonParser(host).insertUser(host, u));
		return u;
	}

	private UserInfoDTO login(UserInfoDTO u) {
		// Records the user as logged in on the device only; no login request is made to the server
		// here.
		MainUserCtrl.getInstance(host).loginSuccess(host, u, false);
		return u;
	}

	/** A post (or comment) written through the app's parser as the user; returns its number. */
	private long post(UserInfoDTO u, String text, String imageLink) throws Exception {
		MessageDTO m = new MessageDTO();
		m.userIndex = u.userIndex;
		m.content = text;
		m.imageLink = imageLink;
		assertEquals("success", new JSonParser(host).insertMessage(m));
		// `insertMessage` returns only a status, so the new post's number is read back from the
		// server by its text.
		return find(u, text).getLong("num");
	}

	private static JSONObject find(UserInfoDTO u, String text) throws Exception {
		// Looks at the user's first 20 posts only and matches the content exactly. It returns null
		// when the text is not among them.
		JSONArray a = new JSONObject(get("getMessageList.php?parentNum=0&target=1&startPoint=0&displayCount=20&targetUserIndex=" + u.userIndex))
				.getJSONArray("AT_MessageList");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("content").equals(text)) return a.getJSONObject(i);
		return null;
	}

	private File image(String name, int w, int h) throws IOException {
		File f = new File(host.getCacheDir(), name);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) bm.setPixel(x, y, 0xff000000 | (x * 7919 + y * 104729));
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG for names ending ".png", JPEG at quality 90 otherwise.
			bm.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Uploads as the app's uploader does for a post image; returns the saved path. */
	private String upload(File f) {
		// An array, so the listener can hand back the saved path; it stays null on failure or
		// oversize.
		String[] saved = new String[1];
		FileUploader up = new FileUploader(host, FileUploader.UploadImgType.Default);
		up.setListener(new FileUploader.FileUploaderListener() {
			public void OnCompleted(int imageIndex, String savedPath, boolean isGif) { saved[0] = savedPath; }
			public void OnFailed() {}
			public void OnOverSize() {}
		});
		up.startFileUploadThread(host, Uri.fromFile(f), false);
		// The wait times out, and the assertion fails, if `OnCompleted` never runs.
		assertTrue(TestApp.waitFor(() -> saved[0] != null));
		return saved[0];
	}

	/** The launcher, then the board it opens with its first page listed. */
	private static BoardActivity board() {
		Robolectric.buildActivity(SplashBaseActivity.class).setup();
		// The main looper runs for the splash time, so the launcher starts the board;
		// `TestApp.next` then picks up that started board.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Values.SPLASH_TIME));
		BoardActivity b = TestApp.next();
		ListView lv = list(b);
		// The list counts header and footer rows, so it must hold more than those before any post
		// is listed.
		assertTrue(TestApp.waitFor(() -> lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount()));
		return b;
	}

	private static ListView list(BoardActivity b) {
		// The list under the ALL filter, unwrapped to the inner `ListView` that holds the rows.
		return b.fm_BoardMain.boardListManager.getListView(BoardListManager.PostFilter.ALL).getRefreshableView();
	}

	private static View row(BoardActivity b, String text) {
		ListView lv = list(b);
		// Searches only the rows currently on screen, so a post scrolled out of view yields null.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (TestApp.texts(lv.getChildAt(i)).contains(text)) return lv.getChildAt(i);
		return null;
	}

	private static ListView likers(BoardActivity b) {
		return b.findViewById(R.id.lvLikeUser);
	}

	private static String detail(BoardActivity b) {
		// Gives "" while the detail fragment or its view does not exist yet, so the callers'
		// `contains` checks are simply false.
		return b.fm_MessageDetail == null || b.fm_MessageDetail.getView() == null ? "" : TestApp.texts(b.fm_MessageDetail.getView());
	}

	private static void confirmDelete() {
		assertTrue(TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Delete this post?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.butConfirm).performClick();
	}

	private static String dialog(BoardActivity b) {
		DialogFragment d = (DialogFragment) b.getSupportFragmentManager().findFragmentByTag("Fm_Dlg_Default");
		// Gives null while the dialog fragment or its dialog is absent, so callers can poll with
		// `waitFor`.
		return d == null || d.getDialog() == null ? null : TestApp.texts(d.getDialog().getWindow().getDecorView());
	}

	private AddMessageActivity openEditor(BoardActivity b) {
		b.butAddPost.performClick();
		// Records the intent the board started for a result, to be used by `submit`.
		editor = shadowOf(b).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(AddMessageActivity.class, editor).setup().get();
	}

	/** Picks the file in the gallery the editor opens (the host has none: the pick is answered here). */
	private static AddMessageActivity pickImage(AddMessageActivity add, File f, int resultCode) {
		add.findViewById(R.id.butAddImage).performClick();
		// Item 1 of the add-image dialog is the choice that must open an `ACTION_PICK`, which the
		// next line checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick is answered with the file's URI and the given result code, as the gallery
		// would.
		shadowOf(add).receiveResult(pick, resultCode, new Intent().setData(Uri.fromFile(f)));
		return add;
	}

	/** Sends the post, hands the editor's result back to the board as the host would, and waits for the row. */
	private void submit(BoardActivity b, AddMessageActivity add, String text) {
		add.findViewById(R.id.butSubmit).performClick();
		// Waits until the editor finishes, then passes its result code and data to the board under
		// the recorded request intent.
		assertTrue(TestApp.waitFor(add::isFinishing));
		shadowOf(b).receiveResult(editor, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertTrue(TestApp.waitFor(() -> row(b, text) != null));
	}
}
