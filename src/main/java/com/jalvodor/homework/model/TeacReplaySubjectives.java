package com.jalvodor.homework.model;

import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;

import java.util.ArrayList;

/**
 * The corrections of a sheet's subjective questions.
 */
public class TeacReplaySubjectives extends ArrayList<TeacReplaySubjective>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds a correction for each JSON object of the list (null adds none).
	 */
	void jsonImport(JsonList jsonList)
	{
		int nCount = (jsonList == null) ? 0 : jsonList.size();
		for (int i = 0; i < nCount; i++)
		{
			JsonMap jsonMap = jsonList.getMap(i);
			if (jsonMap == null)
				continue;
			TeacReplaySubjective subjective = new TeacReplaySubjective();
			subjective.jsonImport(jsonMap);
			add(subjective);
		}
	}

	JsonList jsonExport()
	{
		JsonList jsonList = new JsonList();
		for (TeacReplaySubjective subjective : this)
		{
			JsonMap jsonMap = new JsonMap();
			subjective.jsonExport(jsonMap);
			jsonList.addMap(jsonMap);
		}
		return jsonList;
	}

	/**
	 * @return the correction of that question, or null
	 */
	TeacReplaySubjective getSubjective(String strReQuestionId)
	{
		if (strReQuestionId == null)
			return null;
		for (TeacReplaySubjective subjective : this)
		{
			if (strReQuestionId.equals(subjective.getReQuestionId()))
				return subjective;
		}
		return null;
	}
}
