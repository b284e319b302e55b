/*
 * Exercises the app's network classes without screens. JSonParser calls for sign-up, login, posts,
 * comments, reactions and deletes run against the server TestApp starts, and list loading goes
 * through DataCtrl_MessageList and DownloadHtml. Failure paths of ArrayDataController,
 * SendRequestController and FileUploader run against a second local HttpServer that replies
 * slowly, with text that is not JSON, or not at all. signUpAndLogin stores the new session in
 * MainUserCtrl, and calls that take no user, such as insertMessage, then act as the user stored
 * last.
 */
package com.selvara.baekseok_board.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selvara.baekseok_board.activity.board.DataCtrl_MessageList;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.db.MessageReactionDTO;
import com.selvara.baekseok_board.db.PageDTO;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.fileuploader.FileUploader;
import com.selvara.baekseok_board.sharedMethod.ServerValues;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;

import com.selvara.baekseok_board.TestApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The client's own network classes against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestApp.server();
	}

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final JSonParser parser = new JSonParser(ctx);

	/**
	 * Signs a new user up and logs in, checking along the way that a second sign-up with the same
	 * email and a login with a wrong password are both refused.
	 */
	private UserInfoDTO signUpAndLogin(String name) {
		UserInfoDTO u = new UserInfoDTO();
		// nanoTime keeps each address new, since a repeated sign-up of the same email is refused.
		u.email = name + System.nanoTime() + "@example.com";
		u.password = "pw" + name;
		u.name = name;
		assertEquals("success", parser.insertUser(ctx, u));
		assertNotEquals("success", parser.insertUser(ctx, u));
		UserInfoDTO in = new UserInfoDTO();
		in.email = u.email;
		in.password = "wrong";
		assertNotEquals("success", parser.login(ctx, in));
		in.password = u.password;
		assertEquals("success", parser.login(ctx, in));
		// insertUser fills u.userIndex, and the login must return that same index and the name
		// given at sign-up.
		assertEquals(u.userIndex, in.userIndex);
		assertEquals(name, in.name);
		// as the app's loginSuccess does: userInfo.sessionID becomes the stored session
		MainUserCtrl.m_UserInfo = in;
		MainUserCtrl.UserInfoUpdate(ctx, "sessionID", in.sessionID);
		return in;
	}

	/**
	 * Loads one page of a message list the way the board does: list(0) holds the new post first,
	 * and list with a post's number holds that post's comments.
	 */
	private ArrayList<Object> list(long parentNum) {
		DataCtrl_MessageList ctrl = new DataCtrl_MessageList(ctx, new Handler(Looper.getMainLooper()));
		PageDTO page = new PageDTO();
		page.parentNum = parentNum;
		String json = DownloadHtml.get(ctx, ctrl.initUrl(page));
		// The download's success flag is checked before its text is parsed into items.
		assertTrue(DownloadHtml.isSuccessDownloadHtml.get());
		ArrayList<Object> items = new ArrayList<>();
		ctrl.parseJson(items, json);
		return items;
	}

	@Test
	public void postCommentLikeAndDelete() {
		UserInfoDTO author = signUpAndLogin("Author");
		MessageDTO post = new MessageDTO();
		post.content = "Post " + System.nanoTime();
		assertEquals("success", parser.insertMessage(post));
		// The post just made is expected at index 0 of the first page.
		MessageDTO listed = (MessageDTO) list(0).get(0);
		assertEquals(post.content, listed.content);
		assertEquals(author.userIndex, listed.userIndex);

		// From here the second user acts, so the comment and the like come from Reader.
		signUpAndLogin("Reader");
		MessageDTO comment = new MessageDTO();
		comment.parentNum = listed.num;
		comment.content = "a comment";
		assertEquals("success", parser.insertMessage(comment));
		assertEquals(1, parser.getMessage(listed.num).replyCount);

		MessageReactionDTO like = new MessageReactionDTO();
		like.messageReactionType = MessageReactionDTO.MessageReactionType.G_Like;
		like.reactionCategory = MessageReactionDTO.ReactionCategory.Board;
		like.messageIndex = listed.num;
		like.targetUserIndex = listed.userIndex;
		// Sending the same like twice toggles it: the first reply is insertSuccess and the count
		// becomes one, the second reply contains RectDelete and the count returns to zero.
		assertEquals("insertSuccess", parser.insertMessageReaction(like));
		assertEquals(1, parser.getMessage(listed.num).likeCount);
		assertTrue(parser.insertMessageReaction(like).contains("RectDelete"));
		assertEquals(0, parser.getMessage(listed.num).likeCount);

		MessageDTO listedComment = (MessageDTO) list(listed.num).get(0);
		assertEquals("a comment", listedComment.content);
		// Deleting the comment brings the post's reply count back to zero and empties its comment
		// list.
		assertTrue(parser.deleteMessage(listedComment));
		assertEquals(0, parser.getMessage(listed.num).replyCount);
		assertEquals(0, list(listed.num).size());
	}

	/** A server of replies the stand-in never gives: slow (after 500 ms), no JSON, none at all. */
	private static String odd(String path) throws Exception {
		// The server is created on first use and reused later; port 0 lets the system choose a
		// free loopback port, which the returned URL carries.
		if (odd == null) {
			odd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			odd.createContext("/", ex -> {
				// /nojson answers the text not json and every other path answers {}; /slow first
				// waits 500 ms, and /noreply sends neither status nor body before the exchange is
				// closed.
				byte[] b = ex.getRequestURI().getPath().equals("/nojson") ? "not json".getBytes() : "{}".getBytes();
				if (ex.getRequestURI().getPath().equals("/slow")) try { Thread.sleep(500); } catch (InterruptedException e) { }
				if (!ex.getRequestURI().getPath().equals("/noreply")) {
					ex.sendResponseHeaders(200, b.length);
					ex.getResponseBody().write(b);
				}
				ex.close();
			});
			// A cached thread pool lets the slow reply's sleep hold only its own thread while
			// other requests are served.
			odd.setExecutor(Executors.newCachedThreadPool());
			odd.start();
		}
		return "http://" + odd.getAddress().getAddress().getHostAddress() + ":" + odd.getAddress().getPort() + path;
	}

	/**
	 * Null until odd() first runs; being static, one server serves every test of the class.
	 */
	private static HttpServer odd;

	/** A list load is busy from its start, and succeeds though a failing download ends on another thread meanwhile. */
	@Test
	public void concurrentLoadsKeepTheirOwnOutcome() throws Exception {
		// parseJson only adds the raw reply, so the outcome depends on the download alone.
		ArrayDataController<Object> ctrl = new ArrayDataController<Object>(ctx, new Handler(Looper.getMainLooper())) {
			public void parseJson(ArrayList<Object> arr, String result) { arr.add(result); }
		};
		ctrl.mUrl = odd("/slow");
		String[] outcome = new String[1];
		ctrl.getJson(new ArrayDataController.ArrayDataControllerListener<Object>() {
			public void OnThreadStart(ArrayList<Object> tempArr, Object additionalObject) {}
			public void OnDownloadSuccess(ArrayList<Object> tempArr, Object additionalObject, Object parseObj) { outcome[0] = "success"; }
			public void OnDownloadFail(Object additionalObject) { outcome[0] = "fail"; }
			public void OnEndOfList(Object additionalObject) {}
			public void OnThreadEnd(Object additionalObject) {}
		});
		// isCanWork is already false when getJson returns, so the controller counts as busy from
		// the start of the load.
		assertFalse(ctrl.isCanWork());
		// The 100 ms pause lets the slow request get under way; the missing image then fails on
		// this thread while the slow reply still waits out its 500 ms.
		Thread.sleep(100);
		DownloadHtml.get(ctx, ServerValues.ROOT_IMAGE_URL + "missing.png");
		assertTrue(TestApp.waitFor(() -> outcome[0] != null));
		// The slow load still reports success, so the other download's failure did not change its
		// outcome.
		assertEquals("success", outcome[0]);
	}

	/** A request whose reply is no JSON tells its listener it failed. */
	@Test
	public void requestWithoutJsonReplyFails() throws Exception {
		boolean[] failed = { false };
		SendRequestController ctrl = new SendRequestController(ctx, new Handler(Looper.getMainLooper()), false);
		ctrl.mUrl = odd("/nojson");
		ctrl.sendRequest(new SendRequestController.SendRequestControllerListener() {
			public void OnThreadStart() {}
			public void OnThreadEnd() {}
			public void OnDownloadComplete(String result) {}
			public void OnFail() { failed[0] = true; }
		});
		assertTrue(TestApp.waitFor(() -> failed[0]));
	}

	/** An upload that gets no reply tells its listener it failed. */
	@Test
	public void uploadWithoutReplyFails() throws Exception {
		signUpAndLogin("Unheard");
		// A 20 by 20 PNG is written so the uploader has a real image file to send.
		File img = File.createTempFile("upload", ".png");
		try (FileOutputStream out = new FileOutputStream(img)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		boolean[] failed = { false };
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FileUploader up = new FileUploader(host, FileUploader.UploadImgType.Default);
		up.setListener(new FileUploader.FileUploaderListener() {
			public void OnCompleted(int imageIndex, String selfPath, boolean isGif) {}
			public void OnFailed() { failed[0] = true; }
			public void OnOverSize() {}
		});
		// uploadUrl is private, so reflection points it at /noreply; the upload then gets no reply
		// and must call OnFailed.
		Field url = FileUploader.class.getDeclaredField("uploadUrl");
		url.setAccessible(true);
		url.set(up, odd("/noreply"));
		up.startFileUploadThread(host, Uri.fromFile(img), false);
		assertTrue(TestApp.waitFor(() -> failed[0]));
	}

	@Test
	public void uploadIsServedBack() throws Exception {
		UserInfoDTO u = signUpAndLogin("Uploader");
		File img = File.createTempFile("upload", ".jpg");
		// 300 bytes: the text followed by zero bytes, since copyOf pads with zeros; the content is
		// not a JPEG.
		byte[] bytes = Arrays.copyOf("not really a jpeg".getBytes(), 300);
		Files.write(img.toPath(), bytes);
		String reply = new FileUploader(ctx, FileUploader.UploadImgType.Default).sendFile(ctx,
				FileUploader.url_DefaultImg + "?fileSize=" + bytes.length + "&hashcode=0&sessionID=" + u.sessionID, img.getPath());
		JSONObject obj = new JSONObject(reply);
		assertEquals("success", obj.getString("result"));
		// The saved path is relative to ROOT_IMAGE_URL, and fetching it must return exactly the
		// bytes sent.
		try (InputStream in = new URL(ServerValues.ROOT_IMAGE_URL + obj.getString("savedPath")).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}
