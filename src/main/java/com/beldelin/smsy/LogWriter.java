/*
 * Keeps one log path for the whole process and appends time-stamped UTF-8 lines to it, while
 * writeBytes does the raw file work for the log and any other caller. open must run first, because
 * writeLog2 quietly drops lines while no path is set. Both are synchronized on the class, so calls
 * to them from different threads run one at a time.
 */
package com.beldelin.smsy;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The voice module's log file, and its raw file writes. Until open is called the log writes
 * nothing.
 */
public class LogWriter
{
	private static String m_strLogFilePath = null;

	/** Makes strFilePath the log. bAppend keeps what it held, otherwise it is emptied. */
	public static synchronized void open(String strFilePath, boolean bAppend)
	{
		m_strLogFilePath = strFilePath;
		if(!bAppend)
		{
			// Writing zero bytes with overwrite on empties the file, or creates it if it is
			// missing.
			writeBytes(strFilePath, new byte[0], 0, true);
		}
	}

	/** Appends one time-stamped line to the log. */
	public static synchronized void writeLog2(String strTxt)
	{
		if(null == m_strLogFilePath)
		{
			return;
		}
		String strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		byte[] line = (strTime + " " + strTxt + "\n").getBytes(StandardCharsets.UTF_8);
		// If the append fails, the failure goes to the Android log, because writing it to the same
		// file would fail again.
		if(!writeBytes(m_strLogFilePath, line, line.length, false))
		{
			android.util.Log.i("xfvoice", "writeLog2 failed:" + m_strLogFilePath);
		}
	}

	/**
	 * Writes the first iLen bytes of data to strFileName. bOverwrite true replaces the file, false
	 * appends to it. Returns false when the write fails.
	 */
	public static boolean writeBytes(String strFileName, byte[] data, int iLen, boolean bOverwrite)
	{
		try
		{
			// The FileOutputStream append flag is the inverse of bOverwrite.
			FileOutputStream fos = new FileOutputStream(strFileName, !bOverwrite);
			fos.write(data, 0, iLen);
			fos.close();
			return true;
		} catch(IOException e)
		{
			return false;
		}
	}
}
