package com.dalrivia.piano.activity;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start: ScreenTestBase builds MainActivity as the host does, on a 1280x720 landscape display
 * with external storage mounted; this writes what the screen shows to target/screen.png. Its name
 * is not one that surefire picks up by itself; the README's start command names it.
 */
public class ShowScreen extends ScreenTestBase {

	@Test
	public void start() throws Exception {
		// Relative to the working directory; the target folder must exist or the stream throws.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			screenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
