package com.drametro.img.cache;

import android.os.Environment;

/**
 * Where the app keeps its files: external storage when mounted, else the app data root.
 */
public class CommonUtil {

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount does not.
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Both paths end with "/", so callers can append a file name directly.
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		} else {
			return Environment.getDataDirectory().getAbsolutePath() + "/data/";
		}
	}
}
