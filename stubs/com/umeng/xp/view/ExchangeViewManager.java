/*
 * Stand-in for the SDK's app-wall view manager, an ad service that no registry here serves. The
 * button it is given keeps its own image and opens no app wall.
 */
package com.umeng.xp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.umeng.xp.controller.ExchangeDataService;

public class ExchangeViewManager {

	public ExchangeViewManager(Context context, ExchangeDataService dataService) {
	}

	public void addView(int type, View view, Drawable drawable) {
	}
}
