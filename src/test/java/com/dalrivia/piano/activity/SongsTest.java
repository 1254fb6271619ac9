/*
 * Checks the load dialog. Songs under recordPath are listed without their suffix, the chosen one
 * plays, and the neutral button deletes it. It also checks the toasts shown when there is no song
 * or storage is not mounted. saveSongs creates empty files and registers each with
 * ShadowMediaPlayer so the player can open it. choose opens the list and clicks the named item,
 * and leaves the dialog open for the test to press a button.
 */
package com.dalrivia.piano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SongsTest extends ScreenTestBase {

	/** Saves empty song files that the player can open, and a file that is no song. */
	static void saveSongs(String... names) throws Exception {
		// recordPath may not exist yet, so the folder is made before the files are created.
		new File(MainActivity.recordPath).mkdirs();
		for (String name : names) {
			new File(MainActivity.recordPath + name).createNewFile();
			// MediaInfo(1000, 0) gives the player a 1000 ms duration and no preparation delay, so
			// an empty file can still be started.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MainActivity.recordPath + name),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		// notes.txt is no song. The list of two below shows it is left out.
		new File(MainActivity.recordPath + "notes.txt").createNewFile();
	}

	/** Opens the song list and chooses the song with that name. */
	AlertDialog choose(String song) {
		click(R.id.load);
		AlertDialog dialog = latestDialog();
		List<CharSequence> songs = Arrays.asList(shadowOf(dialog).getItems());
		// The item index is the song's place in the dialog's own list.
		shadowOf(dialog).clickOnItem(songs.indexOf(song));
		return dialog;
	}

	@Test
	public void songsAreListedWithoutSuffixAndPlayPlaysTheChosenOne() throws Exception {
		saveSongs("first.mid", "second.MID");
		click(R.id.load);
		List<CharSequence> songs = Arrays.asList(shadowOf(latestDialog()).getItems());
		// Three files give two items: notes.txt is left out, and both .mid and .MID are cut off.
		assertEquals(2, songs.size());
		assertTrue(songs.containsAll(Arrays.asList("first", "second")));

		press(choose("second"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(player.isPlaying());
		// The file that plays keeps its upper-case suffix.
		assertEquals(DataSource.toDataSource(MainActivity.recordPath + "second.MID"),
				shadowOf(player).getDataSource());
	}

	@Test
	public void deleteRemovesOnlyTheChosenSong() throws Exception {
		saveSongs("first.mid", "second.mid");
		AlertDialog dialog = choose("first");
		// The neutral button deletes only the chosen song. The negative button below closes the
		// dialog and deletes nothing.
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(new File(MainActivity.recordPath + "first.mid").exists());
		assertTrue(new File(MainActivity.recordPath + "second.mid").exists());

		dialog = choose("second");
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertTrue(new File(MainActivity.recordPath + "second.mid").exists());
	}

	@Test
	public void loadingWhileRecordingStopsItAndNoSongGivesAToast() {
		AlertDialog before = latestDialog();
		// Loading while recording stops the recording, so the icon is back to record. With no song
		// saved, only noSong is toasted and no dialog opens.
		click(R.id.record);
		click(R.id.load);
		assertEquals(text(R.string.noSong), toast());
		assertSame(before, latestDialog());
		assertEquals(R.drawable.record, imageOf(R.id.record));
		click(R.id.record);
		assertEquals(text(R.string.startRecording), toast());
	}

	@Test
	public void storageNotMountedGivesItsState() {
		// The toast gives the storage state after a fixed prefix.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.load);
		assertEquals("file system state: " + Environment.MEDIA_REMOVED, toast());
	}
}
