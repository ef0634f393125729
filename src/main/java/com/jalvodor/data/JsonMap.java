package com.jalvodor.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object (org.json.JSONObject). A null value is stored as JSON null, so the key stays
 * present in the text.
 */
public class JsonMap
{
	private final JSONObject m_JsonObject;

	public JsonMap()
	{
		m_JsonObject = new JSONObject();
	}

	JsonMap(JSONObject jsonObject)
	{
		m_JsonObject = jsonObject;
	}

	JSONObject getJsonObject()
	{
		return m_JsonObject;
	}

	/**
	 * Stores a value; org.json refuses a null key and a number that is NaN or infinite.
	 */
	private void put(String strKey, Object oValue)
	{
		try
		{
			m_JsonObject.put(strKey, (oValue == null) ? JSONObject.NULL : oValue);
		}
		catch (JSONException exp)
		{
			throw new IllegalArgumentException(exp.getMessage(), exp);
		}
	}

	public void setString(String strKey, String strValue)
	{
		put(strKey, strValue);
	}

	public void setNumber(String strKey, Number nValue)
	{
		put(strKey, nValue);
	}

	public void setBoolean(String strKey, boolean bValue)
	{
		put(strKey, bValue);
	}

	public void setList(String strKey, JsonList listValue)
	{
		put(strKey, (listValue == null) ? null : listValue.getJsonArray());
	}

	/**
	 * @return the value as text (a number gives its digits), or null when missing or JSON null
	 */
	public String getString(String strKey)
	{
		Object oValue = m_JsonObject.opt(strKey);
		if (oValue == null || oValue == JSONObject.NULL)
			return null;
		return String.valueOf(oValue);
	}

	/**
	 * @return the value, false when missing (org.json also reads the text "true")
	 */
	public boolean getBoolean(String strKey)
	{
		return m_JsonObject.optBoolean(strKey, false);
	}

	/**
	 * @return the value when it is a JSON number, else nDefault
	 */
	public Number getNumber(String strKey, Number nDefault)
	{
		Object oValue = m_JsonObject.opt(strKey);
		return (oValue instanceof Number) ? (Number)oValue : nDefault;
	}

	/**
	 * @return the list, or null when missing or no JSON array
	 */
	public JsonList getList(String strKey)
	{
		return getList(strKey, null);
	}

	public JsonList getList(String strKey, JsonList listDefault)
	{
		JSONArray jsonArray = m_JsonObject.optJSONArray(strKey);
		return (jsonArray == null) ? listDefault : new JsonList(jsonArray);
	}
}
