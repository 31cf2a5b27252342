/*
 * Turns a Unix time in seconds into a Chinese label: a full date past a year, month, day and time
 * past a week, otherwise days, hours or minutes ago, or 刚刚 within a minute.
 */
package com.welmemex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeFormatter {
	public static String formatRelativeTime(long timestamp) {
		long now = System.currentTimeMillis() / 1000L;
		long diff = now - timestamp;
		if (diff > 365 * 24 * 60 * 60) {
			// 显示年月日
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
			// The timestamp is in seconds, so it is multiplied by 1000 for Date.
			Date date = new Date(timestamp * 1000);
			return formatter.format(date);
		} else if (diff > 7 * 24 * 60 * 60) {

			// 显示月日、时分
			SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
			Date date = new Date(timestamp * 1000);
			return formatter.format(date);
		} else if (diff > 24 * 60 * 60) {

			// 显示天数
			diff /= 24 * 60 * 60;
			// Division truncates, so a gap of 100,000 seconds shows as 1天前.
			return diff + "天前";
		} else if (diff > 60 * 60) {

			// 显示小时
			diff /= 60 * 60;
			return diff + "小时前";
		} else if (diff > 60) {

			diff /= 60;
			return diff + "分钟前";
		} else {
			return "刚刚";
		}

	}

}
