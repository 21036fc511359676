/*
 * Date helpers: turning a server time value into display text, padding integers to two digits, and
 * comparing a date's weekday with today's.
 */
package com.drametro.parent.bll;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FunctionBll{
	public FunctionBll(Context context) {
	}

	 @SuppressLint("SimpleDateFormat")
	public String getTime(String cc_time) {
		// 例如：cc_time=1291778220
		String re_StrTime = "";
		// 接口返回的时间有两种(一种是时间戳，一种是日期例如2015-7-5 14:12:15)
		// 不包含:时按秒级时间戳进行转化
		if (!cc_time.contains(":")) {
			// Values without a colon are taken as epoch seconds, so 1291778220 becomes
			// 1291778220000 ms, formatted in the device time zone; non-numeric input such as an
			// empty string throws NumberFormatException.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long lcc_time = Long.valueOf(cc_time);
			re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		} else {
			re_StrTime = cc_time;
		}
		return re_StrTime;
	}

	// 不足两位时左侧补零

	public static String Left_Add_Zero(int src){
		// Pads to at least two digits: 5 gives "05", 123 stays "123".
		DecimalFormat df = new DecimalFormat("00");
		return df.format(src);
	}

	@SuppressLint("SimpleDateFormat")
	private boolean checkDate(String _date) {
		boolean ret = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dateNet = null;
		try {
			dateNet = sdf.parse(_date);
		} catch (ParseException e2) {
			e2.printStackTrace();
		}
		// 获取的当前端的时间
		Date dateNow = new Date();
		// 两个日期的星期几之差
		int num = Math.abs(dateNet.getDay() - dateNow.getDay());
		// getDay gives the weekday index 0 to 6, so a Monday and a Friday give num 4.
		if (num < 13) ret = true;
		return ret;
	}

}
