/*
 * Talks to the board's web server over HTTP GET and turns its JSON replies into DTOs and result
 * strings or booleans. Each public call builds a query URL from DTO fields, the current user in
 * MainUserCtrl or stored preferences, then calls DownloadHtml and hands the body to a matching
 * private parse method. DownloadHtml sends the stored session ID as a request header and records
 * success in the static isSuccessDownloadHtml flag, which callers read right after the call.
 * Login, auto login, sign up and logout also read the reply's cookies, so a new PHPSESSID is saved
 * for later requests.
 */
package com.selvara.baekseok_board.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.db.LikeUserDTO;
import com.selvara.baekseok_board.db.LikeUserPageDTO;
import com.selvara.baekseok_board.db.MessageBaseDTO;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.db.MessageReactionDTO;
import com.selvara.baekseok_board.db.UserInfoDTO;
import com.selvara.baekseok_board.gcm.GCMRegisterHelper;
import com.selvara.baekseok_board.sharedMethod.LocaleUtil;
import com.selvara.baekseok_board.sharedMethod.ServerValues;
import com.selvara.baekseok_board.utils.CommonUtil;
import com.selvara.baekseok_board.utils.JSON_ParserHelper;
import com.selvara.baekseok_board.utils.L;
import com.selvara.baekseok_board.utils.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSonParser {
	/**
	 * Supplies the locale for countryCode parameters and the "UserInfo" preferences read for the
	 * session ID and the fallback user name.
	 */
	public Context context;

	/**
	 * Static, so it is shared by every instance; it is reset to true at the start of each
	 * DownloadHtml call and must be read before the next download overwrites it.
	 */
	public static boolean isSuccessDownloadHtml;

	public JSonParser(Context context) {
		this.context = context;
	}

	/**
	 * Appends parsed users to the caller's list and returns the server's "result" string, or
	 * "fail" if the download threw; pivotTime is URL-encoded and category is sent by enum name.
	 */
	public String getLikeUserList(LikeUserPageDTO likePageDTO,
			ArrayList<LikeUserDTO> likeUserList) {
		String addr = ServerValues.ROOT_WEB_URL
				+ "/getLikeUserList.php?index="
				+ likePageDTO.index
				+ "&category="
				+ likePageDTO.category.name()
				+ "&startPoint="
				+ likePageDTO.startPoint
				+ "&displayCount="
				+ likePageDTO.displayCount
				+ "&pivotTime="
				+ StringUtil.URLEncode(likePageDTO.pivotTime);
		String json = DownloadHtml(addr);
		String result = "fail";

		if (!isSuccessDownloadHtml || json == null) {
			return result;
		}

		result = parsingJson_getLikeUserList(json, likeUserList);
		return result;
	}

	/**
	 * The result string is read before the array, so a reply with "result" but no "likeUserList"
	 * returns the server's value and leaves the list unchanged. If one element lacks a field, the
	 * elements before it stay in the list and the rest are skipped.
	 */
	private String parsingJson_getLikeUserList(String json,
			ArrayList<LikeUserDTO> likeUserList) {
		String result = "fail";

		try {
			JSONObject obj = new JSONObject(json);
			result = obj.getString("result");

			JSONArray jArray = obj.getJSONArray("likeUserList");
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				int userIndex = json_data.getInt("userIndex");
				String imgUrl = json_data.getString("imgUrl");
				String name = json_data.getString("name");
				String regDate = json_data.getString("regDate");

				LikeUserDTO likeUserDTO = new LikeUserDTO();
				likeUserDTO.userIndex = userIndex;
				// Empty strings are not copied, so those fields keep whatever default LikeUserDTO
				// gives them.
				if (!StringUtil.isEmpty(imgUrl)) {
					likeUserDTO.imgUrl = imgUrl;
				}
				if (!StringUtil.isEmpty(name)) {
					likeUserDTO.name = name;
				}
				if (!StringUtil.isEmpty(regDate)) {
					likeUserDTO.regDate = regDate;
				}
				likeUserList.add(likeUserDTO);
			}
		} catch (Exception e) {
			System.out.println("parsingJson_getLikeUserList 에러 : " + e);
		}
		return result;
	}

	/**
	 * Returns null when the download throws, "fail" when the reply cannot be parsed, and otherwise
	 * the server's "result" string; the reacting user is always the logged-in user in
	 * MainUserCtrl.
	 */
	public String insertMessageReaction(MessageReactionDTO messageReactionDTO) {
		String addr = ServerValues.ROOT_WEB_URL;
		addr += "insertMessageReaction.php?messageIndex=";
		addr += messageReactionDTO.messageIndex;
		addr += "&parentIndex=" + messageReactionDTO.parentIndex;
		addr += "&userIndex=" + MainUserCtrl.m_UserInfo.userIndex;
		addr += "&messageReactionType=" + messageReactionDTO.messageReactionType;
		addr += "&targetUserIndex=" + messageReactionDTO.targetUserIndex;
		addr += "&reactionCategory=" + messageReactionDTO.reactionCategory;
		String json = DownloadHtml(addr);
		String result = null;

		if (!isSuccessDownloadHtml || json == null) {
			return result;
		}

		result = parsingJson_insertMessageReaction(json);
		return result;
	}

	private String parsingJson_insertMessageReaction(String json) {
		String result = "fail";

		try {
			JSONObject obj = new JSONObject(json);
			result = obj.getString("result");
		} catch (Exception e) {
			System.out.println("parsingJson_insertMessageReaction 에러 : " + e);
		}
		return result;
	}

	/**
	 * Takes a fully built URL from the caller and reports true only when the reply's "result" is
	 * exactly "success".
	 */
	public boolean deleteUserProfile(String addr) {
		boolean isSuccess = false;
		String json = DownloadHtml(addr);

		if (!isSuccessDownloadHtml || json == null) {
			return isSuccess;
		} else {
			String result = parsingJson_deleteUserProfile(json);
			if (result.equals("success")) {
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	/**
	 * Success is the server's "deleteMessage" boolean; the parent number is sent too.
	 */
	public boolean deleteMessage(MessageBaseDTO messageDTO) {
		boolean isSuccess = false;
		String addr = ServerValues.ROOT_WEB_URL + "deleteMessage.php?num="
				+ messageDTO.num
				+ "&countryCode="
				+ LocaleUtil.getLanguageCode(context)
				+ "&parentNum="
				+ messageDTO.parentNum;
		String json = DownloadHtml(addr);
		if (!isSuccessDownloadHtml || json == null) {
			return isSuccess;
		} else {
			isSuccess = parsingJson_deleteMessage(json);
		}
		return isSuccess;
	}

	private boolean parsingJson_deleteMessage(String json) {
		boolean isSuccess = false;
		try {
			JSONObject obj = new JSONObject(json);

			isSuccess = obj.getBoolean("deleteMessage");
			if (isSuccess == false) {
				return isSuccess;
			}
		} catch (Exception e) {
			System.out.println("parsingJson_deleteMessage 에러 : " + e);
		}
		return isSuccess;
	}

	/**
	 * Returns null if the download throws or if any required field is missing from the
	 * "AT_Message" object.
	 */
	public MessageDTO getMessage(long messageNum) {
		MessageDTO result = null;
		String addr = ServerValues.ROOT_WEB_URL + "getMessage.php?countryCode="
				+ LocaleUtil.getLanguageCode(context) + "&num=" + messageNum;

		String json = DownloadHtml(addr);
		if (!isSuccessDownloadHtml || json == null) {
			return result;
		}
		result = parsingJson_Message(json);
		return result;
	}

	private MessageDTO parsingJson_Message(String json) {
		MessageDTO messageDTO = null;
		try {
			JSONObject obj = new JSONObject(json);

			// Every field below is required; one missing key throws, the catch logs it, and the
			// method returns null, because messageDTO is only created after all reads succeed.
			JSONObject json_data = obj.getJSONObject("AT_Message");
			String name = json_data.getString("name");
			String registTime = json_data.getString("registTime");
			String content = json_data.getString("content");
			String imageLink = json_data.getString("imageLink");
			long num = json_data.getLong("num");
			int likeCount = json_data.getInt("likeCount");
			int replyCount = json_data.getInt("replyCount");
			long parentNum = json_data.getInt("parentNum");
			int userIndex = json_data.getInt("userIndex");
			String upImgUrl = json_data.getString("upImgUrl");

			messageDTO = new MessageDTO();
			messageDTO.name = name;
			messageDTO.registTime = registTime;
			messageDTO.content = content;
			// A JSON null read through getString comes back as the text "null", so that text is
			// treated as no image and imageLink keeps its default.
			if (imageLink != null && !imageLink.equals("null")) {
				messageDTO.imageLink = imageLink;
			}
			messageDTO.num = num;
			messageDTO.parentNum = parentNum;
			messageDTO.likeCount = likeCount;
			messageDTO.replyCount = replyCount;
			messageDTO.userIndex = userIndex;
			messageDTO.upImgUrl = upImgUrl;
		} catch (Exception e) {
			System.out.println("parsingJson_Message 에러 : " + e);
		}
		return messageDTO;
	}

	/**
	 * The name comes from the in-memory user first and falls back to the "name" preference; both
	 * are URL-encoded, and an exception while reading preferences is swallowed, leaving name as it
	 * was.
	 */
	public String insertMessage(MessageDTO messageDTO) {
		String name = null;
		if (MainUserCtrl.m_UserInfo != null) {
			name = StringUtil.URLEncode(MainUserCtrl.m_UserInfo.name);
		}
		if (name == null || "".equals(name)) {
			try {
				SharedPreferences userInfo = context
						.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
				name = StringUtil.URLEncode(userInfo.getString("name", null));
			} catch (Exception e) {

			}
		}
		// A userIndex of 0 means "not set", so the logged-in user's index is filled in when one is
		// available.
		if (messageDTO.userIndex == 0 && MainUserCtrl.m_UserInfo != null) {
			messageDTO.userIndex = MainUserCtrl.m_UserInfo.userIndex;
		}

		StringBuilder url = new StringBuilder();
		url.append(ServerValues.ROOT_WEB_URL);
		url.append("/insertMessage.php?content=");
		url.append(StringUtil.URLEncode(messageDTO.content));
		url.append("&countryCode=");
		url.append(LocaleUtil.getLanguageCode(context));
		url.append("&name=");
		url.append(name);
		url.append("&parentNum=");
		url.append(messageDTO.parentNum);
		url.append("&userIndex=");
		url.append(messageDTO.userIndex);
		// The literal "null" is treated like a real null, so no imageLink parameter is sent in
		// either case.
		if (messageDTO.imageLink != null
				&& !messageDTO.imageLink.equals("null")) {
			url.append("&imageLink=");
			url.append(StringUtil.URLEncode(messageDTO.imageLink));
		}

		url.append("&imageIndex=");
		url.append(messageDTO.imageIndex);

		String json = DownloadHtml(url.toString());
		String result = "fail";

		if (!isSuccessDownloadHtml || json == null) {
			return result;
		}

		result = parsingJson_insertMessage(json);
		return result;
	}

	private String parsingJson_deleteUserProfile(String json) {
		String result = "fail";

		try {
			JSONObject obj = new JSONObject(json);
			result = obj.getString("result");
			L.p(result);
		} catch (Exception e) {
			L.p("parsingJson_deleteUserProfile error : " + e);
		}
		return result;
	}

	private String parsingJson_insertMessage(String json) {
		String result = "fail";

		try {
			JSONObject obj = new JSONObject(json);
			result = obj.getString("result");
			L.p(result);
		} catch (Exception e) {
			L.p("parsingJson_insertMessage error : " + e);
		}
		return result;
	}

	/**
	 * Asks whether a file with this size and hash was already uploaded. It returns its URL, or
	 * null when the server answers "none", when the download throws or when the reply cannot be
	 * parsed.
	 */
	public String getDuplicateUploadImageUrl(long length, String hashcode) {
		String result = null;
		String addr = ServerValues.ROOT_WEB_URL
				+ "/idol/getDuplicateUploadImgaeUrl.do?fileSize="
				+ length
				+ "&hashcode=" + hashcode;
		String json = DownloadHtml(addr);
		if (!isSuccessDownloadHtml || json == null) {
			return result;
		}

		result = parsingJson_getDuplicateUploadImgaeUrl(json);
		return result;
	}

	private String parsingJson_getDuplicateUploadImgaeUrl(String json) {
		String result = null;
		try {
			JSONObject obj = new JSONObject(json);
			result = obj.getString("result");
			if (result.equals("none")) {
				result = null;
			}
		} catch (Exception e) {
			System.out.println("parsingJson_isDuplicateUploadedFile 에러 : " + e);
		}
		return result;
	}

	/**
	 * Plain download without reading cookies from the reply.
	 */
	public String DownloadHtml(String addr) {
		return DownloadHtml(addr, false);
	}

	/**
	 * Returns the body as text. Each line read gets a trailing "\n", so a one-line reply
	 * {"result":"success"} comes back with a newline added. On a non-200 status the error body is
	 * only logged and an empty string is returned with the flag still true, so the caller's JSON
	 * parse fails and it reports its own failure value.
	 */
	public String DownloadHtml(String addr, boolean isGetSession) {
		isSuccessDownloadHtml = true;
		StringBuilder jsonHtml = new StringBuilder();
		URL url = null;
		HttpURLConnection conn = null;
		try {
			url = new URL(addr);
			conn = (HttpURLConnection) url.openConnection();
			// The stored session ID is sent on every request; when none has been saved yet, the
			// header carries the default text "null".
			String sessionID = (String) CommonUtil.getSharedPreferences(context,
					"UserInfo", "sessionID", "null");
			conn.setRequestProperty("sessionID", sessionID);

			if (conn != null) {
				// Only the connect wait is limited, to 5000 ms; getResponseCode below is what
				// actually sends the request.
				conn.setConnectTimeout(5000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 연결 응답
																			// 확인.
					if (isGetSession) {
						getCookieFromHeaders(conn, context);
					}

					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "UTF-8")); // 인코딩
					// 명시적 처리 필수
					String line = null;

					while (true) { // 웹 페이지 한줄씩 읽기.

						line = br.readLine();
						if (line == null) {
							break;
						}
						jsonHtml.append(line + "\n");
					}
					br.close();
				} else {
					InputStream in = conn.getErrorStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] by = new byte[1024];

					int index = 0;
					while ((index = in.read(by, 0, by.length)) != -1) {
						baos.write(by, 0, index);
					}

					byte[] data = baos.toByteArray();
					String temp = new String(data);

					System.out.println("접속 실패 : " + temp);
				}
			}
		} catch (Throwable e) {
			// Any Throwable, including a bad URL or I/O error, clears the flag; whatever text was
			// read before the failure is still returned.
			System.out.println("DownloadHtml 에러 :" + e);
			isSuccessDownloadHtml = false;
		} finally {
			try {
				// Runs on every path so the connection is released even after an exception.
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				System.out.println("DownloadHtml Disconnect Error : "
						+ e.toString());
			}
		}
		return jsonHtml.toString(); // 결과 리턴
	}

	/**
	 * 로그인 요청후 돌아오는 세션 아이디를 헤더와 쿠키에서 저장한다.
	 *
	 * @param wsConnection
	 */
	private static void getCookieFromHeaders(HttpURLConnection wsConnection,
			Context context) {
		try {

			// Raw Map and List types are used, so each header value is cast to String as it is
			// read.
			Map headerFields = wsConnection.getHeaderFields();
			List list = (List) headerFields.get("set-cookie");
			if (list == null)
				return;

			for (ListIterator it = list.listIterator(); it.hasNext();) {
				String cookieString = (String) it.next();
				String sessionID = JSonParser.parseSessionId(cookieString);
				// Each Set-Cookie header holding a PHPSESSID is saved to preferences and to the
				// in-memory user; if several match, the last one wins.
				if (sessionID != null) {
					CommonUtil.setSharedPreferences(context, "UserInfo",
							"sessionID", sessionID);
					MainUserCtrl.UserInfoUpdate(context, "sessionID",
							sessionID);
				}
			}
		} catch (Exception e) {
			System.out.println("getCookieFromHeaders Error: " + e.toString());
		}
	}

	/**
	 * Get the first session ID string from a cookie string.
	 *
	 * @param cookieString
	 *            the cookie string
	 * @return the session ID
	 */
	private static String parseSessionId(String cookieString) {
		// Returns null for a null input or when no PHPSESSID is present. For "PHPSESSID=ab12;
		// path=/" the group stops at the first semicolon and gives "ab12"; with no semicolon it
		// runs to the end of the string.
		String sessionID = null;

		if (cookieString != null) {
			String regEx = "PHPSESSID=([^;]*)";
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(cookieString);
			if (matcher.find())
				sessionID = matcher.group(1);
		}

		return sessionID;
	}

	/**
	 * Returns "fail" if the download throws; otherwise the parsed result, filling userInfo on
	 * success. The context parameter is not used here; the instance field is.
	 */
	public String findPasswd(Context context, String email,
			UserInfoDTO userInfo) {
		String result = null;
		String findPasswdAddr = ServerValues.ROOT_WEB_URL + "findPasswd.php?email="
				+ StringUtil.URLEncode(email);
		String json = DownloadHtml(findPasswdAddr);
		result = "fail";
		if (!isSuccessDownloadHtml || json == null) {
			return result;
		}

		result = parsingJson_findPasswd(json, userInfo);
		return result;
	}

	/**
	 * Any result other than "success" is passed through unchanged. On "success" the value becomes
	 * getAllUserData's "success" or "fail". A parse error before "result" is read leaves the empty
	 * string.
	 */
	public String parsingJson_findPasswd(String json, UserInfoDTO userInfoDTO) {
		String result = "";
		try {
			JSONObject obj = new JSONObject(json);

			result = obj.getString("result");
			if (result.equals("success")) {
				JSONObject innerJson = obj.getJSONObject("userInfo");
				result = getAllUserData(innerJson, userInfoDTO);
			}
		} catch (Exception e) {
			System.out.println("parsingJson_findPasswd error : " + e);
		}
		return result;
	}

	/**
	 * Uses the session-reading download, so a Set-Cookie on the logout reply also updates the
	 * stored session ID.
	 */
	public boolean logout(Context context, UserInfoDTO userInfoDTO) {
		boolean result = false;
		String addr = ServerValues.ROOT_WEB_URL + "logout.php?userIndex="
				+ userInfoDTO.userIndex;
		String json = DownloadHtml(addr, true);
		if (!isSuccessDownloadHtml || json == null) {
			return result;
		}

		result = parsingJson_logout(context, json);
		return result;
	}

	/**
	 * The server's "result" is a boolean here, unlike the string results of login; a reply that
	 * cannot be parsed counts as false.
	 */
	private boolean parsingJson_logout(Context context, String json) {
		boolean result = false;
		try {
			JSONObject obj = new JSONObject(json);
			result = obj.getBoolean("result");
		} catch (Exception e) {
			System.out.println("parsingJson_logout 에러 : " + e);
		}
		return result;
	}

	/**
	 * Email and password are URL-encoded; the registration ID and the device unique ID are
	 * appended as they are, the unique ID only when one exists.
	 */
	public String login(Context context, UserInfoDTO userInfo) {
		String addr = StringUtil.sumString(ServerValues.ROOT_WEB_URL,
				"login.php?email=",
				StringUtil.URLEncode(userInfo.email),
				"&password=",
				StringUtil.URLEncode(userInfo.password),
				"&gcmID=",
				GCMRegisterHelper.getInstance().getRegistrationId(context));
		String uniqueID = CommonUtil.getUniqueID(context);
		if (uniqueID != null) {
			addr += "&uuid=" + uniqueID;
		}
		String json = DownloadHtml(addr, true);
		String result = "fail";

		if (!isSuccessDownloadHtml || json == null) {
			return result;
		}

		result = parsingJson_login(context, json, userInfo);
		return result;
	}

	/**
	 * Returns null if the download throws, in contrast to login, which returns "fail".
	 */
	public String autoLogin(Context context, UserInfoDTO userInfo) {
		String addr = StringUtil.sumString(ServerValues.ROOT_WEB_URL,
				"autoLogin.php?email=",
				StringUtil.URLEncode(userInfo.email),
				"&password=",
				StringUtil.URLEncode(userInfo.password),
				"&gcmID=",
				GCMRegisterHelper.getInstance().getRegistrationId(context));
		String uniqueID = CommonUtil.getUniqueID(context);
		if (uniqueID != null) {
			addr += "&uuid=" + uniqueID + "&gcmID="
					+ GCMRegisterHelper.getInstance().getRegistrationId(context);
		}
		String json = DownloadHtml(addr, true);
		String result = null;
		if (!isSuccessDownloadHtml || json == null) {
			return result;
		}

		result = parsingJson_autoLogin(json, userInfo);
		return result;
	}

	/**
	 * Returns "success" or "fail" from getAllUserData on a true result, "invalid" on false, and
	 * "fail" if the reply cannot be parsed. On "invalid" the shared MainUserCtrl.m_UserInfo is
	 * replaced with an empty UserInfoDTO.
	 */
	public String parsingJson_autoLogin(String json, UserInfoDTO userInfo) {
		String result = "fail";
		try {
			JSONObject obj = new JSONObject(json);
			boolean isSuccess = obj.getBoolean("result");
			if (isSuccess) {
				JSONObject innerJson = obj.getJSONObject("userInfo");
				result = getAllUserData(innerJson, userInfo);
			} else {
				result = "invalid";
				try {
					MainUserCtrl.m_UserInfo = new UserInfoDTO();
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
			System.out.println("parsingJson_autoLogin error : " + e);
		}
		return result;
	}

	/**
	 * Same flow as parsingJson_findPasswd, but a parse error yields "fail" instead of an empty
	 * string.
	 */
	private String parsingJson_login(Context context, String json,
			UserInfoDTO userInfoDTO) {
		String result = "fail";
		try {
			JSONObject obj = new JSONObject(json);

			result = obj.getString("result");
			if (result.equals("success")) {
				JSONObject innerJson = obj.getJSONObject("userInfo");
				result = getAllUserData(innerJson, userInfoDTO);
			}
		} catch (Exception e) {
			System.out.println("parsingJson_login error : " + e);
		}
		return result;
	}

	/**
	 * Email, password and name are sent only for the App login type; every type adds the
	 * registration ID, language code and type name. For non-App types the query therefore starts
	 * with "?&gcmID=".
	 */
	public String insertUser(Context context, UserInfoDTO userInfo) {
		String addr = ServerValues.ROOT_WEB_URL + "insertUser.php?";
		if (userInfo.loginType == UserInfoDTO.LoginType.App) {
			addr = StringUtil.sumString(addr,
					"email=",
					StringUtil.URLEncode(userInfo.email),
					"&password=",
					StringUtil.URLEncode(userInfo.password),
					"&name=",
					StringUtil.URLEncode(userInfo.name));
		}

		addr = StringUtil.sumString(addr, "&gcmID=",
				GCMRegisterHelper.getInstance().getRegistrationId(context),
				"&countryCode=", LocaleUtil.getLanguageCode(context),
				"&loginType=", userInfo.loginType.name());

		String uniqueID = CommonUtil.getUniqueID(context);
		if (uniqueID != null) {
			addr += "&uuid=" + uniqueID;
		}
		String json = DownloadHtml(addr, true);
		String result = "fail";

		if (!isSuccessDownloadHtml || json == null) {
			return result;
		}

		result = parsingJson_insertUser(context, json, userInfo);
		return result;
	}

	/**
	 * Keeps the server's result string unless the user data inside a "success" reply cannot be
	 * read, in which case "fail" is returned instead.
	 */
	private String parsingJson_insertUser(Context context, String json,
			UserInfoDTO userInfo) {
		String result = "fail";
		try {
			JSONObject obj = new JSONObject(json);
			result = obj.getString("result");
			if (result.equals("success")) {
				JSONObject innerJson = obj.getJSONObject("userInfo");

				String str = getAllUserData(innerJson, userInfo);
				if (str.equals("fail")) {
					result = "fail";
				}
			}
		} catch (Exception e) {
			result = "fail";
			System.out.println("parsingJson_insertUser 에러 : " + e);
		}
		return result;
	}

	/**
	 * Only userIndex is required: a missing or non-integer value throws JSONException and returns
	 * "fail". The other fields go through JSON_ParserHelper.optString and are written into the
	 * caller's DTO, so it is updated in place. Fields set before the failing read stay set.
	 */
	private String getAllUserData(JSONObject innerJson, UserInfoDTO userInfo) {
		String result = "fail";
		try {
			int userIndex = innerJson.getInt("userIndex");
			userInfo.userIndex = userIndex;
			userInfo.name = JSON_ParserHelper.optString(innerJson, "name");
			userInfo.email = JSON_ParserHelper.optString(innerJson, "email");
			userInfo.password = JSON_ParserHelper.optString(innerJson,
					"password");
			userInfo.imgUrl = JSON_ParserHelper.optString(innerJson, "imgUrl");
			userInfo.sessionID = JSON_ParserHelper.optString(innerJson,
					"sessionID");
			userInfo.regDate = JSON_ParserHelper
					.optString(innerJson, "regDate");
			result = "success";
		} catch (JSONException e) {
			System.out.println("getAllUserData 에러 : " + e);
		}
		return result;
	}
}
