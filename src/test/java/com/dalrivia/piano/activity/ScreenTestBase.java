package com.dalrivia.piano.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalrivia.piano.myView.KeyBoardView;
import com.dalrivia.piano.myView.MyHorizontalScrollView;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts MainActivity on a 1280x720 landscape display with storage mounted and drives it as a
 * user does: touches dispatched to mainLinearLayout, clicks on its buttons and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreenTestBase {
	/**
	 * The qualifiers at mdpi make 1 dp one pixel, so these are pixels.
	 */
	static final int W = 1280, H = 720;
	/** Touch heights: the bars' centres, and the white and black parts of each keyboard. */
	static final int UP_BAR = 45, DOWN_BAR = 405;
	/**
	 * In each keyboard WHITE is near the bottom, below the black keys, and BLACK near the top; the
	 * down values are the up ones plus 360.
	 */
	static final int UP_WHITE = 330, DOWN_WHITE = 690, UP_BLACK = 150, DOWN_BLACK = 510;
	/** Instrument positions in the choice grid. */
	static final int ORGAN = 1, BASS = 3, VIOLIN = 4;

	ActivityController<MainActivity> controller;
	MainActivity activity;
	MediaPlayer player;
	KeyBoardView up, down;
	MyHorizontalScrollView scrollUp, scrollDown;
	/** The width of a white key on screen. */
	int key;

	@Before
	public void startApp() {
		// Set before setup() so onCreate already sees mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Keeps the latest MediaPlayer the app makes, for tests to check.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
		// recordPath outlives a test, so songs left by an earlier one are removed first.
		deleteSongs();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		up = activity.findViewById(R.id.keyBoardViewUp);
		down = activity.findViewById(R.id.keyBoardViewDown);
		scrollUp = activity.findViewById(R.id.myHorizontalScrollViewUp);
		scrollDown = activity.findViewById(R.id.myHorizontalScrollViewDown);
		key = up.getResizeWhiteKeyWidth();
		// ScrollbarView has no measure of the keyboard until it draws, so this comes before any
		// test taps a bar.
		screenshot();
	}

	static void deleteSongs() {
		// listFiles gives null when the folder is missing.
		File[] songs = new File(MainActivity.recordPath).listFiles();
		if (songs != null) {
			for (File song : songs) {
				song.delete();
			}
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the screen as the display would; ScrollbarView measures the keyboard as it draws. */
	Bitmap screenshot() {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	void touch(int action, float x, float y) {
		// One finger, id 0, with down and event time 0 and no meta state.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		activity.findViewById(R.id.mainLinearLayout).dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Redraws so ScrollbarView sees the new scroll.
		screenshot();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Opens a keyboard's instrument dialog and picks the grid item at that position. */
	void chooseInstrument(int buttonId, int position) {
		click(buttonId);
		AlertDialog dialog = latestDialog();
		android.widget.GridView grid = dialog.findViewById(R.id.gridView);
		// No item view is passed; the position doubles as the id.
		grid.performItemClick(null, position, position);
		idle();
		screenshot();
	}

	static AlertDialog latestDialog() {
		// Null when no dialog has been shown.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String text(int id) {
		return activity.getString(id);
	}

	int imageOf(int id) {
		ImageView view = activity.findViewById(id);
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static boolean holds(int[] pressed, int index) {
		for (int p : pressed) {
			if (p == index) {
				return true;
			}
		}
		return false;
	}

	/** The screen x of the middle of a white key on a keyboard at its current scroll. */
	int whiteKeyX(MyHorizontalScrollView scroll, int whiteKey) {
		// With key 50 and the start scroll 23 * 50, white key 23 gives 25.
		return whiteKey * key + key / 2 - scroll.getScrollX();
	}
}
