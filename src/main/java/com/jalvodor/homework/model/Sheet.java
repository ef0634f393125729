/*
 * Holds a sheet's id and name. Both are set only by jsonImport, which overwrites them on each
 * call.
 */
package com.jalvodor.homework.model;

import com.jalvodor.data.JsonMap;

import java.io.Serializable;

/**
 * A homework sheet of a chapter.
 */
public class Sheet implements ModelItem, Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_strSheetId;
	private String m_strSheetName;

	@Override
	public void jsonImport(JsonMap jsonMap)
	{
		m_strSheetId = jsonMap.getString("sheetid");
		m_strSheetName = jsonMap.getString("sheetname");
	}

	public String getSheetId()
	{
		return m_strSheetId;
	}

	public String getSheetName()
	{
		return m_strSheetName;
	}
}
