/*
 * Decodes a file or byte array in two passes: a bounds-only pass, then a subsampled pass sized to
 * the whole screen's pixel count. It also reads a JPEG's EXIF orientation as degrees and rotates a
 * bitmap by them.
 */
package com.drametro.parent.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.IOException;

/**
 * Decoding pictures reduced to the screen's size, and turning them upright.
 */
public class BitmapUtilities {

	public static Bitmap CompressionLoadImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only decode fills outWidth and outHeight without allocating pixels; the flag
		// must be cleared before the real decode or that decode would return no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = screenSampleSize(options);
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap CompressionLoadImageForByte(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = screenSampleSize(options);
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	// 图片的EXIF旋转角度
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to degrees; flips, a normal or missing tag, and
			// an unreadable file all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static int screenSampleSize(BitmapFactory.Options options) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Example: a 4000×3000 photo on a 1080×1920 screen gives sqrt(12,000,000 / 2,073,600) ≈
		// 2.4, which rounds up to 3 and then to a sample size of 4, so the bitmap is 1000×750.
		return Utils.computeSampleSize(options, -1, dm.widthPixels * dm.heightPixels);
	}
}
