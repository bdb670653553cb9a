// Replacement for the aacenc library's remuxer (stubs/): has Debian's ffmpeg copy the AAC stream of
// an ADTS file into an .m4a container.
package com.todoroo.aacenc;

import android.content.Context;

import java.io.IOException;

public class AACToM4A {
	public void convert(Context context, String aacFile, String m4aFile) throws IOException {
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", aacFile, "-c", "copy",
				m4aFile).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		try {
			if (ffmpeg.waitFor() != 0) {
				throw new IOException("ffmpeg could not remux " + aacFile);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}
}
