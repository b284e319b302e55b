/*
 * Checks that LocaleUtil.chkChangeLc stores English under the "currLc" preference when the device
 * language is French, and stores the new code when the language later changes to Korean.
 */
package com.selvara.baekseok_board.sharedMethod;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selvara.baekseok_board.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilTest {

	@Test
	public void languageFallsBackToEnglishAndIsStored() {
		Context context = RuntimeEnvironment.getApplication();
		RuntimeEnvironment.setQualifiers("fr");
		LocaleUtil.chkChangeLc(context);
		assertEquals("en", LocaleUtil.getLanguageCode(context));
		assertEquals("en", CommonUtil.getSharedPreferences(context, "currLc", "first"));

		// Calling chkChangeLc again on the same context after the qualifier change shows that the
		// stored code follows the current locale and does not keep the first value saved.
		RuntimeEnvironment.setQualifiers("ko");
		LocaleUtil.chkChangeLc(context);
		assertEquals("ko", CommonUtil.getSharedPreferences(context, "currLc", "first"));
	}
}
