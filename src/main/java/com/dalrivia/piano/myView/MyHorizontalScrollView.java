package com.dalrivia.piano.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The scroll container of one KeyBoardView. It is scrolled by code only (MainActivity and
 * ScrollbarView); MyLinearLayout routes every keyboard touch itself.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * KeyBoardView draws only the keys in view, found from getScrollX(), so it is redrawn on
	 * every scroll.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A HorizontalScrollView holds one child, the KeyBoardView; with no child, getChildAt(0)
		// is null and this throws.
		getChildAt(0).invalidate();
	}
}
