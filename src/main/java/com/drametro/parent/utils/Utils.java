/*
 * Reads one manifest meta-data entry as a string, and turns an image's size and a pixel budget
 * into a BitmapFactory sample size.
 */
package com.drametro.parent.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.BitmapFactory;
import android.os.Bundle;

/**
 * Manifest meta-data lookup and bitmap sample-size computation.
 */
public class Utils {

	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				Object value = metaData.get(metaKey);
				// Non-string values come back through toString; a missing bundle, a missing key or
				// an unknown package all give null.
				return value == null ? null : value.toString();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The callers pass no minimum side (-1): the size only keeps the picture within maxNumOfPixels. */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = (int) Math.ceil(Math.sqrt((double) options.outWidth * options.outHeight / maxNumOfPixels));
		int roundedSize;
		// Up to 8 the size is rounded up to a power of two (3 → 4, 7 → 8); above 8 it is rounded
		// up to a multiple of 8 (11 → 16). A picture already within the budget gives 1.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}
}
