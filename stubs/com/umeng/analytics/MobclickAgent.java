/*
 * Stand-in for the analytics SDK's session agent, which no registry here serves. It keeps the
 * two calls MainActivity makes and reports nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
