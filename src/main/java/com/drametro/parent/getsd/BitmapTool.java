/*
 * Decodes image files into reduced-size Bitmaps for display. change first decodes at sample size
 * 10 as a probe, then picks a final sample size from the probe's dimensions and decodes the file
 * again. charge runs change and passes the result through zoomImage, which rescales a bitmap with
 * a Matrix to a requested width and height.
 */
package com.drametro.parent.getsd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapTool {
	/**
	 * set_small_picture
	 * 
	 * @param picPath
	 * @return
	 */
	public Bitmap change(String picPath) {
		Bitmap bm = null;
		BitmapFactory.Options optsa = new BitmapFactory.Options();
		// The probe's height and width are already reduced by this sample size, so the tiers below
		// compare against reduced dimensions, not the file's own.
		optsa.inSampleSize = 10;
		bm = BitmapFactory.decodeFile(picPath, optsa);
		// A file that cannot be decoded leaves bm null, and null is returned without a second
		// decode.
		if (bm == null) {

		} else {
			// A probe with either side this small is decoded at full size. Each later tier needs
			// both sides above the previous tier's bounds and either side within its own: a probe
			// 500 high and 375 wide passes the 450/300 test and has height <= 600, so it is
			// decoded with 30.
			if ((bm.getHeight() <= 150) || (bm.getWidth() <= 100)) {
				optsa.inSampleSize = 1;
				bm = BitmapFactory.decodeFile(picPath, optsa);

			} else if ((bm.getHeight() > 150) && (bm.getWidth() > 100) && ((bm.getHeight() <= 300) || (bm.getWidth() <= 200))) {
				optsa.inSampleSize = 10;
				bm = BitmapFactory.decodeFile(picPath, optsa);
			} else if ((bm.getHeight() > 300) && (bm.getWidth() > 200) && ((bm.getHeight() <= 450) || (bm.getWidth() <= 300))) {
				optsa.inSampleSize = 20;
				bm = BitmapFactory.decodeFile(picPath, optsa);
			} else if ((bm.getHeight() > 450) && (bm.getWidth() > 300) && ((bm.getHeight() <= 600) || (bm.getWidth() <= 400))) {
				optsa.inSampleSize = 30;
				bm = BitmapFactory.decodeFile(picPath, optsa);
			} else if ((bm.getHeight() > 600) && (bm.getWidth() > 400) && ((bm.getHeight() <= 750) || (bm.getWidth() <= 500))) {
				optsa.inSampleSize = 40;
				bm = BitmapFactory.decodeFile(picPath, optsa);
			} else if ((bm.getHeight() > 750) && (bm.getWidth() > 500) && ((bm.getHeight() <= 900) || (bm.getWidth() <= 600))) {
				optsa.inSampleSize = 50;
				bm = BitmapFactory.decodeFile(picPath, optsa);
			} else {
				// Reached only when the probe is over 900 high and over 600 wide.
				optsa.inSampleSize = 60;
				bm = BitmapFactory.decodeFile(picPath, optsa);
			}
		}
		return bm;
	}

	/**
	 * set picture for ImageView
	 * 
	 * @param picPath
	 * @return
	 */
	public Bitmap charge(String picPath) {
		Bitmap bm = null;
		bm = change(picPath);
		if (bm != null) {
			int sWidth = bm.getWidth();
			int sHeigth = bm.getHeight();
			// The target size equals the bitmap's own size, so both scale factors are 1 and the
			// dimensions stay the same.
			bm = zoomImage(bm, sWidth, sHeigth);
		}
		return bm;
	}

	/**
	 * zoomImage,define constant real. according to your mobile hardware
	 * configuration.
	 * 
	 * @param bgimage
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
		// 获取这个图片的宽和高
		int width = bgimage.getWidth();
		int height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = (float) newWidth / width;
		// For example, width 200 and newWidth 100 give scaleWidth 0.5; the float cast keeps the
		// ratio from truncating to 0.
		float scaleHeight = (float) newHeight / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// The last argument turns on filtering, so scaled pixels are smoothed.
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, width, height, matrix, true);
		return bitmap;
	}
}
