/*
 * Collects the paths of image files under a directory tree into a list the caller supplies.
 * ListFiles walks each directory recursively and skips the DCIM/.thumbnails folder on external
 * storage. It adds files whose extension is png, jpg, gif or bmp and whose size passes
 * fileSizeValidity.
 */
package com.drametro.parent.getsd;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FileTool {

	/**
	 * Both bounds are in thousands of bytes and inclusive, so accepted files hold 5000 through
	 * 6,000,999 bytes.
	 */
	private static final int PIC_FILE_SIZE_MIN = 5; // 5K
	private static final int PIC_FILE_SIZE_MAX = 6000; // 6M

	/**
	 * ListFiles
	 * 
	 * @param strPath
	 * @param lstPaths
	 */
	@SuppressLint("DefaultLocale")
	public void ListFiles(String strPath, List<String> lstPaths) {
		File dir = new File(strPath);
		File file[];
		if (dir.isDirectory()) {
			String thumbnailsPathString = Environment.getExternalStorageDirectory().getPath() + "/" + "DCIM" + "/" + ".thumbnails";
			// The comparison is on exact strings, so only a path spelled identically, with no
			// trailing slash, is skipped.
			if (strPath.equals(thumbnailsPathString)) {
				return;
			}
		}
		file = dir.listFiles();
		if (file != null) {
			for (File f : file) {
				if (f != null) {
					// for all files
					String fName = f.getName();
					// Takes the text after the last dot. A name with no dot yields the whole name,
					// which then matches no extension.
					String htx = fName.substring(fName.lastIndexOf(".") + 1, fName.length());
					htx = htx.toLowerCase(Locale.getDefault());
					if ((htx.equals("png") || htx.equals("jpg") || htx.equals("gif") || htx.equals("bmp"))) {
						if (fileSizeValidity(f.getPath())) {
							// Paths are appended without a duplicate check, and entries added by
							// earlier calls stay in the list.
							lstPaths.add(f.getPath());
							Log.v("***PIC_FILE***", fName);
						}
					}
					String strFilePath = f.getAbsolutePath();
					// Subdirectories recurse into the same list, and each one passes the
					// thumbnails check again.
					if (f.isDirectory()) {
						ListFiles(strFilePath, lstPaths);
					}
				}
			}
		}
	}

	private boolean fileSizeValidity(String strPath) {
		boolean success = false;
		File f = new File(strPath);
		if (f.exists()) {
			int picSize = 0;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				// Size in thousands of bytes taken from available(); on an exception
				// it stays 0 and the file fails the 5 minimum.
				picSize = fis.available() / 1000;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Integer division rounds down, so 4999 bytes gives 4 and is rejected, while 5000
			// gives 5 and is accepted.
			if (picSize >= PIC_FILE_SIZE_MIN && picSize <= PIC_FILE_SIZE_MAX) {
				success = true;
			}
		}
		return success;
	}
}
