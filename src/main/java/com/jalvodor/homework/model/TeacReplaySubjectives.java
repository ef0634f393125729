/*
 * Holds the corrections of a sheet's subjective questions, creates empty entries for loading, and
 * exports them as a JSON list with one map per correction, in list order. It also finds a
 * correction by its question id.
 */
package com.jalvodor.homework.model;

import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;

/**
 * The corrections of a sheet's subjective questions.
 */
public class TeacReplaySubjectives extends ModelList<TeacReplaySubjective>
{
	private static final long serialVersionUID = 1L;

	@Override
	protected TeacReplaySubjective newItem()
	{
		return new TeacReplaySubjective();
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
		// A null id finds nothing. Otherwise the first entry with an equal id is returned, so a
		// later entry with the same id is never returned.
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
