/*
 * Crash logger for the whole process. start installs the single instance as the default
 * uncaught-exception handler and remembers the previous one. uncaughtException writes the trace to
 * a timestamped file under external storage, then passes the same exception to the remembered
 * handler.
 */
package com.belterix.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Date;

import android.os.Environment;

import com.belterix.Constant;

/**
 * 未捕获异常写入 SD 卡的日志目录，再交给原来的处理器
 */
public class CrashHandler implements UncaughtExceptionHandler {

	private static CrashHandler crashHandler;
	/**
	 * Previous default handler, captured in start and called after logging.
	 */
	private UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	/**
	 * Synchronized so concurrent first calls still create one instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (crashHandler == null) {
			crashHandler = new CrashHandler();
		}
		return crashHandler;
	}

	public void start() {
		// Without this check a second start would store itself as the previous handler and loop
		// when forwarding.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory() + Constant.SdCardConstant.STORAGE_CRASH_PATH);
			dir.mkdirs();
			// Second resolution, so two crashes in the same second overwrite one file.
			String time = DateUtil.dateToStr(new Date(), "yyyyMMddHHmmss");
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			writer.println(time + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no previous handler, the trace is only printed.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
