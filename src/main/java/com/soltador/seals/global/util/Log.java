/*
 * Wraps the debug and error calls of android.util.Log so that a call reaches the platform log only
 * when its priority constant is at least AppConfigInterface.LOG_LEVEL.
 */
package com.soltador.seals.global.util;

import com.soltador.seals.global.application.AppConfigInterface;

/**
 * Logs through android.util.Log, passing on only messages whose priority reaches
 * AppConfigInterface.LOG_LEVEL.
 */
public class Log {

	public static void d(String tag, String msg) {
		// For example, with LOG_LEVEL set to ERROR, DEBUG (3) is below ERROR (6), so d drops the
		// message while e still passes.
		if (android.util.Log.DEBUG >= AppConfigInterface.LOG_LEVEL) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (android.util.Log.ERROR >= AppConfigInterface.LOG_LEVEL) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (android.util.Log.ERROR >= AppConfigInterface.LOG_LEVEL) {
			android.util.Log.e(tag, msg, tr);
		}
	}
}
