/*
 * Returns the files directory under CommonUtil's root path; trailing slash only with an SD card.
 */
package com.drametro.img.cache;

public class FileManager {
	
	/**
	 * 获取存储文件的路径
	 */
	public static String getSaveFilePath() {
		return CommonUtil.hasSDCard() ? CommonUtil.getRootFilePath() + "com.drametro/files/" : CommonUtil.getRootFilePath() + "com.drametro/files";
	}
}
