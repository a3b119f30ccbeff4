/*
 * Only logs; the SDK records session statistics.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the usage statistics (analytics) SDK, which is not part of this app: it only logs
 * the calls the screens make.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
		Log.i("MobclickAgent", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "onPause " + context.getClass().getSimpleName());
	}
}
