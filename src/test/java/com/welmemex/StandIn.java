/*
 * Lets the app's requests reach a local StandInServer that serves stubs/server/data.json. start
 * launches it once and points every URL setting at it. serve starts another server on changed
 * data, and the next start points the app back at the first. runUntil lets tests wait for
 * asynchronous work by running the main looper and its clock until a condition holds.
 */
package com.welmemex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.util.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the server stand-in once per test JVM on a free port, points the app's settings at it,
 * and runs the main looper while the app's requests are answered.
 */
public final class StandIn {
	/**
	 * Shared by every test class in the JVM and never stopped.
	 */
	private static StandInServer server;

	/**
	 * synchronized, so two first calls cannot start two servers.
	 */
	public static synchronized StandInServer start() {
		try {
			if (server == null) {
				// Port 0 takes any free port; baseUrl then answers it.
				server = new StandInServer(new File("stubs/server/data.json")).start(0);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// The app is pointed at the server on every call, undoing any earlier pointAt from serve
		// or a test.
		pointAt(server.baseUrl());
		return server;
	}

	/** The stand-in's data, for a run to change and serve. */
	public static JSONObject data() throws IOException {
		// Parsed anew on each call, so a caller's changes leave the file and other callers
		// untouched.
		return JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Starts a second stand-in on the given data, in a folder of its own under target/ with copies
	 * of the images and downloads it reads beside its data file, and points the app at it.
	 */
	public static StandInServer serve(JSONObject data) throws IOException {
		// A new folder on each call, under target/; nothing here deletes it.
		File home = Files.createTempDirectory(new File("target").toPath(), "standin").toFile();
		for (String dir : new String[] { "img", "files" }) {
			new File(home, dir).mkdirs();
			// listFiles answers null if the source folder is missing, and the loop then throws.
			for (File f : new File("stubs/server", dir).listFiles()) {
				Files.copy(f.toPath(), new File(home, dir + "/" + f.getName()).toPath());
			}
		}
		File file = new File(home, "data.json");
		// The data is written before the server starts and reads it.
		Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
		// Not stored in the field, so a later start() goes back to the first server.
		StandInServer other = new StandInServer(file).start(0);
		pointAt(other.baseUrl());
		return other;
	}

	/** The settings the app reads its hosts from. */
	public static void pointAt(String base) {
		// The API and feedback URLs end in "?" and the thumb URLs in "url=", so the app can append
		// its query or path directly.
		UrlConfig.apiUrl = base + "/index.php?";
		UrlConfig.thumbUrl = base + "/thumb.php?url=";
		UrlConfig.thumbPicUrl = base + "/thumb.php?url=";
		UrlConfig.avatarUrl = base + "/thumb.php?url=/avatar/";
		UrlConfig.picBaseUrl = base + "/";
		UrlConfig.trendPageUrl = base + "/";
		UrlConfig.staticMapUrl = base + "/staticimage?";
		HttpUtil.homeUrl = base;
		HttpUtil.thumbUrl = base + "/thumb.php?url=";
		HttpUtil.thumbProxyUrl = base + "/thumb.php?url=";
		// com.umeng.fb.c_2.feedbackUrl gets the same form as UrlConfig.apiUrl.
		com.umeng.fb.c_2.feedbackUrl = base + "/index.php?";
	}

	/** Runs the main looper (its clock too) until the condition holds; false after the timeout. */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
		// The timeout is wall-clock time, turned into nanoseconds for System.nanoTime.
		long end = System.nanoTime() + timeoutMillis * 1000000L;
		while (System.nanoTime() < end) {
			// Advances the looper's clock by 20 ms and runs what is due, so delayed posts fire
			// even though real time passes more slowly.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// The sleep gives background threads, such as HTTP calls, time to post their
				// results.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait with false.
				return false;
			}
		}
		// One last check after the deadline, so a condition met just then still counts.
		return condition.getAsBoolean();
	}
}
