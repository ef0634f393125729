/*
 * Holds a subject's code and name, set only by jsonImport.
 */
package com.jalvodor.homework.model;

import com.jalvodor.data.JsonMap;

/**
 * A school subject.
 */
public class Subject implements ModelItem
{
	private String m_strSubjectCode;
	private String m_strSubjectName;

	@Override
	public void jsonImport(JsonMap jsonMap)
	{
		m_strSubjectCode = jsonMap.getString("subjectcode");
		m_strSubjectName = jsonMap.getString("subjectname");
	}

	public String getSubjectCode()
	{
		return m_strSubjectCode;
	}

	public String getSubjectName()
	{
		return m_strSubjectName;
	}
}
