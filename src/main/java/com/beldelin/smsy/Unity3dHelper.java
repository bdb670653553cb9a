/*
 * Reads files packed in the app's assets by path. init must run first to take the activity's
 * AssetManager. getBytes reads a whole asset, getString decodes it as UTF-8, and isFileExists only
 * tries to open it. A failed open or read gives null or false rather than an exception.
 */
package com.beldelin.smsy;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the game's packaged files, the APK assets that its scripts can't open themselves.
 */
public class Unity3dHelper
{
	AssetManager m_assets;

	public void init(Activity activity)
	{
		m_assets = activity.getAssets();
	}

	/** The asset's whole content, or null when it can't be opened. */
	public byte[] getBytes(String path)
	{
		try
		{
			InputStream is = m_assets.open(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int iLen;
			while((iLen = is.read(buf)) > 0)
			{
				bos.write(buf, 0, iLen);
			}
			is.close();
			return bos.toByteArray();
		} catch(IOException e)
		{
			return null;
		}
	}

	public String getString(String path)
	{
		byte[] data = getBytes(path);
		// A missing asset stays null instead of becoming text.
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public boolean isFileExists(String path)
	{
		try
		{
			// Opening and closing at once is enough to test whether the asset is there; no bytes
			// are read.
			m_assets.open(path).close();
			return true;
		} catch(IOException e)
		{
			return false;
		}
	}
}
