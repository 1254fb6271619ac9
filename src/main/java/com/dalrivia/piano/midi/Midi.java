/*
 * Builds a single-track MIDI byte stream and saves it as a ".mid" file, and separately patches a
 * fixed one-note template. The constructor seeds singleTrack with the header and setup constants.
 * genMidi then sorts the TimeStamp list given to setTimeStampArrayList, appends one event per
 * entry with tick deltas, adds the footer, inserts the track length and writes the bytes under
 * MainActivity.recordPath, named by songTitle. setSingleNote and getSingleNote work only on the
 * singleNote array. getDuration turns the same per-note table and instrument factors into
 * milliseconds.
 */
package com.dalrivia.piano.midi;

import android.os.Environment;

import com.dalrivia.piano.activity.MainActivity;
import com.dalrivia.piano.activity.TimeStamp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class Midi {
	private static final byte[] MIDI_HEAD = { 0x4d, 0x54, 0x68, 0x64, 0x00, 
		0x00, 0x00, 0x06, 0x00, 0x01, 0x00, 0x01, 0x00, 0x10 };

	private static final byte[] TRACK_HEAD = { 0x4d, 0x54, 0x72, 0x6b};

	private static final byte[] TEMPO = { 0x00, (byte) 0xff, 0x51, 0x03, 0x0f,
		0x42, 0x40 };

	private static final byte[] KEY_SIG = { 0x00, (byte) 0xff, 0x59, 0x02, 0x00, 0x00 };

	private static final byte[] TIME_SIG = { 0x00, (byte) 0xff, 0x58, 0x04,
		0x04, 0x02, 0x30, 0x08 };

	private static final byte[] FOOTER = { 0x01, (byte) 0xff, 0x2f, 0x00 };

	private byte[] trackEvent = new byte[11];

	/**
	 * A complete one-note file template. setSingleNote overwrites bytes 45, 48, 50 and 52 in
	 * place, so getSingleNote always returns this same array and a later call changes what earlier
	 * callers hold.
	 */
	private byte[] singleNote={0x4d, 0x54, 0x68, 0x64, 0x00, 
		0x00, 0x00, 0x06, 0x00, 0x01, 0x00, 0x01, 0x00 ,0x10, 
		0x4d, 0x54, 0x72, 0x6b, 0x00, 0x00, 0x00, 0x24, 
		0x00,(byte)0xff, 0x51, 0x03, 0x0f, 0x42, 0x40, 
		0x00,(byte)0xff, 0x59, 0x02, 0x00,0x00,
		0x00,(byte)0xff, 0x58, 0x04,
		0x04, 0x02, 0x30, 0x08, 0x00,(byte)0xc0,0x00,
		0x00,(byte)0x90,0x15,0x7f,0x00,(byte)0x80,0x15,0x00, 
		0x00,(byte)0xff, 0x2f, 0x00 };
	
	/**
	 * Filled by init, then addEvent, addFooter and setTrackSize in that order. Nothing clears it,
	 * so a second genMidi on the same instance appends after the first footer and inserts a second
	 * length.
	 */
	private ArrayList<Byte> singleTrack = new ArrayList<Byte>();
	/**
	 * Appended once by init after the setup constants. Its nine program values appear in the same
	 * order as the instrument cases in addEvent, whose status low digit runs 0 to 8 in that order.
	 */
	private byte[] setInstru = { 0x00, (byte) 0xc0,
			0x00, 0x00, (byte) 0xc1, 0x16, 0x00,
			(byte) 0xc2, 0x1a, 0x00, (byte) 0xc3, 0x1c, 0x00,
			(byte) 0xc4, 0x28, 0x00, (byte) 0xc5, 0x38,0x00,
			(byte) 0xc6, 0x41,0x00, (byte) 0xc7, 0x6b,
			0x00, (byte) 0xc8, 0x74
	};
	private static final int NUM_NOTES = 88;
	/**
	 * Holds 88 entries, one per key, indexed from 0 for LOWEST_NOTE. noteOff subtracts LOWEST_NOTE
	 * before indexing, while getDuration uses the note it is given as the index.
	 */
	private static int[] durationArr = { 30, 30, 25, 25, 25, 25, 25, 25, 25, 
		25, 25, 25, 25, 25, 13, 13, 13, 13, 13, 13, 13, 13,
		13, 13, 13, 13, 11, 11, 11, 11, 11, 
		11, 11, 11, 11, 11, 11, 11, 10, 10, 10, 10, 10, 10,
		10, 10, 10, 10, 10, 10, 9, 9, 9, 9, 9, 9, 9, 9, 9, 
		9, 9, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 6, 6 };
	private ArrayList<TimeStamp> timeStampArrayList;
	// the default song title
	private String songTitle = "default";
	/**
	 * The range 0x15 to 0x6c spans 88 values, matching NUM_NOTES and durationArr. genMidi adds
	 * LOWEST_NOTE to each zero-based event note.
	 */
	private final static int LOWEST_NOTE = 0x15;
	private final static int HIGHEST_NOTE = 0x6c;
	
	/**
	 * The note must lie between LOWEST_NOTE and HIGHEST_NOTE, or noteOff indexes outside
	 * durationArr.
	 */
	public void setSingleNote(int instrument,int note){
		progChange(instrument);
		noteOn(note);
		noteOff(instrument,note);	
	}
	
	
	public byte[] getSingleNote(){
		return singleNote;
	}
	
	private void progChange(int instrument){
		singleNote[45]=(byte)instrument;
		
	}
	private void noteOn(int note){
		singleNote[48]=(byte)note;
		singleNote[52]=(byte)note;
	}
	/**
	 * Scales the table value by a per-instrument factor. Instruments not listed keep the factor
	 * 1.0.
	 */
	private void noteOff(int instrument,int note){
		float instruAlpha = 1.0f;
		switch (instrument) {
		  case 0x00: instruAlpha=1.0f;break;
		  case 0x16: instruAlpha=2.2f;break;
		  case 0x1a: instruAlpha=1.0f;break;
		  case 0x1c: instruAlpha=1.5f;break;
		  case 0x28: instruAlpha=2.2f;break;
		  case 0x38: instruAlpha=1.6f;break;
		  case 0x41: instruAlpha=2.5f;break;
		  case 0x6b: instruAlpha=0.7f;break;
		  case 0x74: instruAlpha=1.0f;break;
		  default: break;
		}
		// Example: note 0x15 with instrument 0x41 reads index 0, so 30 * 2.5 gives 75, which is
		// stored as the duration byte. The largest result, 75, fits in a byte.
		int duration=(int)(durationArr[note-LOWEST_NOTE] * instruAlpha);
		singleNote[50]=(byte)duration;
	}
	
	/**
	 * Here the note is the zero-based index 0 to 87, not the offset note number used by
	 * setSingleNote.
	 */
	public static long getDuration(int instrument,int note){
		float instruAlpha = 1.0f;
		switch (instrument) {
		  case 0x00: instruAlpha=1.0f;break;
		  case 0x16: instruAlpha=2.2f;break;
		  case 0x1a: instruAlpha=1.0f;break;
		  case 0x1c: instruAlpha=1.5f;break;
		  case 0x28: instruAlpha=2.2f;break;
		  case 0x38: instruAlpha=1.6f;break;
		  case 0x41: instruAlpha=2.5f;break;
		  case 0x6b: instruAlpha=0.7f;break;
		  case 0x74: instruAlpha=1.0f;break;
		  default: break;
		}
		long duration=(long)(durationArr[note] * instruAlpha);
		// Example: instrument 0x16 at index 0 gives 30 * 2.2f, truncated to 66. Then (66000 + 500)
		// / 16 is 4156 after integer division.
		return (1000*duration+500)/(4*4);
	}
	
	public Midi() {
		init();
	}

	private int getSize() {
		return (TEMPO.length + KEY_SIG.length + TIME_SIG.length
				+ trackEvent.length + FOOTER.length);
	}

	/**
	 * Called by the constructor; calling it again appends a second full header to singleTrack.
	 */
	public void init() {
		int i;
		for (i = 0; i < MIDI_HEAD.length; i++)
			singleTrack.add(MIDI_HEAD[i]);
		for (i = 0; i < TRACK_HEAD.length; i++)
			singleTrack.add(TRACK_HEAD[i]);
		for (i = 0; i < TEMPO.length; i++)
			singleTrack.add(TEMPO[i]);
		for (i = 0; i < KEY_SIG.length; i++)
			singleTrack.add(KEY_SIG[i]);
		for (i = 0; i < TIME_SIG.length; i++)
			singleTrack.add(TIME_SIG[i]);

		for (i = 0; i < setInstru.length; i++)
			singleTrack.add(setInstru[i]);
	}

	/**
	 * Each byte is widened to int before conversion, so values at or above 0x80 print
	 * sign-extended, for example 0xff prints as ffffffff.
	 */
	public void printSingleTrack() {
		for (int i = 0; i < singleTrack.size(); i++)
			System.out.println(Integer.toHexString(singleTrack.get(i)));
	}

	/**
	 * Appends a delta of one or two bytes, then three event bytes. Press events use velocity 0x7f
	 * for instrument 0x00 and 0x64 otherwise; release events use velocity 0.
	 */
	public void addEvent(int delta, boolean ispress, int instrument, int note) {
		int velocity;
		if (instrument == 0x00) {
			velocity = 0x7f;
		} else {
			velocity = 0x64;
		}
		// Deltas are capped at 16383 so they fit in two 7-bit groups. For example, 20000 becomes
		// 16383, which is written as 0xff then 0x7f.
		if (delta >= (int) Math.pow(2, 14)) {
			delta = (int) Math.pow(2, 14) - 1;
		}
		// Example: a delta of 300 writes 300 / 128 + 0x80 = 0x82, then 300 % 128 = 44.
		if (delta > 0x7f) {
			int highDelta = delta / (int) Math.pow(2, 7) + 0x80;
			singleTrack.add((byte) highDelta);
			delta %= (int) Math.pow(2, 7);
		}
		singleTrack.add((byte) (delta));
		// An instrument not listed in either switch still leaves its delta bytes in the list but
		// adds no event bytes.
		if (ispress) {
			switch (instrument) {
			case 0x00:
				singleTrack.add((byte) (0x90));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (velocity));
				break;

			case 0x16:
				singleTrack.add((byte) (0x91));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (velocity));
				break;

			case 0x1a:
				singleTrack.add((byte) (0x92));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (velocity));
				break;

			case 0x1c:
				singleTrack.add((byte) (0x93));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (velocity));
				break;

			case 0x28:
				singleTrack.add((byte) (0x94));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (velocity));
				break;
			case 0x38:
				singleTrack.add((byte) (0x95));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (velocity));
				break;

			case 0x41:
				singleTrack.add((byte) (0x96));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (velocity));
				break;

			case 0x6b:
				singleTrack.add((byte) (0x97));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (velocity));
				break;

			case 0x74:
				singleTrack.add((byte) (0x98));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (velocity));
				break;

			default:
				break;
			}
		} else {
			switch (instrument) {
			case 0x00:
				singleTrack.add((byte) (0x80));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (0x00));
				break;

			case 0x16:
				singleTrack.add((byte) (0x81));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (0x00));
				break;

			case 0x1a:
				singleTrack.add((byte) (0x82));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (0x00));
				break;

			case 0x1c:
				singleTrack.add((byte) (0x83));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (0x00));
				break;

			case 0x28:
				singleTrack.add((byte) (0x84));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (0x00));
				break;
			case 0x38:
				singleTrack.add((byte) (0x85));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (0x00));
				break;

			case 0x41:
				singleTrack.add((byte) (0x86));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (0x00));
				break;

			case 0x6b:
				singleTrack.add((byte) (0x87));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (0x00));
				break;

			case 0x74:
				singleTrack.add((byte) (0x88));
				singleTrack.add((byte) (note));
				singleTrack.add((byte) (0x00));
				break;

			default:
				break;
			}
		}
	}

	public void addFooter() {
		for (int i = 0; i < FOOTER.length; i++)
			singleTrack.add(FOOTER[i]);
	}

	/**
	 * Call this once, after addFooter, so the count covers every byte after the track header. The
	 * insertion index 18 equals MIDI_HEAD.length (14) plus TRACK_HEAD.length (4).
	 */
	public void setTrackSize() {
		int size = singleTrack.size() - MIDI_HEAD.length - TRACK_HEAD.length;

		// the four length bytes are inserted in reverse order at index 18,
		// right after the track header, giving a big-endian track length
		if (size < (int) Math.pow(2, 8) - 1) {
			singleTrack.add(18, (byte) (size));
			singleTrack.add(18, (byte) (0x00));
			singleTrack.add(18, (byte) (0x00));
			singleTrack.add(18, (byte) (0x00));
		}

		else {
			// Example: a size of 300 inserts 44 and then 1, giving the bytes 0, 0, 1, 44. Sizes of
			// 65536 or more keep only their low two bytes, and the top two are written as zero.
			int temp;
			temp = size % 256;
			singleTrack.add(18, (byte) (temp));
			temp = size / 256;
			temp %= 256;
			singleTrack.add(18, (byte) (temp));
			singleTrack.add(18, (byte) (0x00));
			singleTrack.add(18, (byte) (0x00));
		}
	}

	public byte[] getSingleTrack() {
		byte[] bytes = new byte[singleTrack.size()];
		for (int i = 0; i < singleTrack.size(); i++)
			bytes[i] = singleTrack.get(i);
		return bytes;
	}

	/**
	 * Requires setTimeStampArrayList to have been given a non-empty list; otherwise reading
	 * eventSequence[0] fails. The earliest event always gets a delta of 0.
	 */
	public boolean genMidi() {
		TimeStamp[] eventSequence = getEventSequence();
		addEvent(0, eventSequence[0].isPlayEvent, eventSequence[0].instrument,
				eventSequence[0].note + LOWEST_NOTE);
		for (int i = 1; i < eventSequence.length; i++) {
			// milliseconds to ticks (16 per second), rounded
			int delta = (int) ((((eventSequence[i].timeStamp - eventSequence[i - 1].timeStamp) * 16L) + 500L) / 1000L);
			addEvent(delta, eventSequence[i].isPlayEvent,
					eventSequence[i].instrument,
					eventSequence[i].note + LOWEST_NOTE);
		}
		this.addFooter();
		this.setTrackSize();
		return this.writeToSdcard(getSingleTrack());

	}

	// sorts the events by time stamp
	public TimeStamp[] getEventSequence() {
		// The array holds the list's own TimeStamp references, so the selection sort's field swaps
		// reorder the contents of the caller's objects. The list keeps its object order, but
		// afterwards it also reads in time order.
		TimeStamp[] eventSequence = new TimeStamp[timeStampArrayList.size()];
		for (int i = 0; i < timeStampArrayList.size(); i++) {
			eventSequence[i] = timeStampArrayList.get(i);
		}
		for (int i = 0; i < eventSequence.length; i++) {
			long lowest = eventSequence[i].timeStamp;
			int index = i;
			for (int j = i + 1; j < eventSequence.length; j++)
				if (eventSequence[j].timeStamp < lowest) {
					lowest = eventSequence[j].timeStamp;
					index = j;
				}
			if (index != i) {
				// swap the contents of eventSequence[i] and eventSequence[index]
				long tempTimeStamp = eventSequence[i].timeStamp;
				boolean tempIsPlay = eventSequence[i].isPlayEvent;
				int tempInstrument = eventSequence[i].instrument;
				int tempNote = eventSequence[i].note;

				eventSequence[i].timeStamp = eventSequence[index].timeStamp;
				eventSequence[i].isPlayEvent = eventSequence[index].isPlayEvent;
				eventSequence[i].instrument = eventSequence[index].instrument;
				eventSequence[i].note = eventSequence[index].note;

				eventSequence[index].timeStamp = tempTimeStamp;
				eventSequence[index].isPlayEvent = tempIsPlay;
				eventSequence[index].instrument = tempInstrument;
				eventSequence[index].note = tempNote;
			}
		}
		return eventSequence;
	}

	public void setTimeStampArrayList(ArrayList<TimeStamp> timeStampArrayList) {
		this.timeStampArrayList = timeStampArrayList;
	}

	/**
	 * Returns true only when the write completes. Shared, unmounted or any other non-mounted state
	 * just prints the state and returns false.
	 */
	public boolean writeToSdcard(byte[] bytes) {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File myfile_dir = new File(MainActivity.recordPath);
			if (!myfile_dir.exists()) {
				myfile_dir.mkdirs();
			}
			ByteBuffer dataBuffer = ByteBuffer.allocate(bytes.length);
			for (int k = 0; k < bytes.length; k++) {
				dataBuffer.put(bytes[k]);
			}
			
			try (FileOutputStream fos = new FileOutputStream(MainActivity.recordPath
						+ songTitle + ".mid");
					FileChannel foc = fos.getChannel()) {
				// The puts leave the buffer position at its end, so without the rewind the write
				// would find no bytes to send.
				dataBuffer.rewind();
				foc.write(dataBuffer);
				return true;
			} catch (FileNotFoundException fe) {
				System.out.println("file wrong");
				fe.printStackTrace();
			} catch (IOException e) {
				System.out.println("io wrong");
				e.printStackTrace();
			}
			return false;

		} else if (state.equals(Environment.MEDIA_SHARED)) {
			System.out.println("file system state: " + state + "=============>");
		} else {
			System.out.println("file system state: " + state);
		}
		return false;
	}


	/**
	 * Takes effect only if called before genMidi, since writeToSdcard builds the file name from it
	 * at write time.
	 */
	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}

}
