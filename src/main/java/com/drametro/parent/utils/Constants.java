/*
 * Constants shared across the app: the external-storage cache folder, server endpoint prefixes,
 * the local SQLite database name, version and table names, a refresh interval, a module id and a
 * broadcast action string. Several fields are public static but not final, so other code can
 * change them at run time.
 */
package com.drametro.parent.utils;

import android.os.Environment;

/**
 * MSMK_CACHE_PATH is fixed once at class load and ends with a slash, so callers append file names
 * to it directly.
 */
public class Constants {
	//SDcard 缓存目录
		public static final String MSMK_CACHE_PATH = Environment.getExternalStorageDirectory()+ "/drametro/";
		//删除图标
		public static final String DELETE_PHOTO_ICON_URL = "http://img.school-portal.example/public/images/default/default_kind.jpg";		
		// 环境设置
		public final static String ENV = "prod";
		//转码编码
		public static final String ENCODE = "utf-8";
		// 服务器接口地址
		public static final String APP_API = "http://www.school-portal.example/home/api/app/index.php?method=";
		//传图接口地址
		public static final String UP_API = "http://www.school-portal.example/v2/api/app/sendimage/?";
		
		/**
		 * Test-host counterpart of APP_API; the shown code does not choose between them.
		 */
		public static final String APP_API_TEST = "http://www.testlocal.example/home/api/app/index.php?method=";
		// 本机 sqlite 存储

		//空日历的标记
		public static int CalendarFlag = 0;
		
		/**
		 * Database file name, used with VERSION and the two table-name constants.
		 */
		public static final String DATANAME = "drametro.db";
		
		//数据库版本号
		public static final int VERSION = 1;
		//宝宝成长记录
		public static final String BYBY_GROW_RECORD = "baby_grow_record";
		//家长点评保存LOCAL
		public static final String PARENT_NOTES = "parent_notes";
		
		
		//时间刷新时间
		public static long REFRESH_TIME = 5000;
		//协议好
		public static String PARENT_MODULID = "9";
		//action
		public static String ACTION = "com.drametro.comment.set";
		
		//视频路线root
		public static String NETWORKSTATETEXT = "http://www.testlocal.example/app/device/online/status/";
		public static String NETWORKSTATE = "http://www.school-portal.example/app/device/online/status/";
		/**
		 * Each "1" variant holds the same value as the field without the suffix.
		 */
		public static String VIDEO_SOURCE_LIST = "http://www.school-portal.example/v2/school/live/source/";
		public static String VIDEO_SOURCE_LIST1 = "http://www.school-portal.example/v2/school/live/source/";
		public static String VIDEO_SOURCE_URL = "http://www.school-portal.example/v2/school/live/url/";
		public static String VIDEO_SOURCE_URL1 = "http://www.school-portal.example/v2/school/live/url/";
}
