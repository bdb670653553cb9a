package com.beldelin.smsy;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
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
		try
		{
			PrintWriter pw = new PrintWriter(new FileWriter(m_strLogFilePath, true));
			pw.println(strTime + " " + strTxt);
			pw.close();
		} catch(IOException e)
		{
			android.util.Log.i("xfvoice", "writeLog2 failed:" + e.getMessage());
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
