/*
 * Holds a class's code and name. There are no setters, so jsonImport is the only way they are set,
 * and calling it again overwrites both.
 */
package com.jalvodor.homework.model;

import com.jalvodor.data.JsonMap;

import java.io.Serializable;

/**
 * A school class.
 */
public class Class implements ModelItem, Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_strClassCode;
	private String m_strClassName;

	@Override
	public void jsonImport(JsonMap jsonMap)
	{
		m_strClassCode = jsonMap.getString("classcode");
		m_strClassName = jsonMap.getString("classname");
	}

	public String getClassCode()
	{
		return m_strClassCode;
	}

	public String getClassName()
	{
		return m_strClassName;
	}
}
