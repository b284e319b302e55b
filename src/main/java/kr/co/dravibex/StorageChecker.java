package kr.co.dravibex;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import kr.co.dravibex.exception.UnsupportedOsException;

/**
 * Checks the OS version and the free space of the app's files folder, where the engine and contents are kept.
 */
public class StorageChecker {

	/**
	 * One instance for the process. init must run before the space getters, which use its context.
	 */
	private static final StorageChecker instance = new StorageChecker();
	private Context context;

	public static StorageChecker getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void checkOsVersion() throws UnsupportedOsException {
		// Below API 14 the loader is refused.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			throw new UnsupportedOsException();
	}

	public long getAvailableBytes() {
		// StatFs.getAvailableBytes exists only from API 18.
		return new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
	}

	@SuppressWarnings("deprecation")
	public long getAvailableBytesCompat() {
		StatFs stat = new StatFs(context.getFilesDir().getPath());
		// The cast comes before the multiply, so large disks do not overflow int. For example,
		// 2,000,000 blocks × 4096 is 8,192,000,000, which is above the int maximum.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}
}
