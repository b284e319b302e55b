package com.selvara.baekseok_board.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class UriUtil {
	/** The file path behind a media content:// Uri (null when there is none), else the Uri's own path. */
	public static String getPath(Context context, Uri uri) {
		// Non-content schemes give the Uri's path part as is.
		if (!"content".equals(uri.getScheme())) return uri.getPath();
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (c == null) return null;
		try {
			// Null when there is no row; the cursor is closed either way.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static InputStream toInputStream(Context context, Uri uri) throws FileNotFoundException {
		return context.getContentResolver().openInputStream(uri);
	}
}
