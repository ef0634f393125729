/*
 * Holds a student's user code and name, set only by jsonImport.
 */
package com.jalvodor.homework.model;

import com.jalvodor.data.JsonMap;

/**
 * A student of a class.
 */
public class Student implements ModelItem
{
	private String m_strUserCode;
	private String m_strUserName;

	@Override
	public void jsonImport(JsonMap jsonMap)
	{
		m_strUserCode = jsonMap.getString("usercode");
		m_strUserName = jsonMap.getString("username");
	}

	public String getUserCode()
	{
		return m_strUserCode;
	}

	public String getUserName()
	{
		return m_strUserName;
	}
}
