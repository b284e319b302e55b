/*
 * Holds store-link data: StoreLink parses a package name out of a JSON string, writes it back as
 * brace-wrapped text, and turns it into a download URL chosen by LocalValues.STORE_TYPE. The outer
 * class only carries one StoreLink and prints it.
 */
package com.selvara.baekseok_board.db;

import com.selvara.baekseok_board.utils.LocalValues;

import org.json.JSONException;
import org.json.JSONObject;

public class BaekseokboardInfoDTO {
    // / <summary>스토어 링크 정보를 담는 객체</summary>
    public static class StoreLink {
        public String packageName;

        /**
         * @function : Json형식의 String로부터 Link 데이터를 가져옴
         * @param packageName
         *            : "packageName"라는 Key를 쓰는 Json형식의 문자열
         * @return : 파싱에 실패하면 null
         */
        public static StoreLink FromJsonString(String packageName) {
            // Returns null only when the text is not valid JSON; a valid object without a usable
            // packageName still yields a StoreLink whose packageName stays null.
            StoreLink storeLink = null;

            try {
                JSONObject jobj = new JSONObject(packageName);
                String storeLinkTmp = jobj.optString("packageName");

                storeLink = new StoreLink();
                // optString gives an empty string for a missing key, and a JSON null comes back as
                // the text "null"; both cases leave packageName unset.
                if (!"null".equals(storeLinkTmp) && 0 < storeLinkTmp.length())
                    storeLink.packageName = storeLinkTmp;
            } catch (JSONException e) {
                storeLink = null;
            }

            return storeLink;
        }

        /**
         * @function : 자신을 JsonString의 형식으로 반환함
         * @return : "{packageName:st}"형식의 JsonString
         */
        public String toJsonString() {
            StringBuilder builder = new StringBuilder();
            // Key and value are written without quotes, so a packageName of abc gives
            // {packageName:abc}, and a null packageName gives {packageName:null}.
            builder.append("{").append("packageName:" + packageName);
            builder.append("}");

            return builder.toString();
        }

        /**
         * @return : PlayStore로의 링크를 가져옴
         */
        private String getPlayStoreLink() {
            return "https://play.google.com/store/apps/details?id=" + packageName;
        }

        /**
         * @function : 이용하는 마켓에 따라 링크주소를 가져옴
         * @return : 마켓로의 링크
         */
        public String getDownloadedStoreLink() {
            String storeLink = null;

            // Only PlayStore is handled; any other STORE_TYPE makes this method return null.
            switch (LocalValues.STORE_TYPE) {
                case PlayStore:
                    storeLink = getPlayStoreLink();
                    break;
            }

            return storeLink;
        }
    }

    /************************************************************************
     * Data Field
     ***********************************************************************/

    public StoreLink storeLink;

    /************************************************************************
     * Implementation
     ***********************************************************************/

    @Override
    public String toString() {
        return "BaekseokboardInfoDTO [storeLink=" + storeLink + "]";
    }
}
