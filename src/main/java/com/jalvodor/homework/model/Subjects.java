package com.jalvodor.homework.model;

import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;

import java.util.ArrayList;

/**
 * The service's subjects.
 */
public class Subjects extends ArrayList<Subject>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds a subject for each JSON object of the list (null adds none).
	 */
	public void jsonImport(JsonList jsonList)
	{
		int nCount = (jsonList == null) ? 0 : jsonList.size();
		for (int i = 0; i < nCount; i++)
		{
			JsonMap jsonMap = jsonList.getMap(i);
			if (jsonMap == null)
				continue;
			Subject subject = new Subject();
			subject.jsonImport(jsonMap);
			add(subject);
		}
	}

	/**
	 * @return the subject with that code, or null
	 */
	public Subject existSubjectCode(String strSubjectCode)
	{
		if (strSubjectCode == null)
			return null;
		for (Subject subject : this)
		{
			if (strSubjectCode.equals(subject.getSubjectCode()))
				return subject;
		}
		return null;
	}
}
