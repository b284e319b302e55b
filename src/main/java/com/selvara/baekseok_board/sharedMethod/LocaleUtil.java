/*
 * Works out the user's country and language code once and keeps both in static fields. The country
 * comes from the SIM's ISO code and falls back to the UI language when that code is too short. The
 * language code is cut down to the supported set, and any other language becomes "en". chkChangeLc
 * re-reads the locale and saves it to preferences when it differs from the stored value.
 */
package com.selvara.baekseok_board.sharedMethod;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.selvara.baekseok_board.utils.CommonUtil;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Once set, it is not recomputed anywhere in this class.
     */
    public static Country country = null;

    private static String languageCode = null;

    public enum SupportLanguageCode {
        ko(1), ja(2), zh(3), en(4), au(5);

        public int value;

        SupportLanguageCode(int value) {
            this.value = value;
        }
    }

    public enum Country {
        kr, us, cn, jp, au
    }

    public static Country getCountryCode(Context context) {
        if (country == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String strCountry = tm.getSimCountryIso();

            // Only an exact lower- or upper-case match is recognised, for example "KR" gives kr,
            // and "Kr" or "de" give us.
            if (strCountry.length() > 1) {
                if (strCountry.equals("kr") || strCountry.equals("KR")) {
                    country = Country.kr;
                } else if (strCountry.equals("jp") || strCountry.equals("JP")) {
                    country = Country.jp;
                } else if (strCountry.equals("cn") || strCountry.equals("CN")) {
                    country = Country.cn;
                } else if (strCountry.equals("au") || strCountry.equals("AU")) {
                    country = Country.au;
                } else {
                    country = Country.us;
                }

            } else {
                // With no usable SIM code, language "ja" gives jp; unsupported languages have
                // already become "en", which gives us.
                String strLan = getLanguageCode(context);

                if (strLan.equals("ko")) {
                    country = Country.kr;
                } else if (strLan.equals("ja")) {
                    country = Country.jp;
                } else if (strLan.equals("zh")) {
                    country = Country.cn;
                } else if (strLan.equals("au")) {
                    country = Country.au;
                } else {
                    country = Country.us;
                }
            }

        }

        return country;
    }

    public static boolean isChina(Context context) {
        // Every branch of getCountryCode sets a value, so equals is called on a non-null enum.
        return getCountryCode(context).equals(Country.cn);
    }

    private static void setLanguageCode(Context context) {
        setLanguageCode(context, false);
    }

    private static void setLanguageCode(Context context, boolean isReset) {
        // isReset forces a fresh read of the current locale.
        if (isReset || languageCode == null) {

            Locale locale = context.getResources().getConfiguration().locale;
            languageCode = locale.getLanguage();

            if (languageCode != null) {
                boolean isIn = false;

                for (SupportLanguageCode slc : SupportLanguageCode.values()) {
                    // Matches on the enum name exactly, for example "ko" is kept and "fr" becomes
                    // "en".
                    if (slc.name().equals(languageCode)) {
                        isIn = true;
                        break;
                    }
                }
                if (!isIn) {
                    languageCode = SupportLanguageCode.en.name();
                }

            } else {
                languageCode = "_xx";
            }
        }
    }

    public static String getLanguageCode(Context context) {
        String code = null;
        // A null context returns null and leaves the cache untouched.
        if (context == null) {
            code = null;
        } else {
            if (languageCode == null) {
                setLanguageCode(context);
            }
            code = languageCode;
        }
        return code;
    }

    /** languageCode가 저장된 값과 다르면 "currLc" 값을 갱신 */
    public static void chkChangeLc(Context context) {
        // Falls back to "first" when nothing is stored, so the first run always writes the value.
        String currLc = (String) CommonUtil.getSharedPreferences(context, "currLc", "first");

        // The reset compares against the current system locale, not a cached one, and also updates
        // the code that getLanguageCode returns.
        setLanguageCode(context, true);
        if (languageCode != null) {
            if (!currLc.equals(languageCode)) {
                CommonUtil.setSharedPreferences(context, "currLc", languageCode);
            }
        }
    }

}
