/*
 * Stand-in for the SDK's update service, which no registry here serves. It asks no server and so
 * never finds an update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
