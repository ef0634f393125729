/*
 * Holds a chapter's code and name. There are no setters, so jsonImport is the only way they are
 * set, and calling it again overwrites both.
 */
package com.jalvodor.homework.model;

import com.jalvodor.data.JsonMap;

import java.io.Serializable;

/**
 * A chapter of a material.
 */
public class Chapter implements ModelItem, Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_strChapterCode;
	private String m_strChapterName;

	@Override
	public void jsonImport(JsonMap jsonMap)
	{
		m_strChapterCode = jsonMap.getString("chaptercode");
		m_strChapterName = jsonMap.getString("chaptername");
	}

	public String getChapterCode()
	{
		return m_strChapterCode;
	}

	public String getChapterName()
	{
		return m_strChapterName;
	}
}
