/*
 * Fetches a page of board messages from the server's getMessageList.php and turns them into
 * MessageDTO objects. getData builds the request URL from a PageDTO and then calls an inherited
 * getJson variant. Which variant depends on the extra object: a BoardListBundle supplies its
 * arrTempMsgList as the target list, any other object goes with a null list, and no object uses
 * the listener-only form. parseJson, an override of the base controller, reads the
 * "AT_MessageList" array and appends one MessageDTO per readable entry to the list it is given.
 */
package com.selvara.baekseok_board.activity.shopinfo;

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

public class DataCtrl_ShopList extends ArrayDataController<Object> {
    Context context;

    public DataCtrl_ShopList(Context context, Handler handler) {
        super(context, handler, false);
        this.context = context;
    }

    /**
     * Convenience form with no extra object, which ends in the listener-only getJson call.
     */
    public void getData(final PageDTO dto, ArrayDataControllerListener<Object> _listener) {
        getData(dto, null, _listener);
    }

    public void getData(final PageDTO dto, Object object, ArrayDataControllerListener<Object> _listener) {
        // The URL is stored in the inherited mUrl before any getJson call.
        mUrl = initUrl(dto);
        if (object != null) {
            if (object instanceof ShopListManager.BoardListBundle) {
                ShopListManager.BoardListBundle bundle = (ShopListManager.BoardListBundle) object;

                if (bundle != null) {
                    getJson(bundle.arrTempMsgList, bundle, _listener);
                }
            } else {
                getJson(null, object, _listener);
            }
        } else {
            getJson(_listener);
        }
    }

    public String initUrl(PageDTO dto) {
        StringBuilder sbQurey = new StringBuilder();

        // Query values are appended as raw text; for example startPoint 0 and parentNum 5 give
        // "...?startPoint=0&displayCount=...&parentNum=5&..." with the display count from
        // ShareValues, the device language code and the ad id.
        sbQurey.append(ServerValues.ROOT_WEB_URL).append("/getMessageList.php?startPoint=").append(dto.startPoint).append("&displayCount=").append(ShareValues.MESSAGE_DISPLAY_COUNT).append("&countryCode=").append(LocaleUtil.getLanguageCode(context)).append("&parentNum=").append(dto.parentNum).append("&target=").append(dto.target).append("&targetUserIndex=").append(dto.targetUserIndex).append("&androidAdId=").append(CommonUtil.getAndroidAdId(context));
        // pivotTime is optional and is the only value passed through StringUtil.URLEncode.
        if (dto.pivotTime != null) {
            sbQurey.append("&pivotTime=").append(StringUtil.URLEncode(dto.pivotTime));
        }

        return sbQurey.toString();
    }

    @Override
    public void parseJson(ArrayList<Object> arrTemp, String jsonData) {
        try {
            JSONObject obj = new JSONObject(jsonData);

            JSONArray jArray = obj.getJSONArray("AT_MessageList"); // 결과로 받은 json을 AT_MessageList 이름의 array로 파싱한다.
            int lenArray = jArray.length();
            for (int i = 0; i < lenArray; i++) {
                JSONObject json_data = null;

                // An entry that is not an object leaves json_data null, so it is skipped and the
                // loop carries on.
                try {
                    json_data = jArray.getJSONObject(i);
                } catch (Exception e) {
                    System.out.println("parsingJson_MessageList : " + "jArray : " + e.toString());
                }

                if (json_data != null) {
                    // A missing key or wrong type here throws out of the loop to the outer catch,
                    // ending the parse. For example, if entry 3 of 10 lacks "name", entries 0 to 2
                    // stay in arrTemp and the rest are dropped.
                    String upImgUrl = json_data.getString("upImgUrl");
                    int userIndex = json_data.getInt("userIndex");
                    String name = json_data.getString("name");
                    String registTime = json_data.getString("registTime");
                    String content = json_data.getString("content");
                    String imageLink = json_data.getString("imageLink");
                    long num = json_data.getLong("num");
                    int likeCount = json_data.getInt("likeCount");
                    int replyCount = json_data.getInt("replyCount");
                    int shareCount = json_data.getInt("shareCount");
                    long parentNum = json_data.getLong("parentNum");
                    boolean hasFrame = json_data.getBoolean("hasFrame");

                    MessageDTO messageDTO = new MessageDTO();
                    messageDTO.hasFrame = hasFrame;
                    messageDTO.userIndex = userIndex;
                    messageDTO.name = name;
                    messageDTO.registTime = registTime;
                    messageDTO.content = content;

                    // org.json returns the text "null" for a JSON null, so that value leaves
                    // upImgUrl and imageLink at their MessageDTO defaults instead of storing the
                    // word.
                    if (upImgUrl != null && !upImgUrl.equals("null")) {
                        messageDTO.upImgUrl = upImgUrl;
                    }
                    if (imageLink != null && !imageLink.equals("null")) {
                        messageDTO.imageLink = imageLink;
                    }

                    messageDTO.num = num;
                    messageDTO.parentNum = parentNum;
                    messageDTO.replyCount = replyCount;
                    messageDTO.likeCount = likeCount;
                    messageDTO.shareCount = shareCount;
                    arrTemp.add(messageDTO);
                }
            }
        } catch (Exception e) {
            System.out.println("parsingJson_MessageList 에러 : " + e);
        }
    }
}
