/*
 * Builds the getMessageList.php request URL from a PageDTO, then starts the download through the
 * inherited getJson. When the download returns, parseJson turns the AT_MessageList JSON array into
 * MessageDTO objects. For a BoardListBundle, the bundle's arrTempMsgList and the bundle itself are
 * passed, so the listener callbacks get that bundle back as additionalData.
 */
package com.selvara.baekseok_board.activity.board;

import android.content.Context;
import android.os.Handler;

import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.db.PageDTO;
import com.selvara.baekseok_board.network.ArrayDataController;
import com.selvara.baekseok_board.sharedMethod.LocaleUtil;
import com.selvara.baekseok_board.sharedMethod.ServerValues;
import com.selvara.baekseok_board.utils.CommonUtil;
import com.selvara.baekseok_board.utils.ShareValues;
import com.selvara.baekseok_board.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description : 댓글 리스트, 메시지리스트 등 메시지 덩어리 불러올 때 사용하는 데이터 컨트롤러
 */
public class DataCtrl_MessageList extends ArrayDataController<Object> {
	Context context;


	public DataCtrl_MessageList(Context context, Handler handler) {
		super(context, handler, false);
		this.context = context;
	}

	public void getData(PageDTO pageDTO, ArrayDataControllerListener<Object> listener) {
		getData(pageDTO, null, listener);
	}
	
	/**
	 * mUrl must be set before getJson so the request uses this page's parameters. When
	 * additionalData is not a bundle, no list is passed to getJson.
	 */
	public void getData(PageDTO pageDTO, Object additionalData, ArrayDataControllerListener<Object> listener) {
		mUrl = initUrl(pageDTO);

		if (additionalData != null) {
			if (additionalData instanceof BoardListManager.BoardListBundle) {
				BoardListManager.BoardListBundle bundle = (BoardListManager.BoardListBundle) additionalData;
				if (bundle != null) {
					getJson(bundle.arrTempMsgList, bundle, listener);
				}
			} else {
				getJson(null, additionalData, listener);
			}
		} else {
			getJson(listener);
		}
	}

	/**
	 * For example, startPoint 20, parentNum 0 and target -1 give startPoint=20 and target=-1, with
	 * parentNum=0 in the query after displayCount. targetUserIndex is taken from the PageDTO.
	 */
	public String initUrl(PageDTO pageDTO) {
		StringBuilder url = new StringBuilder();
		url.append(ServerValues.ROOT_WEB_URL).append("/getMessageList.php?")
			.append("startPoint=").append(pageDTO.startPoint)
			.append("&displayCount=").append(ShareValues.MESSAGE_DISPLAY_COUNT)
			.append("&countryCode=").append(LocaleUtil.getLanguageCode(context))
			.append("&parentNum=").append(pageDTO.parentNum)
			.append("&target=").append(pageDTO.target)
			.append("&targetUserIndex=").append(pageDTO.targetUserIndex)
			.append("&androidAdId=").append(CommonUtil.getAndroidAdId(context))
			;

		// pivotTime is left out when null, which is the first page after a reset. It is
		// URL-encoded because its form "yyyy-MM-dd HH:mm:ss" contains a space and colons.
		if(pageDTO.pivotTime != null){
			url.append("&pivotTime=").append(StringUtil.URLEncode(pageDTO.pivotTime));
		}

		return url.toString();
	}

	
	@Override
	public void parseJson(ArrayList<Object> arrTemp,String jsonData) {
		try {
			JSONObject obj = new JSONObject(jsonData);
			JSONArray jArray = obj.getJSONArray("AT_MessageList");
			int length = jArray.length();
			for(int i = 0; i < length; i++){

				JSONObject json_data = null;
				try{
					json_data = jArray.getJSONObject(i);
				}
				catch(Exception e) {
					System.out.println("parsingJson_MessageList : jArray : " + e.toString());
				}

				if(json_data != null){
					boolean hasFrame;
					
					String upImgUrl;
					int userIndex;
					String name;
					String registTime;
					String content;
					String imageLink;
					long num;
					long parentNum;
					int replyCount;
					int likeCount;
					int shareCount;
					
					
					upImgUrl = json_data.getString("upImgUrl");
					userIndex = json_data.getInt("userIndex");
					name = json_data.getString("name");
					registTime = json_data.getString("registTime");
					content = json_data.getString("content");
					imageLink = json_data.getString("imageLink");
					
					num = json_data.getLong("num");
					likeCount = json_data.getInt("likeCount");
					replyCount = json_data.getInt("replyCount");
					shareCount = json_data.getInt("shareCount");
					parentNum = json_data.getLong("parentNum");
					hasFrame = json_data.getBoolean("hasFrame");
					
					MessageDTO messageDTO = new MessageDTO();
					messageDTO.hasFrame = hasFrame;
					messageDTO.userIndex = userIndex;
					messageDTO.name = name;
					messageDTO.registTime = registTime;
					messageDTO.content = content;
					// org.json's getString returns the text "null" for a JSON null, so that value
					// leaves upImgUrl and imageLink unset on the DTO.
					if(upImgUrl != null && upImgUrl.equals("null") == false) messageDTO.upImgUrl = upImgUrl;
					if(imageLink != null && imageLink.equals("null") == false) messageDTO.imageLink = imageLink;
					messageDTO.num = num;
					messageDTO.parentNum = parentNum;
					messageDTO.replyCount = replyCount;
					messageDTO.likeCount = likeCount;
					messageDTO.shareCount = shareCount;
					
					arrTemp.add(messageDTO);
				}
			}

			
		}catch (Exception e) {System.out.println("parsingJson_MessageList 에러 : " + e);}
	}

}
