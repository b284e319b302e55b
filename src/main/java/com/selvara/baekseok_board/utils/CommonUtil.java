/*
 * Static helpers used across the app: typed reads and writes of SharedPreferences, a cached
 * advertising ID refreshed on a background thread, and opening the store app for a package. They
 * also show and hide the soft keyboard, build a contact email and send a gallery scan broadcast.
 * The advertising ID and store link are read from the default preference file through the
 * three-argument getSharedPreferences, which shares its file with the three-argument
 * setSharedPreferences. Filter strings are built from resources once, then kept in static fields
 * for the life of the process.
 */
package com.selvara.baekseok_board.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.db.BaekseokboardInfoDTO.StoreLink;
import com.selvara.baekseok_board.sharedMethod.LocaleUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CommonUtil 
{
	/**
	 * Checked by reloadAdId and set inside its lookup thread while a lookup runs.
	 */
	private static boolean isLoadingAdId = false;
	private static String filterTextForID;
	/**
	 * Built from two string resources on the first call and kept afterwards, so later calls ignore
	 * their Context and a locale change is not picked up.
	 */
	public static String getFilterTextForID(Context ctx)
	{
		if(filterTextForID == null)
			filterTextForID = ctx.getString(R.string.filterTextForID) + ctx.getString(R.string.filterTextForContent);
		return filterTextForID;
	}
	
	public static void sendEmail(Activity ctx)
	{

		TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country code, app language and device model are appended to the body, so the
		// received message carries the sender's setup.
		String strCountry = tm.getSimCountryIso();

		String strCusText = "hoseoboard Version : " + CommonUtil.getVersion(ctx) + "\n";

		strCusText += " : " + strCountry;
		strCusText += " : " + LocaleUtil.getLanguageCode(ctx);
		strCusText += "\n PhoneModel :"+ Build.MODEL;		

		Intent intent=new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[AT_Contact us] hoseoboard");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n" + strCusText + "\n\n");
		ctx.startActivity(Intent.createChooser(intent, "Choose an Email client :"));
	}

	/**
	 * Returns null when the package lookup throws, so callers must allow for a missing version.
	 */
	public static String getVersion(Context context)
	{
		String versionName = null;
		try
		{
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = i.versionName;
		}
		catch (Exception e) { }
		return versionName;
	}

	/**
	 * Returns the stored ID or the string empty. On empty it starts a background reload, so the
	 * first call after install returns empty and a later call gets the real ID once the lookup has
	 * stored it.
	 */
	public static String getAndroidAdId(final Context context)
	{
		String adId = (String)CommonUtil.getSharedPreferences(context, "AdId", "empty");

		if(adId.equals("empty"))
		{
			reloadAdId(context);
		}
		return adId;
	}
	
	public static void reloadAdId(final Context context)
	{
		if(isLoadingAdId == false)
		{
			// getAdvertisingIdInfo blocks while it talks to Google Play services, so it runs on
			// its own thread rather than the caller's.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					isLoadingAdId = true;
					try
					{
						AdvertisingIdClient.Info idInfo;
						idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
						if(idInfo != null)
						{
							CommonUtil.setSharedPreferences(context, "AdId",  idInfo.getId());
						}
					}
					catch (IllegalStateException e1)
					{
						e1.printStackTrace();
					}
					catch (GooglePlayServicesRepairableException e1)
					{
						e1.printStackTrace();
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
					catch (GooglePlayServicesNotAvailableException e1)
					{
						e1.printStackTrace();
					}
					finally
					{
						// Cleared even after a failure; since nothing was stored then, the next
						// getAndroidAdId call starts another lookup.
						isLoadingAdId = false;
					}
				}
			}).start();
		}
	}

	public static void connectStore(final Activity activity, String targetPackageName)
	{
		// The string null is the default that marks no stored link; a stored value is parsed by
		// StoreLink.FromJsonString.
		String myStoreLink = (String)CommonUtil.getSharedPreferences(activity, "myStoreLink", "null");

		if(myStoreLink.equals("null") == false)
		{
			StoreLink storeLink = StoreLink.FromJsonString(myStoreLink);
			// A non-empty target replaces the stored package name, so the same stored link opens
			// another app's page.
			if(StringUtil.isEmpty(targetPackageName) == false)
			{
				storeLink.packageName = targetPackageName;
			}
			connectStore(activity, storeLink);
		}
	}
	
	public static void connectStore(final Activity activity, StoreLink storeLink)
	{
		if(activity == null || storeLink == null)
			return;
		
		// Only the PlayStore case acts; any other STORE_TYPE opens nothing.
		switch (LocalValues.STORE_TYPE)
		{
		case PlayStore:
			connectPlayStore(activity, storeLink.packageName);
			break;
		}
	}
	
	private static void connectPlayStore(Activity activity, String targetPackageName)
	{
		String playStorePackage = getPlayStorePackageName(activity);
		String detailUrl = "market://details?id="+ targetPackageName;
		startActivityOfActionView(
				activity, 
				detailUrl, 
				playStorePackage);
	}
	
	public static void startActivityOfActionView(Activity activity, String url, String packageName)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		// The intent is pinned to the store package only when that package is known and installed;
		// otherwise the system picks any app that handles the URI.
		if(packageName != null && isPackageInstalled(activity, packageName))
			i.setPackage(packageName);
		activity.startActivity(i);
	}
	
	public static boolean isPackageInstalled(Context context, String packagename)
	{
		try 
		{   
			// Any exception, not only a missing package, is read as not installed.
			context.getPackageManager().getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);   
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;   
		}   
		return true;
	}

	public static String getPlayStorePackageName(Activity activity)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The query term does not matter; only the market scheme does, so the first activity
		// resolving such a URI names the store package. No match gives null, which
		// startActivityOfActionView treats as no package to pin.
		intent.setData(Uri.parse("market://search?q=foo"));
		PackageManager pm = activity.getPackageManager(); 
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		String packageName = null;
		if (list.size() > 0)
		{
			packageName = list.get(0).activityInfo.packageName;
		}
		return packageName;
	}

	public static String getUniqueID(Context context)
	{
		return getAndroidAdId(context);
	}


	private static String filterTextForContent;
	public static String getFilterTextForContent(Context ctx)
	{
		if(filterTextForContent == null)
			filterTextForContent = ctx.getString(R.string.filterTextForID);
		return filterTextForContent;
	}

	/**
	 * With an EditText, the keyboard is hidden from its window. Without one, the focused view's
	 * window is used, and nothing happens when no view has focus or ctx is null.
	 */
	public static void hideKeyboard(Activity ctx, EditText editText)
	{
		if(ctx != null && editText != null)
		{
			InputMethodManager inputMethodManager = (InputMethodManager)ctx.getSystemService(ctx.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		else if(ctx != null && editText == null)
		{
			if(ctx.getCurrentFocus() != null)
			{
				InputMethodManager inputMethodManager = (InputMethodManager)ctx.getSystemService(ctx.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(), 0);
			}
		}
	}


	/**
	 * 지정한 환경설정 파일에서 값을 불러옵니다.
	 * @param filename 환경설정 파일 이름.
	 * @param name 불려올 값의 구분자 이름.
	 * @param defValue 기본값으로 설정할 값.
	 * @return 불려온 값 또는 디폴트값.
	 */
	public static Object getSharedPreferences(Context ctx, String filename, String name, Object defValue)
	{
		try
		{
			SharedPreferences sharedPreferences = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE);
			
			// The branch follows the runtime type of defValue, which also picks the typed getter.
			// A type outside these five skips every branch and comes back unchanged, as does
			// defValue when a read throws.
			if(defValue instanceof Boolean)
			{
				defValue = sharedPreferences.getBoolean(name, (Boolean)defValue);
			}
			else if(defValue instanceof String)
			{
				defValue = sharedPreferences.getString(name, (String)defValue);
			}
			else if(defValue instanceof Integer)
			{
				defValue = sharedPreferences.getInt(name, (Integer)defValue);
			}
			else if(defValue instanceof Float)
			{
				defValue = sharedPreferences.getFloat(name, (Float)defValue);
			}
			else if(defValue instanceof Long)
			{
				defValue = sharedPreferences.getLong(name, (Long)defValue);
			}
		}
		catch(Exception e)
		{
			System.out.println("aa" +e);
		}

		return defValue;
	}
	public static Object getSharedPreferences(Context ctx, String name, Object defValue)
	{
		try
		{
			// Unlike the four-argument overload, this returns null instead of defValue for an
			// unsupported type or a failed read.
			SharedPreferences sharedPreferences = ctx.getSharedPreferences("com.selvara.hoseoboard_preferences", Context.MODE_PRIVATE);
			
			if(defValue instanceof Boolean)
			{
				return sharedPreferences.getBoolean(name, (Boolean)defValue);
			}
			else if(defValue instanceof String)
			{
				return sharedPreferences.getString(name, (String)defValue);
			}
			else if(defValue instanceof Integer)
			{
				return sharedPreferences.getInt(name, (Integer)defValue);
			}
			else if(defValue instanceof Float)
			{
				return sharedPreferences.getFloat(name, (Float)defValue);
			}
			else if(defValue instanceof Long)
			{
				return sharedPreferences.getLong(name, (Long)defValue);
			}
		}
		catch(Exception e)
		{
			System.out.println("getSharedPreferences 에러  : " +e);
		}

		return null;
	}
	public static void setSharedPreferences(Context ctx, String filename, String name, Object value)
	{
		try
		{
			SharedPreferences pref = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			// A value of an unsupported type writes nothing, though the empty edit is still
			// committed.
			if(value instanceof Boolean)
			{
				boolean bool = (Boolean)value;
				editor.putBoolean(name, bool);
			}
			else if(value instanceof String)
			{
				String str = (String)value;
				editor.putString(name, str);
			}
			else if(value instanceof Integer)
			{
				int i = (Integer)value;
				editor.putInt(name, i);
			}
			else if(value instanceof Float)
			{
				float f = (Float)value;
				editor.putFloat(name, f);
			}
			else if(value instanceof Long)
			{
				long l = (Long)value;
				editor.putLong(name, l);
			}
			// commit writes synchronously on the calling thread; any exception is swallowed, so a
			// failed write goes unreported.
			editor.commit();
		}
		catch(Exception e)
		{

		}
	}

	public static void setSharedPreferences(Context ctx, String name, Object value)
	{
		try
		{
			SharedPreferences pref = ctx.getSharedPreferences("com.selvara.hoseoboard_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			if(value instanceof Boolean)
			{
				boolean bool = (Boolean)value;
				editor.putBoolean(name, bool);
			}
			else if(value instanceof String)
			{
				String str = (String)value;
				editor.putString(name, str);
			}
			else if(value instanceof Integer)
			{
				int i = (Integer)value;
				editor.putInt(name, i);
			}
			else if(value instanceof Float)
			{
				float f = (Float)value;
				editor.putFloat(name, f);
			}
			else if(value instanceof Long)
			{
				long l = (Long)value;
				editor.putLong(name, l);
			}
			editor.commit();
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * 갤러리 앱에 사진파일이 추가되었음을 알립니다.
	 * @param filePath 추가된 사진파일 경로.
	 */
	public static void notifyGalleryApp(Context ctx, String filePath) 
	{
		try
		{
			// Asks the media scanner to index the file so gallery apps list it; a failure is only
			// printed.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(filePath);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			ctx.sendBroadcast(mediaScanIntent);
		}
		catch(Exception e)
		{
			System.out.println("notifyGalleryApp 에러 : " + e.toString());
		}
	}

	public static void showKeyboard(Activity ctx, EditText editText)
	{
		if(editText != null)
		{
			// ctx is used without a null check, so it must be non-null whenever editText is.
			InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, 0);
		}
	}
	public static void showKeyboardWithDlg(EditText editText, final Dialog dialog)
	{
		// The listener is set before requestFocus, so the focus change below triggers it and makes
		// the dialog's soft keyboard always visible.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		editText.setFocusable(true);
		editText.requestFocus();
	}
}
