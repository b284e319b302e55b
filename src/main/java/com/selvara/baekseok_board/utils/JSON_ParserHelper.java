/*
 * Null-tolerant lookups on org.json objects that turn absent values into null.
 */
package com.selvara.baekseok_board.utils;

import org.json.JSONObject;

public class JSON_ParserHelper {

	public static String optJSONObjInString(JSONObject jsonObj, String objName,
			String optString) {

		String item = null;

		if (jsonObj != null) {
			JSONObject childObj = jsonObj.optJSONObject(objName);
			if (childObj != null)
				item = childObj.optString(optString);

		}
		return item;
	}
	
	public static String optString(JSONObject jsonObj, String objName)
	{
		String result = jsonObj.optString(objName);
		// optString gives "" for a missing key and the text "null" for a JSON null. Both, and any
		// empty string, become null.
		if(result ==null|| result.length()<=0 || result.equals("null"))
			result = null;
		
		return result;
	}

}
