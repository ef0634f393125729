package com.jalvodor.homework.model;

import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;

import java.util.ArrayList;

/**
 * The courses the teacher gives.
 */
public class Teachives extends ArrayList<Teachive>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds a course for each JSON object of the list (null adds none).
	 */
	public void jsonImport(JsonList jsonList)
	{
		int nCount = (jsonList == null) ? 0 : jsonList.size();
		for (int i = 0; i < nCount; i++)
		{
			JsonMap jsonMap = jsonList.getMap(i);
			if (jsonMap == null)
				continue;
			Teachive teachive = new Teachive();
			teachive.jsonImport(jsonMap);
			add(teachive);
		}
	}
}
