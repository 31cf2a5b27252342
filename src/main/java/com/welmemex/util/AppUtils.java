/*
 * Static helpers with no shared state, covering several jobs: screen metrics and dp conversion,
 * date formatting and day comparisons in the default time zone, directory deletion and ListView
 * height fitting. Others stop running services, check the network and set push tags. The rest
 * convert strings for versions, decimals, character width, city names and publish times. Each
 * method reads only its arguments and system services.
 */
package com.welmemex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class AppUtils {
	/**
	 * Fully qualified service class names in the form stopRunningServices expects.
	 */
	public static final String[] serviceClassNames = {
			"com.welmemex.app.YiMshowService",
			"com.welmemex.app.VersionService", 
			"com.welmemex.app.AppsLoadService",
			"com.welmemex.UploadFileService"
			};
	
	// 此方法dpi为160时返回一倍，dpi为240时返回1.5倍
	public static float getDensity(Context context) {
		// The new DisplayMetrics is replaced at once by the resources' own instance, so the value
		// always reflects the application context's display metrics.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		return displayMetrics.density;
	}

	public static float getScreenWidth(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		return displayMetrics.widthPixels;
	}

	public static float getScreenHeight(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		return displayMetrics.heightPixels;
	}
	
	/**
	 * Multiplies by scaledDensity, which includes the user's font scale, and rounds half up by
	 * adding 0.5: 7 at scaledDensity 1.5 gives 10.5 + 0.5 = 11.
	 */
	public static int dipToPx(Context context, float dpValue) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		final float scale = displayMetrics.scaledDensity;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 返回开始日期、结束日期（“MM月dd日”格式）以及今天到结束日期的天数
	 * 
	 * @param startDate
	 *            毫秒
	 * @param endDate
	 *            毫秒
	 * @return
	 */
	public static String[] getDateRangeLabels(long startDate, long endDate) {
		// Index 0 holds the start date and index 1 the end date, both as MM月dd日 in the default
		// time zone; index 2 holds the inclusive day count from today to the end date.
		String stringValues[] = { "", "", "" };

		Date newdate = new Date(System.currentTimeMillis());

		// 时间间隔变为天：两个本地日期相差的天数（跨年也算上）
		TimeZone zone = TimeZone.getDefault();
		// Adding the zone offset before dividing by the milliseconds in a day turns each instant
		// into a local day number, so the difference counts calendar days; the +1 makes today
		// count, e.g. an end date tomorrow gives 2 and today gives 1.
		int dayCount = (int) ((endDate + zone.getOffset(endDate)) / 86400000L
				- (newdate.getTime() + zone.getOffset(newdate.getTime())) / 86400000L) + 1;
		// End dates in the past give 0 or below and are reported as 0; an end date of yesterday
		// gives exactly 0.
		if (dayCount < 0) {
			dayCount = 0;
		}
		stringValues[2] = String.valueOf(dayCount);

		SimpleDateFormat simpleDateFormatbegin = new SimpleDateFormat("MM月dd日");
		stringValues[0] = String.valueOf(simpleDateFormatbegin
				.format(startDate));
		stringValues[1] = String.valueOf(simpleDateFormatbegin.format(endDate));
		return stringValues;
	}

	/**
	 * 格式化时间显示
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDateTime(long date) {
		// A new formatter on every call means no SimpleDateFormat instance is ever shared between
		// calls or threads; output uses the default time zone with a comma between date and time.
		SimpleDateFormat simpleDataFormat = new SimpleDateFormat(
				"yyyy-MM-dd,HH:mm:ss");
		return simpleDataFormat.format(date);
	}
	
	/**
	 * 格式化日期显示
	 * @param date
	 * @return
	 */
	public static String formatDate(long date) {
		SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDataFormat.format(date);
	}
	
	/**
	 * Returns true when rTime falls on the same calendar day as time or earlier, and false when it
	 * falls on a later day.
	 */
	public static boolean isDayNotAfter(long time, long rTime) {
		boolean val = false;
		
	    Date date1 = new Date(time);
	    Date date2 = new Date(rTime);
	    Calendar calendar = Calendar.getInstance();
	    Calendar calendarr = Calendar.getInstance();
	    calendar.setTime(date1);
	    calendarr.setTime(date2);
	    // Within one year the result is the day-of-year difference, e.g. time on day 40 and rTime
	    // on day 41 gives 1 and false, while day 40 and day 40 gives 0 and true.
	    int day = calendarr.get(Calendar.DAY_OF_YEAR);
	    int day1 = calendar.get(Calendar.DAY_OF_YEAR);
	    day -= day1;
	    // 跨年时由年份决定先后
	    if (calendarr.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
	    	day = calendarr.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
	    }
	    if (day < 1) {
	    	val = true;
	    }
	    
	    return val;
	}
	
	/**
	 * 删除一个目录及其中的文件
	 * 
	 * @param dir
	 *            将要删除的文件目录
	 */
	public static void deleteDirectory(File dir) {
		// Null, missing or non-directory arguments return silently.
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			// Only direct children are deleted; File.delete fails on a non-empty subdirectory, and
			// in that case dir itself is not removed either.
			for (File file : files) {
				file.delete();
			}
			dir.delete();
		}
	}
	
	/**
	 * 重新设置ListView的高度，解决与ScrollView的滚动冲突
	 * @param listView
	 */
	public static void setListViewHeightToContent(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Each row is built fresh from the adapter and measured with a zero spec, which is
		// MeasureSpec.UNSPECIFIED with size 0, so rows report their natural height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count - 1: three rows of 40 px with a 2 px divider
		// give 120 + 4 = 124.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * 停止正在运行的服务
	 * 
	 * @param context
	 * @param classNames
	 *            服务的完整类名数组
	 */
	public static void stopRunningServices(Context context, String[] classNames) {
		// For each requested name the running service list, at most 300 entries, is fetched again,
		// and the first match is stopped through an explicit Intent built from the loaded class;
		// names with no running service are skipped.
		if (classNames.length > 0) {
			for (String className : classNames) {
				ActivityManager activityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);

				List<ActivityManager.RunningServiceInfo> serviceList = activityManager
						.getRunningServices(300);

				if (serviceList.size() > 0) {
					for (int i = 0; i < serviceList.size(); i++) {
						if (serviceList.get(i).service.getClassName().equals(
								className)) {
							try {
								// A name whose class cannot be loaded is only logged, and the
								// search for that name still ends.
								Class<?> serviceClass = Class.forName(className);
								context.stopService(new Intent(context,
										serviceClass));
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo[] info = manager.getAllNetworkInfo();
			if (info != null) {
				// The result is true if any network from getAllNetworkInfo reports connected; the
				// loop does not stop early, but the result is the same.
				for (int i = 0; i < info.length; i++) {
					if (info[i].isConnected()) {
						flag = true;
					}
				}// for
			}
		}// if
		return flag;
	}

	/**
	 * Tag数据格式：tag1, tag2, tag3...
	 * @param pushTags
	 */
	public static void setPushTags(Context context, String pushTags) {
		// Push: 设置Tag要用数组初始化的对象
		List<String> tags = new ArrayList<String>();
		// Splits on every comma without trimming, so "a, b,c" becomes a, " b" and c; a string with
		// no comma becomes a single tag, and an empty string becomes one empty tag.
		int idx = pushTags.indexOf(','); // 以逗号为分隔符
		while (idx != -1) {
			String temp = pushTags.substring(0, idx);
			tags.add(temp);
			pushTags = pushTags.substring(idx + 1);
			idx = pushTags.indexOf(',');// 查找 ','第一次在字符串里出现的位置，相对于该字符串
		} 
		tags.add(pushTags);//添加结尾的Tag
		com.baidu.android.pushservice.d.a(context, tags); // 设置Tag
	}
	
	/**
	 * 小数格式化，最多保留两位小数
	 * @param s
	 * @return
	 */
	public static String formatDecimal(String s) {
		String ret = null;
		// An empty string returns null, and any other text must parse as a float or
		// NumberFormatException propagates. #.## keeps at most two decimals and drops trailing
		// zeros, e.g. 3.14159 gives 3.14 and 2.50 gives 2.5.
		if (!"".equals(s)) {
			float f = Float.parseFloat(s);
			DecimalFormat fm = new DecimalFormat("#.##");
			ret = fm.format(f);
		}
		return ret;
	}
	
	/**
	 * 获取版本名称
	 * @return
	 */
	public static String getAppVersionName(Context context) { 
        // Returns an empty string if the package lookup fails.
        String versionName = ""; 
        try { 
            // ---get the package info--- 
            PackageManager pm = context.getPackageManager(); 
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0); 
            versionName = pi.versionName; 
        } catch (PackageManager.NameNotFoundException e) { 
        	e.printStackTrace();
        } 
        return versionName; 
    } 
	
	/**
	 * 去除版本名中的分隔符以便比较
	 * @param versionName
	 * @return
	 */
	public static long parseVersionCode(String versionName) {
		long ret = 0;
		// Dots are removed and the remaining digits are read as one number, e.g. 2.00.001 becomes
		// 200001; a name with no dot, an empty name or digits that fail to parse give 0.
		if (!"".equals(versionName) && versionName.contains(".")) {
			versionName = versionName.replace(".", "");
			try {
				ret = Long.parseLong(versionName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static String toFullWidth(String origStr) {
		char[] c = origStr.toCharArray();
		// A space becomes char 12288, every other char below 127 is shifted up by 65248 (e.g. 'A',
		// 65, becomes 65313), and chars from 127 upward are left unchanged.
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = (char) 12288;
			} else if (c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 去除"XX市"后缀
	 * @param uCityName
	 * @return
	 */
	public static String removeCitySuffix(String uCityName) {
		// Null or empty input returns an empty string; otherwise every 市 in the name is removed,
		// not only a trailing one.
		if (uCityName == null || uCityName.equals("")) {
			uCityName = "";
		} else if (uCityName.contains("市")) {
			uCityName = uCityName.replace("市", "");
		}
		return uCityName;
	}
	
	/**
	 * 将秒级时间戳转化为“MM-dd 发布”的字符串格式
	 * @param str
	 * @return
	 */
	public static String formatPublishTime(String str) {
		String ret = null;
		// An empty string returns null. Seconds are multiplied by 1000 to get milliseconds, and if
		// parsing fails the result is just " 发布" with no date.
		if (!"".equals(str)) {
			String time = "";
			try {
				time = new SimpleDateFormat("MM-dd").format(new java.util.Date(Long.parseLong(str) * 1000));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ret = time + " 发布";
		}
		return ret;
	}
}// end of class
