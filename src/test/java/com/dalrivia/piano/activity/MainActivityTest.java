/*
 * Checks MainActivity around its life cycle: the store recommendation shown on create, and
 * pausing, resuming and destroying while a song plays. It also checks that saving state ends a
 * recording and that an asset is copied to external storage. acceptRecommendation presses the
 * recommendation dialog's positive button and returns the intent it started, read through
 * Robolectric's activity shadow.
 */
package com.dalrivia.piano.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MainActivityTest extends ScreenTestBase {

	/** Presses OK on the recommendation that onCreate showed and returns the page it opened. */
	Intent acceptRecommendation(MainActivity shown) {
		AlertDialog dialog = latestDialog();
		assertEquals(text(R.string.recommendTitle), shadowOf(dialog).getTitle());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		return shadowOf(shown).getNextStartedActivity();
	}

	@Test
	public void recommendationOpensTheStorePageOfTheMissingPackage() {
		// The intent opens the page as a market details URI for a single package id, with the
		// store app named as its package.
		Intent intent = acceptRecommendation(activity);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("com.android.vending", intent.getPackage());
		Uri page = intent.getData();
		assertEquals("market://details?id=" + page.getQueryParameter("id"), page.toString());

		// Once that package is installed, nothing is recommended.
		shadowOf(activity.getPackageManager()).addPackage(page.getQueryParameter("id"));
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void inChinaTheStorePageIsNotTiedToTheStoreApp() {
		Locale locale = Locale.getDefault();
		// The default locale is changed before the activity is built and restored in finally, so
		// later tests see the locale they started with.
		try {
			Locale.setDefault(Locale.CHINA);
			MainActivity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
			idle();
			Intent intent = acceptRecommendation(shown);
			// Under Locale.CHINA the intent names no package, but it keeps the same market URI
			// form.
			assertNull(intent.getPackage());
			assertTrue(intent.getData().toString().startsWith("market://details?id="));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void pauseAndResumePauseAndRestartTheSongAndDestroyReleasesThePlayer() throws Exception {
		SongsTest.saveSongs("tune.mid");
		click(R.id.load);
		// Pressing OK starts the saved song. player is the MediaPlayer caught by the create
		// listener in ScreenTestBase.
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(player.isPlaying());
		controller.pause();
		assertFalse(player.isPlaying());
		controller.resume();
		assertTrue(player.isPlaying());
		// Destroying the activity must leave the player's shadow in state END.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void savingStateStopsARecording() {
		click(R.id.record);
		// Saving state while recording puts the icon back to record, and the next click starts a
		// new recording, shown by the pause icon.
		controller.saveInstanceState(new Bundle());
		assertEquals(R.drawable.record, imageOf(R.id.record));
		click(R.id.record);
		assertEquals(R.drawable.pause, imageOf(R.id.record));
	}

	@Test
	public void checkFileCopiesAnAssetToExternalStorageOnce() throws Exception {
		byte[] asset;
		try (InputStream in = activity.getAssets().open("demo.mid")) {
			asset = in.readAllBytes();
		}
		// The first call copies demo.mid into PianoHero on external storage. After the copy is
		// changed, a second call leaves it as it is.
		activity.checkFile("demo.mid");
		File copy = new File(Environment.getExternalStorageDirectory(), "PianoHero/demo.mid");
		assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));

		Files.write(copy.toPath(), "changed".getBytes());
		activity.checkFile("demo.mid");
		assertEquals("changed", new String(Files.readAllBytes(copy.toPath())));
	}
}
