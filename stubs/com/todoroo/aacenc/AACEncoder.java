// Replacement for the aacenc library's encoder (stubs/): hands the work on to Debian's ffmpeg, which
// reads raw 16-bit little-endian PCM from its standard input and writes an ADTS .aac file.
package com.todoroo.aacenc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class AACEncoder {
	private Process ffmpeg;
	private OutputStream pcm;

	public void init(int bitRate, int channels, int sampleRate, int bitsPerSample, String outFile) {
		try {
			ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "s16le", "-ar",
					String.valueOf(sampleRate), "-ac", String.valueOf(channels), "-i", "pipe:0",
					"-c:a", "aac", "-b:a", String.valueOf(bitRate), "-f", "adts", outFile)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pcm = ffmpeg.getOutputStream();
	}

	public void encode(byte[] data) {
		try {
			pcm.write(data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void uninit() {
		try {
			pcm.close();
			ffmpeg.waitFor();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
