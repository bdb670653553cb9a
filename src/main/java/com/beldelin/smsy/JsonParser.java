/*
 * Turns one recognizer result in JSON into plain text by joining the first candidate of every ws
 * entry. A parse failure is logged, and the text built up to that point is returned.
 */
package com.beldelin.smsy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the recognizer's iat results.
 */
public class JsonParser
{
	/**
	 * {"ws":[{"cw":[{"w":"..."}]},...]} gives the first candidate word of each ws entry, joined.
	 */
	public static String parseIatResult(String json)
	{
		StringBuilder ret = new StringBuilder();
		try
		{
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for(int i = 0; i < words.length(); i++)
			{
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Only index 0 of cw is read, so other candidates are dropped. An empty cw array
				// throws here, which ends the loop with the words taken so far.
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch(JSONException e)
		{
			LogWriter.writeLog2("parseIatResult failed:" + e.getMessage());
		}
		return ret.toString();
	}
}
