package com.jalvodor.homework.model;

import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;

import java.util.ArrayList;

/**
 * The teacher's homework of a day, grouped by subject and material.
 */
public class ReplayClasses extends ArrayList<ReplayClass>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds a replay class for each JSON object of the list (null adds none).
	 */
	public void jsonImport(JsonList jsonList)
	{
		int nCount = (jsonList == null) ? 0 : jsonList.size();
		for (int i = 0; i < nCount; i++)
		{
			JsonMap jsonMap = jsonList.getMap(i);
			if (jsonMap == null)
				continue;
			ReplayClass replayClass = new ReplayClass();
			replayClass.jsonImport(jsonMap);
			add(replayClass);
		}
	}
}
