package com.jalvodor.homework.model;

import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;

import java.util.ArrayList;

/**
 * The students of a class.
 */
public class Students extends ArrayList<Student>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds a student for each JSON object of the list (null adds none).
	 */
	public void jsonImport(JsonList jsonList)
	{
		int nCount = (jsonList == null) ? 0 : jsonList.size();
		for (int i = 0; i < nCount; i++)
		{
			JsonMap jsonMap = jsonList.getMap(i);
			if (jsonMap == null)
				continue;
			Student student = new Student();
			student.jsonImport(jsonMap);
			add(student);
		}
	}
}
