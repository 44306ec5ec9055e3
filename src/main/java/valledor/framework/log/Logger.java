/*
 * Hands out one cached logger per tag from a shared table, and writes Android log lines under one
 * fixed log tag, prefixed with the current thread's name and this logger's tag, but only while
 * LogConfig.enabled is set.
 */
package valledor.framework.log;

import android.util.Log;

import java.util.Hashtable;

public class Logger {
	private String tag;

	private static Hashtable instances = new Hashtable();

	private Logger(String tag) {
		this.tag = tag;
	}

	/**
	 * A null tag throws NullPointerException, because Hashtable rejects null keys.
	 */
	public static Logger getInstance(String tag) {
		Logger instance = (Logger) instances.get(tag);
		if (instance == null) {
			instance = new Logger(tag);
			instances.put(tag, instance);
		}
		return instance;
	}

	/**
	 * The flag is read on every call, so toggling it takes effect immediately.
	 */
	public void verbose(String message) {
		if (LogConfig.enabled)
			Log.v("[SAF_FRAMEWORK_IAP]", "{Thread:"
					+ Thread.currentThread().getName() + "}[" + tag + ":] "
					+ message);
	}

	public void debug(String message) {
		if (LogConfig.enabled)
			Log.d("[SAF_FRAMEWORK_IAP]", "{Thread:"
					+ Thread.currentThread().getName() + "}[" + tag + ":] "
					+ message);
	}

	public void error(String message) {
		if (LogConfig.enabled)
			Log.e("[SAF_FRAMEWORK_IAP]", "{Thread:"
					+ Thread.currentThread().getName() + "}[" + tag + ":] "
					+ message);
	}
}
