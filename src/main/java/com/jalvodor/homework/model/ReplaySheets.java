package com.jalvodor.homework.model;

import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;

import java.util.ArrayList;

/**
 * Submitted sheets.
 */
public class ReplaySheets extends ArrayList<ReplaySheet>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds a sheet for each JSON object of the list (null adds none).
	 */
	public void jsonImport(JsonList jsonList)
	{
		int nCount = (jsonList == null) ? 0 : jsonList.size();
		for (int i = 0; i < nCount; i++)
		{
			JsonMap jsonMap = jsonList.getMap(i);
			if (jsonMap == null)
				continue;
			ReplaySheet sheet = new ReplaySheet();
			sheet.jsonImport(jsonMap);
			add(sheet);
		}
	}

	/**
	 * @return the first sheet that student submitted, or null
	 */
	public ReplaySheet existStudent(String strUserCode)
	{
		if (strUserCode == null)
			return null;
		for (ReplaySheet sheet : this)
		{
			if (strUserCode.equals(sheet.getReplier()))
				return sheet;
		}
		return null;
	}
}
