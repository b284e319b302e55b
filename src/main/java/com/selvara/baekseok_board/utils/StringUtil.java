/*
 * Static string helpers for checking user ids and email addresses and for trimming, joining,
 * encoding and masking text, with no shared state beyond the charset used for URL encoding. The id
 * checks take their rules from the Context: a locale-chosen resource pattern, or the filter text
 * from CommonUtil. ViewUtil.cutToSetText builds on cutLine.
 */
package com.selvara.baekseok_board.utils;

import android.content.Context;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.sharedMethod.LocaleUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static String encoding = "UTF-8";


	/**
	 * Keeps what follows the last '/', so "a/b/c.png" gives "c.png"; with no slash lastIndexOf is
	 * -1 and the whole string comes back.
	 */
	public static String getFilename(String url){   
		return url.substring(url.lastIndexOf('/')+1, url.length()); 
	}

	public static boolean isValidEmail(String email){
		boolean bool=true;  
		if(email==null){bool=false;}
		else{
			Pattern p = Pattern.compile("^(?:\\w+\\.)*\\w+@(?:\\w+\\.)+\\w+$");    
			Matcher m = p.matcher(email);  
			bool=m.matches();
		}
		return bool;
	}

	/**
	 * True only when no forbidden character is found and no code point lies strictly between 65024
	 * and 131072; a null userId or context gives false.
	 */
	public static boolean isValidId(String userId, Context context){
		boolean bool=false;

		if( userId != null && context != null ){
			if( LocaleUtil.getLanguageCode(context).equals("ko") ){

				Pattern p = Pattern.compile(context.getString(R.string.isVaildID));
				Matcher m = p.matcher(userId);
				if(!m.find()){
					bool = true;
				}

			}else{
				Pattern p = Pattern.compile("[`~!@#$%^&*()\\-=_+\\[\\]{}\\|;:'\"/?,<>]");
				Matcher m = p.matcher(userId);

				if(!m.find()){
					bool = true;
				}
			}
			
			for(int i = 0; i < userId.length(); i++){
				int unicode = userId.codePointAt(i);
				if( unicode > 65024 && unicode < 131072 ) {
					return false;
				}
			}
		}
		return bool;
	}

	/**
	 * 못쓰게할 단어가 있는지 판별
	 * @return 없으면 false / 있으면 true
	 */
	public static boolean isFilterID(String userID, Context context){
		boolean bool=false;  

		if( userID != null && context != null ){

			// Case-insensitive find, so a filter word anywhere in the id, in any case, counts.
			Pattern p = Pattern.compile(CommonUtil.getFilterTextForID(context), Pattern.CASE_INSENSITIVE);	
			Matcher m = p.matcher(userID);				
			bool = m.find();

		}
		return bool;
	}


	public static String removeWhiteSpace(String str){
		String result = null;
		if( str == null ){
			result = null;
		}else{
			String pattern = "[\\p{Space}\\p{Punct}]"; 						// 공백과 특수문자
			// Drops whitespace and ASCII punctuation, then lowercases: "Ab C!" becomes "abc".
			result = str.replaceAll(pattern ,"").toLowerCase();
		}

		return result;
	}

	/**
	 * Returns the first lineCount lines without their last break, or null when the text has fewer
	 * than lineCount breaks; with 2, "a\nb\nc" gives "a\nb" and "a\nb" gives null.
	 */
	public static String cutLine(String str, int lineCount) {
		String result = null;
		if( str == null ){
			result = null;
		}else{
			StringBuilder re = new StringBuilder();
			re.append("(");
			for(int i=0;i<lineCount-1;i++){
				re.append(".*?[\\r]?\\n");
			}
			re.append(".*?)[\\r]?\\n");
			Pattern p = Pattern.compile(re.toString());

			Matcher m = p.matcher(str);
			if (m.find()) {
				result = m.group();
				try{
					if(result.endsWith("\n"))
						result = result.substring(0, result.lastIndexOf('\n'));
				}catch(Exception e){}
			}
		}

		return result;
	}

	/**
	 * str == null or "" or "null" to True
	 */
	public static boolean isEmpty( String string ){
		return string == null || string.length() == 0 || "null".equals(string);
	}
	
	public static String sumString(String... strings){
		String result = null;
		if( strings == null ){
			result = null;
		}else{
			StringBuilder sb = new StringBuilder();
			for(String string : strings){
				// A null element is appended as "null": sumString("a", null) is "anull".
				sb.append(string);
			}
			result = sb.toString();
		}
		return result;
	}
	
	public static String URLEncode( String str ){
		String result = null;
		if( str != null ){
			try {
				result = URLEncoder.encode( str , encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static String maskWord(String id){
		String result = null;
		if( id == null ){
			result = null;
		}else{
			StringBuffer buff=new StringBuffer();
			char ch[]=id.toCharArray();
			for(int i = 0; i < ch.length;i++){
				// The first length/2 characters, rounded down, are kept and the rest become '*':
				// "abcde" gives "ab***".
				if(i < ch.length / 2 ){
					buff.append(ch[i]);
				}else {
					buff.append("*");
				}
			}
			result = buff.toString();
		}
		return result;
	}
}
