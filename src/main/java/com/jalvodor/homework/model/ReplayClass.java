/*
 * Holds one subject's material for a day with its per-class counts. jsonImport reads the codes and
 * fills the nested ReplayClassInfos from the "classes" list.
 */
package com.jalvodor.homework.model;

import com.jalvodor.data.JsonMap;

import java.io.Serializable;

/**
 * The teacher's homework of a day for one subject's material, with its classes.
 */
public class ReplayClass implements ModelItem, Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_strSubjectCode;
	private String m_strMaterialCode;
	private String m_strMaterialName;
	/**
	 * Created with the object, so getClasses has a list even before any import.
	 */
	private ReplayClassInfos m_Classes = new ReplayClassInfos();

	@Override
	public void jsonImport(JsonMap jsonMap)
	{
		m_strSubjectCode = jsonMap.getString("subjectcode");
		m_strMaterialCode = jsonMap.getString("materialcode");
		m_strMaterialName = jsonMap.getString("materialname");
		// ModelList.jsonImport appends without clearing. A second call on the same object
		// therefore doubles the classes, while a missing list adds none.
		m_Classes.jsonImport(jsonMap.getList("classes"));
	}

	public String getSubjectCode()
	{
		return m_strSubjectCode;
	}

	public String getMaterialCode()
	{
		return m_strMaterialCode;
	}

	public String getMaterialName()
	{
		return m_strMaterialName;
	}

	/**
	 * @return the classes (never null)
	 */
	public ReplayClassInfos getClasses()
	{
		return m_Classes;
	}
}
