/*
 * Image helpers over content and file Uris. They read an image's size without decoding pixels,
 * decode it downscaled to a bound, save a bitmap to a file, detect an animated GIF by walking its
 * blocks, turn a camera photo upright by EXIF, and download an image into a folder. Most failures
 * are swallowed and become a neutral result (false, null or the input Uri), so callers check for
 * these instead of catching.
 */
package com.selvara.baekseok_board.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {
	/**
	 * Target folders for DownloadImageFromUrl. Each constant holds its directory path.
	 */
	public enum DownloadPath {
		SAVE_IMAGE(ShareValues.SAVE_IMAGE_PATH);

		final String dir;

		DownloadPath(String dir) {
			this.dir = dir;
		}
	}

	/**
	 * With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is made.
	 * The stream is closed even if decoding throws.
	 */
	private static BitmapFactory.Options readBounds(Context context, Uri uri) throws IOException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		InputStream in = UriUtil.toInputStream(context, uri);
		try {
			BitmapFactory.decodeStream(in, null, opt);
		} finally {
			in.close();
		}
		return opt;
	}

	public static boolean isBiggerThen(Context context, Uri uri, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options opt = readBounds(context, uri);
			return opt.outWidth > maxWidth || opt.outHeight > maxHeight;
		} catch (Exception e) {
			// Any read failure counts as not bigger.
			return false;
		}
	}

	/** Decodes the image scaled down to fit within maxWidth x maxHeight, keeping its aspect; null on failure. */
	public static Bitmap resizeBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options opt = readBounds(context, uri);
			int w = opt.outWidth, h = opt.outHeight;
			opt = new BitmapFactory.Options();
			// The sample size doubles while both halved sides still reach the bounds, so it never
			// drops a side below them. For example, 4000x3000 into 1000x1000 stops at 2 (1000 >=
			// 1000 but 750 < 1000), which decodes 2000x1500; the scale of 0.5 then gives 1000x750.
			opt.inSampleSize = 1;
			while (w / (opt.inSampleSize * 2) >= maxWidth && h / (opt.inSampleSize * 2) >= maxHeight) opt.inSampleSize *= 2;
			InputStream in = UriUtil.toInputStream(context, uri);
			Bitmap bm;
			try {
				bm = BitmapFactory.decodeStream(in, null, opt);
			} finally {
				in.close();
			}
			if (bm == null) return null;
			// The scale is capped at 1, so a small image is never enlarged. The floor of 1 keeps
			// each side at least one pixel.
			float scale = Math.min(1f, Math.min((float) maxWidth / bm.getWidth(), (float) maxHeight / bm.getHeight()));
			Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
					Math.max(1, Math.round(bm.getHeight() * scale)), true);
			// createScaledBitmap can return the same object when no size change is needed, so the
			// source is recycled only when a new bitmap was made.
			if (scaled != bm) bm.recycle();
			return scaled;
		} catch (Throwable t) {
			return null;
		}
	}

	public static void SaveBitmapToFileCache(Bitmap bitmap, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			// PNG is used only for a name ending in .png (in any case). Everything else is written
			// as JPEG at quality 90.
			bitmap.compress(file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	/** True for a GIF holding more than one image (an animated GIF). */
	public static boolean hasFrameGif(Context context, Uri uri) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(UriUtil.toInputStream(context, uri)));
			try {
				// The 6-byte signature plus the 7-byte logical screen descriptor. Byte 10 holds
				// the global color table flags.
				byte[] head = new byte[13];
				in.readFully(head);
				if (head[0] != 'G' || head[1] != 'I' || head[2] != 'F') return false;
				skipColorTable(in, head[10]);
				int frames = 0;
				while (true) {
					// The trailer (0x3B), end of stream (-1) or any unknown byte ends the walk
					// with false, so zero or one frame means not animated.
					int block = in.read();
					if (block == 0x2C) { // image descriptor
						if (++frames > 1) return true;
						byte[] desc = new byte[9];
						in.readFully(desc);
						skipColorTable(in, desc[8]);
						in.read(); // LZW code size
					} else if (block == 0x21) { // extension
						// Skips the extension label; its data follows as sub-blocks.
						in.read();
					} else {
						return false;
					}
					// Image data and extension data each come as sub-blocks that start with a
					// length byte. A zero length ends them.
					for (int n = in.read(); n > 0; n = in.read()) in.skipBytes(n);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	private static void skipColorTable(DataInputStream in, byte flags) throws IOException {
		// A table is present when bit 7 is set. Its size is 3 bytes times 2^(N+1), where N is the
		// low three bits; for example N = 7 gives 768 bytes.
		if ((flags & 0x80) != 0) in.skipBytes(3 << ((flags & 7) + 1));
	}

	/** Rotates a photo upright by its EXIF orientation into a new file; the same Uri when no turn is needed or on failure. */
	public static Uri cameraDegreeRevision(Context context, Uri uri) {
		try {
			// Any failure from here on, in EXIF reading, decoding or writing, returns the input
			// Uri unchanged.
			String path = UriUtil.getPath(context, uri);
			int degrees = FileUtil.exifOrientationToDegrees(new ExifInterface(path)
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
			if (degrees == 0) return uri;
			Bitmap bm = FileUtil.rotate(BitmapFactory.decodeFile(path), degrees);
			File src = new File(path);
			// Writes beside the source with a "rot_" prefix. The format follows the name, so a
			// .png source stays PNG.
			File out = new File(src.getParentFile(), "rot_" + src.getName());
			SaveBitmapToFileCache(bm, out);
			bm.recycle();
			return Uri.fromFile(out);
		} catch (Throwable t) {
			return uri;
		}
	}

	/** Downloads into the path's folder under FileUtil's name for the url; the saved path, or null on failure. */
	public static String DownloadImageFromUrl(String url, DownloadPath path) {
		File dir = new File(path.dir);
		dir.mkdirs();
		// Only the last segment of FileUtil's name is kept, so the file lands directly in the
		// folder.
		File file = new File(dir, new File(FileUtil.getImageFileName(url)).getName());
		FileUtil.downloadFile(url, file);
		if (FileUtil.isExistImage(file)) return file.getAbsolutePath();
		file.delete();
		return null;
	}

	/**
	 * The match can fall anywhere in the url, and .gif is checked before .png; for example
	 * "a.png?x.gif" gives ".gif". Anything else counts as .jpg.
	 */
	public static String getImageFormatType(String url) {
		String lower = url.toLowerCase();
		if (lower.contains(".gif")) return ".gif";
		if (lower.contains(".png")) return ".png";
		return ".jpg";
	}
}
