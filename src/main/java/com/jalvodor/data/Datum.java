package com.jalvodor.data;

/**
 * An object that reads itself from and writes itself to a JSON object.
 */
public abstract class Datum
{
	/**
	 * Reads the fields from jsonMap, the decoded form of strJson.
	 */
	protected abstract void jsonLoad(String strJson, JsonMap jsonMap) throws Exception;

	/**
	 * Writes the fields into jsonMap. strJson is null: the text is made from jsonMap afterwards.
	 */
	protected abstract void jsonSave(String strJson, JsonMap jsonMap);

	/**
	 * Loads this object from JSON text.
	 * @throws Exception when the text is no JSON object, or from jsonLoad
	 */
	public void jsonDecompose(String strJson) throws Exception
	{
		JsonMap jsonMap = JsonResolver.decodeJsonMap(strJson);
		if (jsonMap == null)
			throw new Exception("数据不是有效的JSON对象");
		jsonLoad(strJson, jsonMap);
	}

	/**
	 * @return this object as JSON text
	 */
	public String jsonCompose()
	{
		JsonMap jsonMap = new JsonMap();
		jsonSave(null, jsonMap);
		return JsonResolver.encode(jsonMap);
	}
}
