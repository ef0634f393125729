package com.jalvodor.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a JsonMap into JSON text and back.
 */
public class JsonResolver
{
	public static String encode(JsonMap jsonMap)
	{
		return jsonMap.getJsonObject().toString();
	}

	/**
	 * @return the map, or null when the text is null or no JSON object
	 */
	public static JsonMap decodeJsonMap(String strText)
	{
		if (strText == null)
			return null;
		try
		{
			return new JsonMap(new JSONObject(strText));
		}
		catch (JSONException exp)
		{
			return null;
		}
	}
}
