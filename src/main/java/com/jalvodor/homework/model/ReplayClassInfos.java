package com.jalvodor.homework.model;

import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;

import java.util.ArrayList;

/**
 * The classes of a replay class.
 */
public class ReplayClassInfos extends ArrayList<ReplayClassInfo>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds a class for each JSON object of the list (null adds none).
	 */
	void jsonImport(JsonList jsonList)
	{
		int nCount = (jsonList == null) ? 0 : jsonList.size();
		for (int i = 0; i < nCount; i++)
		{
			JsonMap jsonMap = jsonList.getMap(i);
			if (jsonMap == null)
				continue;
			ReplayClassInfo classInfo = new ReplayClassInfo();
			classInfo.jsonImport(jsonMap);
			add(classInfo);
		}
	}
}
