/*
 * Uploads the whole event log file in one request and removes the sent text from the file only
 * when the server answers errcode "0". The file is read and rewritten under the EventLogTask class
 * lock, and each callback stops the service with its own startId.
 */
package com.welmemex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welmemex.database.EventLogTask;
import com.welmemex.loopj.http.RequestParams;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.dao.BaseInfo;
import com.welmemex.util.StreamUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * On exit, uploads the usage events recorded by EventLogTask (Public.eventLog, with the version,
 * token and city), and stops once done; the successfully uploaded part is removed from the log.
 */
public class UploadFileService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String log = readLog();
		// A null intent, or a log that is empty or unreadable, leaves nothing to send, so the
		// service stops at once.
		if (intent == null || "".equals(log)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		RequestParams params = new RequestParams();
		params.put("action", "Public.eventLog");
		params.put("version", intent.getStringExtra("version"));
		params.put("token", intent.getStringExtra("token"));
		params.put("city", intent.getStringExtra("city"));
		params.put("log", log);
		params.put("format", "json");
		new ApiRequestTask<BaseInfo>(null, params, new ResultCallback<BaseInfo>() {

			@Override
			public void onSuccess(BaseInfo result) {
				// Any other errcode, an error or a failure leaves the log untouched, so the same
				// events are sent again on the next upload.
				if ("0".equals(result.getErrcode())) {
					removeSent(log);
				}
				// stopSelf(startId) stops the service only if no later start command has arrived,
				// so an earlier upload cannot end one started after it.
				stopSelf(startId);
			}

			@Override
			public void onError(int errType, String errMsg) {
				stopSelf(startId);
			}

			@Override
			public void onFailure() {
				stopSelf(startId);
			}
		}, BaseInfo.class).loadPlain();
		return START_NOT_STICKY;
	}

	private String readLog() {
		synchronized (EventLogTask.class) {
			FileInputStream in = null;
			try {
				in = openFileInput(EventLogTask.LOG_FILE);
				return StreamUtils.readStreamToString(in);
			} catch (IOException e) {
				// A missing file also lands here and reads as empty, since openFileInput throws
				// FileNotFoundException, a subclass of IOException.
				return "";
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 只去掉已上传的部分，上传期间新记下的事件留到下次
	 */
	private void removeSent(String sent) {
		synchronized (EventLogTask.class) {
			String now = readLog();
			// For example, sent "ab" with a file now holding "abcd" leaves rest "cd". If the file
			// no longer begins with sent, it is kept whole. The readLog call above re-enters the
			// same lock, which Java monitors allow.
			String rest = now.startsWith(sent) ? now.substring(sent.length()) : now;
			if ("".equals(rest)) {
				deleteFile(EventLogTask.LOG_FILE);
				return;
			}
			FileOutputStream out = null;
			try {
				out = openFileOutput(EventLogTask.LOG_FILE, Context.MODE_PRIVATE);
				out.write(rest.getBytes("UTF-8"));
			} catch (IOException e) {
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
