/*
 * Performs a blocking HTTP GET and returns the body as text, sending the stored session ID as a
 * request header and, on request, saving a new JSESSIONID from the response cookies. get returns a
 * string whether or not the request worked, so callers read isSuccessDownloadHtml right after get,
 * on the same thread, to tell a real response from a failure.
 */
package com.selvara.baekseok_board.network;

import android.content.Context;

import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.utils.CommonUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadHtml {

	/**
	 * The outcome of the last get() on the calling thread: each worker thread reads its own, so
	 * concurrent downloads do not overwrite each other's result.
	 */
	public static final ThreadLocal<Boolean> isSuccessDownloadHtml = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return false;
		}
	};

	public static String get(Context c, String addr) {
		return get(c, addr, false);
	}

	public static String get(Context c, String addr, boolean isGetSession) {
		
		// The flag starts true and is turned false only by a non-200 reply or a thrown error, so a
		// 200 reply with an empty body still counts as success.
		isSuccessDownloadHtml.set(true);
		StringBuilder jsonHtml = new StringBuilder();
	
		HttpURLConnection conn = null;
	
		try {
			URL url = new URL(addr);
	
			conn = (HttpURLConnection) url.openConnection();
			
			// The default passed here is the text "null", not a null reference.
			String sessionID = (String) CommonUtil
										.getSharedPreferences(c, "UserInfo", "sessionID", "null");
			
			conn.setRequestProperty("sessionID", sessionID);
			if (conn != null) {
				// Connection attempts give up after 5000 ms; both settings are applied before
				// getResponseCode, which is the call that actually sends the request.
				conn.setConnectTimeout(5000);
				conn.setUseCaches(false);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					
					// Cookies are examined only on a 200 reply.
					if(isGetSession) {
						getCookieFromHeaders( conn , c );
					}
					
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "UTF-8"));
					for (;;) {
						String line = br.readLine();
						if (line == null)
							break;
						// readLine drops each line terminator, so every line, the last included,
						// ends in "\n": a body "a\r\nb" comes back as "a\nb\n".
						jsonHtml.append(line + "\n");
					}
					br.close();
				} else {
					
					// The error body is read only for the console log and is decoded with the
					// platform default charset; none of it is added to the result, which therefore
					// comes back empty.
					InputStream is = conn.getErrorStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
					byte[] byteBuffer = new byte[1024];
					byte[] byteData = null;
					
					int nLength=0;
					while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
						baos.write(byteBuffer, 0, nLength);
					}
					byteData = baos.toByteArray();
					String response = new String(byteData);
					System.out.println("접속 실패 : "+response);
					isSuccessDownloadHtml.set(false);
				}
			}
		} catch (Throwable e) {
			// On any failure, including a malformed address or a read error part way through, get
			// returns whatever text was read so far, with the flag false.
			System.out.println("DownloadHtml 에러 :" + e);
			isSuccessDownloadHtml.set(false);
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					System.out.println("DownloadHtml Disconnect Error : "
										+ e.toString());
				}
			}
		}
		return jsonHtml.toString();
	}
	
//	 To SAVE HTTP COOKIES....
	private static void getCookieFromHeaders( HttpURLConnection wsConnection , Context c){
		
		try { 
			List<String > cookies = wsConnection.getHeaderFields().get("set-cookie"); 
			
			if( cookies != null) { 
				// Each matching cookie overwrites the stored ID in turn, so when several
				// JSESSIONID cookies arrive the last one is kept; each value is saved both in
				// preferences and through MainUserCtrl.
				for (String cookie : cookies){ 
					
					 String resultString = DownloadHtml.parseSessionId(cookie);
					 if(resultString != null) {
						 CommonUtil.setSharedPreferences(c , "UserInfo" , "sessionID" , resultString);
						 MainUserCtrl.UserInfoUpdate(c, "sessionID", resultString);
					 }
					}
				}
			}catch ( Exception e){
					System.out.println( "getCookieFromHeaders Error: "
							+ e.toString() );
		} 
	}
	
	private static String parseSessionId(String cookie) {
		// Captures the text after JSESSIONID= up to the first semicolon: "JSESSIONID=ab12; Path=/"
		// yields "ab12", and a cookie without that name gives null.
		Pattern p = Pattern.compile("JSESSIONID=([^;]*)"); Matcher m = p.matcher(cookie);
		if(m.find()) {
			return m.group(1);
		}else {
			return null;
		} 
	}

}
