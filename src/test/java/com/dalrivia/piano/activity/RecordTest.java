/*
 * Records from both keyboards into a MIDI file under MainActivity.recordPath and reads it back
 * with javax.sound.midi. It also covers the cases where stopping writes nothing: no notes were
 * played, or the name is left empty.
 */
package com.dalrivia.piano.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class RecordTest extends ScreenTestBase {

	@Test
	public void recordingSavesTheNotesOfBothKeyboardsToAMidiFile() throws Exception {
		// The lower keyboard plays organ, so its note must come out on its own channel with the
		// organ's program.
		chooseInstrument(R.id.chooseInstrDown, ORGAN);
		click(R.id.record);
		assertEquals(text(R.string.startRecording), toast());
		assertEquals(R.drawable.pause, imageOf(R.id.record));

		tap(whiteKeyX(scrollUp, 23), UP_WHITE);
		// The clock moves on half a second between the two taps, so the second note starts later
		// in the file.
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		tap(whiteKeyX(scrollDown, 24), DOWN_WHITE);
		click(R.id.record);
		assertEquals(R.drawable.record, imageOf(R.id.record));

		AlertDialog nameDialog = latestDialog();
		((EditText) shadowOf(nameDialog).getView()).setText("tune");
		// The name dialog's view is an EditText. The file read below, tune.mid, comes from the
		// name typed here.
		press(nameDialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(R.string.storeSucceed), toast());

		Track track = MidiSystem.getSequence(new File(MainActivity.recordPath + "tune.mid"))
				.getTracks()[0];
		List<String> notes = new ArrayList<>();
		List<String> programs = new ArrayList<>();
		long tick = 0;
		for (int i = 0; i < track.size(); i++) {
			MidiEvent event = track.get(i);
			// Meta events, such as the end of the track, are skipped, so only short messages are
			// compared.
			if (!(event.getMessage() instanceof ShortMessage)) {
				continue;
			}
			ShortMessage m = (ShortMessage) event.getMessage();
			if (m.getCommand() == ShortMessage.PROGRAM_CHANGE) {
				programs.add(m.getChannel() + ":" + m.getData1());
			} else {
				// Ticks must never decrease along the track.
				assertTrue(event.getTick() >= tick);
				tick = event.getTick();
				notes.add((m.getCommand() == ShortMessage.NOTE_ON ? "on " : "off ")
						+ m.getChannel() + ":" + m.getData1());
			}
		}
		// Piano C4 (60) on channel 0 at once; organ D4 (62) on channel 1 half a second later.
		assertArrayEquals(new String[] { "on 0:60", "on 1:62", "off 0:60", "off 1:62" },
				notes.toArray());
		// Channel 0 carries program 0 for the piano and channel 1 carries program 22 for the
		// organ.
		assertTrue(programs.contains("0:0"));
		assertTrue(programs.contains("1:22"));
	}

	@Test
	public void stoppingWithNoNotesAsksForNoName() {
		// With no notes played, stopping toasts noInput and opens no dialog: the latest dialog is
		// still the one from before.
		AlertDialog before = latestDialog();
		click(R.id.record);
		click(R.id.record);
		assertEquals(text(R.string.noInput), toast());
		assertSame(before, latestDialog());
	}

	@Test
	public void anEmptyNameWritesNothing() {
		click(R.id.record);
		tap(whiteKeyX(scrollUp, 23), UP_WHITE);
		click(R.id.record);
		// Pressing OK with the name field left empty toasts warning and writes no file into
		// recordPath.
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(R.string.warning), toast());
		String[] written = new File(MainActivity.recordPath).list();
		assertTrue(written == null || written.length == 0);
	}
}
