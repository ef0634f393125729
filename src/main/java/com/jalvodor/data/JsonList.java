package com.jalvodor.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON array (org.json.JSONArray).
 */
public class JsonList
{
	private final JSONArray m_JsonArray;

	public JsonList()
	{
		m_JsonArray = new JSONArray();
	}

	JsonList(JSONArray jsonArray)
	{
		m_JsonArray = jsonArray;
	}

	JSONArray getJsonArray()
	{
		return m_JsonArray;
	}

	public int size()
	{
		return m_JsonArray.length();
	}

	/**
	 * @return the entry, or null when it is no JSON object or the index is out of range
	 */
	public JsonMap getMap(int nIndex)
	{
		JSONObject jsonObject = m_JsonArray.optJSONObject(nIndex);
		return (jsonObject == null) ? null : new JsonMap(jsonObject);
	}

	/**
	 * @return the entry, or null when it is no JSON array or the index is out of range
	 */
	public JsonList getList(int nIndex)
	{
		JSONArray jsonArray = m_JsonArray.optJSONArray(nIndex);
		return (jsonArray == null) ? null : new JsonList(jsonArray);
	}

	/**
	 * @return the entry as text, or null when it is JSON null or the index is out of range
	 */
	public String getString(int nIndex)
	{
		Object oValue = m_JsonArray.opt(nIndex);
		if (oValue == null || oValue == JSONObject.NULL)
			return null;
		return String.valueOf(oValue);
	}

	public void addMap(JsonMap mapValue)
	{
		m_JsonArray.put((mapValue == null) ? JSONObject.NULL : mapValue.getJsonObject());
	}

	public void addList(JsonList listValue)
	{
		m_JsonArray.put((listValue == null) ? JSONObject.NULL : listValue.getJsonArray());
	}

	public void addString(String strValue)
	{
		m_JsonArray.put((strValue == null) ? JSONObject.NULL : strValue);
	}
}
