/*
 * Checks Midi's bytes by parsing them back with javax.sound.midi. It covers the one-note file and
 * its duration, variable-length deltas, the two-byte track length, and how recorded TimeStamps are
 * sorted. messages turns each short message in the first track into its command in hex, channel,
 * first data byte and tick.
 */
package com.dalrivia.piano.midi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrivia.piano.activity.TimeStamp;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Test;

public class MidiTest {

	/** The short messages of a file's one track, as "command channel:data1@tick". */
	private static List<String> messages(byte[] file) throws Exception {
		Track track = MidiSystem.getSequence(new ByteArrayInputStream(file)).getTracks()[0];
		List<String> out = new ArrayList<>();
		for (int i = 0; i < track.size(); i++) {
			MidiEvent event = track.get(i);
			if (event.getMessage() instanceof ShortMessage) {
				ShortMessage m = (ShortMessage) event.getMessage();
				out.add(Integer.toHexString(m.getCommand()) + " " + m.getChannel() + ":" + m.getData1()
						+ "@" + event.getTick());
			}
		}
		return out;
	}

	@Test
	public void singleNoteIsAOneNoteFileThatLastsTheInstrumentsDuration() throws Exception {
		Midi midi = new Midi();
		midi.setSingleNote(0x16, 60);
		// Organ C4 lasts 22 ticks of 1/16 s, which getDuration gives in milliseconds.
		assertEquals(Arrays.asList("c0 0:22@0", "90 0:60@0", "80 0:60@22"),
				messages(midi.getSingleNote()));
		// The key index counts from note 21, so 60 - 21 = 39. Twenty-two ticks of 1/16 s round to
		// (22000 + 500) / 16 = 1406 ms.
		assertEquals((1000 * 22 + 500) / 16, Midi.getDuration(0x16, 60 - 21));
	}

	@Test
	public void deltasOver127TakeTwoBytesAndOver16383AreCapped() {
		Midi midi = new Midi();
		// The empty file's length marks where the header ends, so the comparison below sees only
		// the added events.
		int header = midi.getSingleTrack().length;
		midi.addEvent(100, true, 0x00, 60);
		midi.addEvent(300, true, 0x41, 62);
		midi.addEvent(20000, false, 0x41, 62);
		byte[] track = midi.getSingleTrack();
		// A delta of 100 fits in one byte. A delta of 300 becomes 0x82 0x2c, since 2 * 128 + 44 =
		// 300. A delta of 20000 is over 16383 and is written as 0xff 0x7f, which is 16383. For
		// 0x41 the on status is 0x96 with velocity 0x64, and the off status is 0x86 with velocity
		// 0.
		assertArrayEquals(new byte[] { 100, (byte) 0x90, 60, 0x7f,
				(byte) 0x82, 0x2c, (byte) 0x96, 62, 0x64,
				(byte) 0xff, 0x7f, (byte) 0x86, 62, 0 },
				Arrays.copyOfRange(track, header, track.length));
	}

	@Test
	public void aTrackOver255BytesGetsItsLengthInTwoBytes() throws Exception {
		Midi midi = new Midi();
		for (int i = 0; i < 60; i++) {
			// Sixty events four ticks apart alternate between on and off for notes 40 to 99, which
			// makes the track longer than 255 bytes.
			midi.addEvent(4, i % 2 == 0, 0x1c, 40 + i);
		}
		midi.addFooter();
		midi.setTrackSize();
		byte[] file = midi.getSingleTrack();
		// By the MIDI layout, the 14-byte header and the 4-byte track tag come first, then the
		// track length in bytes 18 to 21. The data starts at byte 22.
		int length = file.length - 22;
		assertTrue(length > 255);
		assertArrayEquals(new byte[] { 0, 0, (byte) (length >> 8), (byte) length },
				Arrays.copyOfRange(file, 18, 22));
		List<String> parsed = messages(file);
		// The first added event, note 40 on at tick 4, is the tenth short message. The last, note
		// 99 off, is at 60 * 4 = 240, so the deltas add up.
		assertEquals("90 3:40@4", parsed.get(9));
		assertEquals("80 3:99@240", parsed.get(parsed.size() - 1));
	}

	@Test
	public void eventSequenceSortsEventsByTimeWithTheirNotes() {
		ArrayList<TimeStamp> recorded = new ArrayList<>();
		recorded.add(new TimeStamp(300, false, 0, 30));
		recorded.add(new TimeStamp(100, true, 0, 10));
		recorded.add(new TimeStamp(200, true, 22, 20));
		Midi midi = new Midi();
		midi.setTimeStampArrayList(recorded);
		TimeStamp[] sequence = midi.getEventSequence();
		for (int i = 0; i < 3; i++) {
			// Events added at 300, 100 and 200 come back in the order 100, 200, 300, each keeping
			// its own note, instrument and on/off flag.
			assertEquals(100 * (i + 1), sequence[i].timeStamp);
			assertEquals(10 * (i + 1), sequence[i].note);
		}
		assertEquals(22, sequence[1].instrument);
		assertFalse(sequence[2].isPlayEvent);
	}
}
