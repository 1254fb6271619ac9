/*
 * Mutable holder for one key event, read and reordered by Midi: a time in milliseconds, a press
 * flag, the instrument and the note.
 */
package com.dalrivia.piano.activity;

public class TimeStamp {

	public long timeStamp;		
	public boolean isPlayEvent;
	public int instrument;
	public int note;
	
	public TimeStamp() {}
	
	public TimeStamp(long timeStamp, boolean ispress, int instrument, int note) {
		this.timeStamp = timeStamp;
		this.isPlayEvent = ispress;
		this.instrument = instrument;
		this.note = note;
	}
	
	
}
