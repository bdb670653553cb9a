/*
 * Streams a raw PCM file to an AudioTrack on a background thread. The caller sets the path and the
 * three format fields before execute. The track and the read buffer are both sized to the minimum
 * buffer for that format. A read error is logged, and the track is still stopped and released.
 */
package com.beldelin.smsy;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays a raw PCM file in the background, in the format the fields give.
 */
public class PlayTask extends AsyncTask<Void, Void, Void>
{
	String audioFile;
	int frequence;
	int channelConfig;
	int audioEncoding;

	@Override
	protected Void doInBackground(Void... params)
	{
		int bufferSize = AudioTrack.getMinBufferSize(frequence, channelConfig, audioEncoding);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, frequence, channelConfig,
				audioEncoding, bufferSize, AudioTrack.MODE_STREAM);
		byte[] buffer = new byte[bufferSize];
		try
		{
			FileInputStream fis = new FileInputStream(audioFile);
			track.play();
			int iLen;
			// Each read of up to one buffer is written straight to the track. In stream mode the
			// write blocks until the track takes the data, so playback sets the pace.
			while((iLen = fis.read(buffer)) > 0)
			{
				track.write(buffer, 0, iLen);
			}
			fis.close();
		} catch(IOException e)
		{
			LogWriter.writeLog2("PlayTask failed:" + e.getMessage());
		}
		track.stop();
		track.release();
		return null;
	}
}
