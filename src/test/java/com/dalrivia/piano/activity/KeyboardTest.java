/*
 * Checks the two keyboards on ScreenTestBase's 1280x720 display. It covers where the keyboards,
 * scrollbars and buttons sit, which key a touch or a slide presses, and which sound that key loads
 * and plays. It also covers how taps on a scrollbar move its keyboard within the instrument's
 * range, and how the label button changes what is drawn. Touches go to mainLinearLayout at the
 * fixed heights set in ScreenTestBase, and whiteKeyX subtracts the current scroll, so each touch
 * position depends on where its keyboard is scrolled. A sound counts as played only after
 * ShadowSoundPool's notifyResourceLoaded reports that it has loaded.
 */
package com.dalrivia.piano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.dalrivia.piano.myView.KeyBoardView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

public class KeyboardTest extends ScreenTestBase {

	@Test
	public void startShowsTwoPianoKeyboardsFromC4WithTheirBarsAndButtons() {
		// Both keyboards open scrolled so that white key 23 is at the left edge. The sound checks
		// below show this key plays piano60.
		assertEquals(23 * key, scrollUp.getScrollX());
		assertEquals(23 * key, scrollDown.getScrollX());
		// Each keyboard fills the three eighths of the height below its bar. With H = 720, the
		// upper keyboard spans 90 to 360 and the lower one 450 to 720.
		assertBand(scrollUp, H / 8, H / 2);
		assertBand(scrollDown, H * 5 / 8, H);
		// Both scrollbars start a fifth of the width in, which is 256 pixels when W = 1280.
		assertEquals(W / 5, left(activity.findViewById(R.id.scrollbarViewUp)));
		assertEquals(W / 5, left(activity.findViewById(R.id.scrollbarViewDown)));
		int[] upButtons = { R.id.chooseInstrUp, R.id.labelControl, R.id.record };
		int[] downButtons = { R.id.chooseInstrDown, R.id.appNetwork, R.id.load };
		for (int id : upButtons) {
			assertButtonBeside(activity.findViewById(id), 0);
		}
		for (int id : downButtons) {
			assertButtonBeside(activity.findViewById(id), H / 2);
		}
		assertEquals(R.drawable.piano_chosen, imageOf(R.id.chooseInstrUp));
		assertEquals(R.drawable.piano_chosen, imageOf(R.id.chooseInstrDown));
	}

	private static int left(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at[0];
	}

	private static void assertBand(View view, int top, int bottom) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		assertEquals(top, at[1]);
		assertEquals(bottom, at[1] + view.getHeight());
	}

	/** A square button in the bar that starts at barTop, beside the scrollbar, not over it. */
	private static void assertButtonBeside(View button, int barTop) {
		int[] at = new int[2];
		button.getLocationOnScreen(at);
		// Each button is a square as tall as its bar: H / 8 = 90 pixels.
		assertEquals(H / 8, button.getWidth());
		assertEquals(H / 8, button.getHeight());
		assertEquals(barTop, at[1]);
		// The button must end at or before W / 5, where the scrollbar starts, or begin at or after
		// W * 4 / 5, which is 1024 pixels.
		assertTrue(at[0] + button.getWidth() <= W / 5 || at[0] >= W * 4 / 5);
	}

	@Test
	public void touchPressesAndPlaysTheKeyUnderItOnEitherKeyboard() {
		// A touch on the middle of white key 23 puts index 23 into getPressNumWhite and loads
		// piano60. Lifting the same finger takes the index out again.
		touch(MotionEvent.ACTION_DOWN, whiteKeyX(scrollUp, 23), UP_WHITE);
		assertTrue(holds(up.getPressNumWhite(), 23));
		assertPlays(up, R.raw.piano60);
		touch(MotionEvent.ACTION_UP, whiteKeyX(scrollUp, 23), UP_WHITE);
		assertFalse(holds(up.getPressNumWhite(), 23));

		// C#4, black key 16, straddles white keys 23 and 24.
		touch(MotionEvent.ACTION_DOWN, 24 * key - scrollDown.getScrollX(), DOWN_BLACK);
		assertTrue(holds(down.getPressNumBlack(), 16));
		assertPlays(down, R.raw.piano61);

		// Two keys pressed before either sound has loaded: each load plays its own note.
		touch(MotionEvent.ACTION_DOWN, whiteKeyX(scrollDown, 30), DOWN_WHITE);
		touch(MotionEvent.ACTION_DOWN, whiteKeyX(scrollDown, 31), DOWN_WHITE);
		ShadowSoundPool pool = shadowOf(down.getSnd());
		// clearPlayed drops the plays left by the earlier keys, so the checks below see only what
		// this one load starts.
		pool.clearPlayed();
		// Counting on from 23 as note 60, white key 30 is note 72 and white key 31 is note 74.
		// Only the load of 72 is reported, so only that note may sound: each load plays its own
		// key, not the key pressed last.
		pool.notifyResourceLoaded(R.raw.piano72, true);
		assertTrue(pool.wasResourcePlayed(R.raw.piano72));
		assertFalse(pool.wasResourcePlayed(R.raw.piano74));
	}

	/** The sound is loaded from resId, and played once the pool has loaded it. */
	private static void assertPlays(KeyBoardView keyboard, int resId) {
		// notifyResourceLoaded runs the pool's load callback for resId. The sound is then expected
		// among the pool's plays.
		ShadowSoundPool pool = shadowOf(keyboard.getSnd());
		pool.notifyResourceLoaded(resId, true);
		assertTrue(pool.wasResourcePlayed(resId));
	}

	@Test
	public void slidingFingersPressAndPlayTheKeysNowUnderThem() {
		touch(MotionEvent.ACTION_DOWN, whiteKeyX(scrollUp, 23), UP_WHITE);
		// One ACTION_MOVE carries two fingers. Finger 0 slides from white key 23 to white key 24
		// on the upper keyboard. Finger 1 was never sent down, yet the move alone presses white
		// key 25 on the lower keyboard.
		move(whiteKeyX(scrollUp, 24), UP_WHITE, whiteKeyX(scrollDown, 25), DOWN_WHITE);

		assertFalse(holds(up.getPressNumWhite(), 23));
		assertTrue(holds(up.getPressNumWhite(), 24));
		assertTrue(holds(down.getPressNumWhite(), 25));
		assertPlays(up, R.raw.piano62);
		assertPlays(down, R.raw.piano64);

		// A finger beside a scrollbar strip, on no band, leaves the other fingers' keys pressed.
		move(10, DOWN_BAR, whiteKeyX(scrollUp, 24), UP_WHITE);
		// At x = 10, left of the scrollbar's start at W / 5, finger 0 lands on no band. Finger 1's
		// key, white key 24, must still be pressed.
		assertTrue(holds(up.getPressNumWhite(), 24));
	}

	@Test
	public void sixFingersSlidingKeepTheirKeysPressed() {
		// at holds x, y pairs for six fingers on white keys 23 to 28. Each finger goes down alone,
		// and then one move reports all six together.
		float[] at = new float[12];
		for (int i = 0; i < 6; i++) {
			at[2 * i] = whiteKeyX(scrollUp, 23 + i);
			at[2 * i + 1] = UP_WHITE;
			touch(MotionEvent.ACTION_DOWN, at[2 * i], UP_WHITE);
		}
		// None of the six keys may be dropped when they arrive as the pointers of a single event.
		move(at);
		for (int i = 0; i < 6; i++) {
			assertTrue(holds(up.getPressNumWhite(), 23 + i));
		}
	}

	/** Dispatches one ACTION_MOVE with a finger at each x, y pair. */
	private void move(float... xy) {
		// Pointer ids are the pair indexes 0, 1 and so on, so a finger keeps its id across calls
		// only if it keeps its place in xy.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// The arguments are down time 0, event time 10, the action, the pointer count, the
		// properties and coordinates, meta state 0, button state 0, x and y precision 1, device 0,
		// edge flags 0, source 0 and flags 0.
		MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, count, fingers, at, 0,
				0, 1, 1, 0, 0, 0, 0);
		activity.findViewById(R.id.mainLinearLayout).dispatchTouchEvent(move);
		// idle runs whatever the dispatch posted to the main looper before the test goes on to
		// assert.
		move.recycle();
		idle();
	}

	@Test
	public void scrollbarTouchScrollsItsKeyboard() {
		// A tap 300 pixels from the bar's right end moves the upper keyboard to its right stop at
		// 52 * key - W. The lower keyboard stays at its start.
		tap(W - 300, UP_BAR);
		assertEquals(52 * key - W, scrollUp.getScrollX());
		assertEquals(23 * key, scrollDown.getScrollX());
		// A tap in the middle of the lower bar scrolls the lower keyboard left of its start.
		tap(W / 2, DOWN_BAR);
		assertTrue(scrollDown.getScrollX() < 23 * key);
	}

	@Test
	public void scrollbarStopsAtTheInstrumentsEdges() {
		// With organ chosen, the upper keyboard's right stop is 45 * key - W and its left stop is
		// 23 * key. The five taps each way reach both stops.
		chooseInstrument(R.id.chooseInstrUp, ORGAN);
		for (int i = 0; i < 5; i++) {
			tap(W - 300, UP_BAR);
		}
		assertEquals(45 * key - W, scrollUp.getScrollX());
		for (int i = 0; i < 5; i++) {
			// W / 5 + 1 is the first pixel past the scrollbar's start.
			tap(W / 5 + 1, UP_BAR);
		}
		assertEquals(23 * key, scrollUp.getScrollX());
	}

	@Test
	public void choosingAnInstrumentSetsIconSoundRangeAndStartPosition() {
		// The lower keyboard is scrolled away first, so the check at 23 * key shows that choosing
		// an instrument resets the scroll.
		tap(W - 300, DOWN_BAR);
		chooseInstrument(R.id.chooseInstrDown, VIOLIN);
		assertEquals(R.drawable.violin_chosen, imageOf(R.id.chooseInstrDown));
		assertEquals(R.drawable.piano_chosen, imageOf(R.id.chooseInstrUp));
		assertEquals(23 * key, scrollDown.getScrollX());

		// After the choice, white key 23 on the lower keyboard loads violin60, while the upper
		// keyboard keeps its piano icon.
		tap(whiteKeyX(scrollDown, 23), DOWN_WHITE);
		assertPlays(down, R.raw.violin60);

		for (int i = 0; i < 5; i++) {
			// The violin keyboard stops at white key 20 on the left, three white keys below the
			// piano's start.
			tap(W / 5 + 1, DOWN_BAR);
		}
		assertEquals(20 * key, scrollDown.getScrollX());
	}

	@Test
	public void labelButtonHidesAndShowsTheNoteNamesOnBothKeyboards() {
		// A point inside the label box of the key at each keyboard's left edge.
		int x = key / 4, upY = H / 8 + H * 3 / 8 * 3 / 4, downY = H * 5 / 8 + H * 3 / 8 * 3 / 4;
		// x is a quarter of a key in from the left edge. H * 3 / 8 * 3 / 4 is 202 in integer
		// steps, so upY = 90 + 202 = 292 and downY = 450 + 202 = 652. These points are not white
		// while names are drawn.
		assertNotEquals(Color.WHITE, screenshot().getPixel(x, upY));
		assertEquals(R.drawable.label_off, imageOf(R.id.labelControl));

		// While names show, the icon is label_off. One click whitens the points on both keyboards
		// and shows label_on, and a second click brings the names back.
		click(R.id.labelControl);
		assertEquals(Color.WHITE, screenshot().getPixel(x, upY));
		assertEquals(Color.WHITE, screenshot().getPixel(x, downY));
		assertEquals(R.drawable.label_on, imageOf(R.id.labelControl));

		click(R.id.labelControl);
		assertNotEquals(Color.WHITE, screenshot().getPixel(x, downY));
		assertEquals(R.drawable.label_off, imageOf(R.id.labelControl));
	}

	@Test
	public void organPlaysFromItsOwnStartAndReplaysWithoutLoading() {
		chooseInstrument(R.id.chooseInstrUp, ORGAN);
		tap(whiteKeyX(scrollUp, 23), UP_WHITE);
		assertPlays(up, R.raw.organ60);

		ShadowSoundPool pool = shadowOf(up.getSnd());
		pool.clearPlayed();
		// No new load is reported before this tap, yet organ60 is played again from the sound
		// already in the pool.
		tap(whiteKeyX(scrollUp, 23), UP_WHITE);
		assertTrue(pool.wasResourcePlayed(R.raw.organ60));
	}

	@Test
	public void noteOutsideTheRangeIsShownPressedButNeitherPlayedNorRecorded() {
		// Bass is chosen, the upper keyboard is scrolled to its right end and recording is
		// started, all before the touch.
		chooseInstrument(R.id.chooseInstrUp, BASS);
		tap(W - 300, UP_BAR);
		click(R.id.record);
		// The black key right of white key 44 (note 76) shows at the right edge; bass ends at 75.
		int x = (int) (44.6 * key) - scrollUp.getScrollX() + 20;
		touch(MotionEvent.ACTION_DOWN, x, UP_BLACK);
		assertTrue(holds(up.getPressNumBlack(), 31));
		// The pool refuses to report a load of a sound that was never loaded.
		assertThrows(IllegalArgumentException.class,
				() -> shadowOf(up.getSnd()).notifyResourceLoaded(R.raw.bass21 + 76, true));

		// Stopping shows noInput, so the out-of-range note never reached the recording.
		click(R.id.record);
		assertEquals(text(R.string.noInput), toast());
	}

	@Test
	public void blackKeyCutByTheLeftEdgeIsTheKeyTouched() {
		chooseInstrument(R.id.chooseInstrUp, VIOLIN);
		for (int i = 0; i < 5; i++) {
			// The five taps bring the violin keyboard to its left stop.
			tap(W / 5 + 1, UP_BAR);
		}
		// At violin's left edge, white key 20 starts the screen and the black key right of white
		// key 19 (note 33, below violin's range) covers its first 0.4 key.
		touch(MotionEvent.ACTION_DOWN, key / 5, UP_BLACK);
		// key / 5 falls inside the black key's 0.4-key overlap, so black key 13 is pressed rather
		// than white key 20, and its own ACTION_UP releases it.
		assertTrue(holds(up.getPressNumBlack(), 13));
		assertFalse(holds(up.getPressNumWhite(), 20));
		touch(MotionEvent.ACTION_UP, key / 5, UP_BLACK);
		assertFalse(holds(up.getPressNumBlack(), 13));
	}
}
