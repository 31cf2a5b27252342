/*
 * Appends one pipe-separated usage record per run to a private app file opened in append mode, so
 * earlier records stay. A lock on the class object makes concurrent tasks write whole lines one
 * after another.
 */
package com.welmemex.database;

import android.content.Context;

import com.welmemex.YiMShowApplication;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records one usage event (type 0 enter/exit the app, 1 enter a page, 2 click): appends a line to
 * the local event log, which UploadFileService uploads on exit.
 */
public class EventLogTask extends Thread {
	public static final String LOG_FILE = "eventlog.txt";

	private final String type;
	private final String page;
	private final String action;
	private final String time;
	private final String extra;

	public EventLogTask(String type, String page, String action, String time, String extra) {
		this.type = type;
		this.page = page;
		this.action = action;
		this.time = time;
		this.extra = extra;
	}

	@Override
	public void run() {
		// Fields are joined as given and a null field becomes the text null:
		// ("1","home","open","t",null) gives 1|home|open|t|null plus a newline.
		String line = type + "|" + page + "|" + action + "|" + time + "|" + extra + "\n";
		synchronized (EventLogTask.class) {
			FileOutputStream out = null;
			try {
				out = YiMShowApplication.getAppContext().openFileOutput(LOG_FILE, Context.MODE_APPEND);
				out.write(line.getBytes("UTF-8"));
			} catch (IOException e) {
				// A failed open or write is only printed, so this record is lost.
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
