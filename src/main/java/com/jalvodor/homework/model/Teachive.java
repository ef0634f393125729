/*
 * Holds one course read from a service JSON map: its subject code, its material code and name, and
 * the codes of its classes. jsonImport fills the fields, and the getters return them.
 */
package com.jalvodor.homework.model;

import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A course the teacher gives: a subject's material, taught in some classes.
 */
public class Teachive implements ModelItem, Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_strSubjectCode;
	private String m_strMaterialCode;
	private String m_strMaterialName;
	/**
	 * Starts empty so getClassCodes never returns null; jsonImport appends to it and does not
	 * clear it first.
	 */
	private ArrayList<String> m_ClassCodes = new ArrayList<String>();

	@Override
	public void jsonImport(JsonMap jsonMap)
	{
		m_strSubjectCode = jsonMap.getString("subjectcode");
		m_strMaterialCode = jsonMap.getString("materialcode");
		m_strMaterialName = jsonMap.getString("materialname");
		// A missing classcodes entry reads as an empty list, and entries that read as null are
		// skipped, so the list holds only non-null codes.
		JsonList classCodes = jsonMap.getList("classcodes", new JsonList());
		int nCount = classCodes.size();
		for (int i = 0; i < nCount; i++)
		{
			String strClassCode = classCodes.getString(i);
			if (strClassCode != null)
				m_ClassCodes.add(strClassCode);
		}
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
	 * @return the codes of the classes taught (never null)
	 */
	public ArrayList<String> getClassCodes()
	{
		// Returns the field itself, not a copy, so a caller's changes show in this course.
		return m_ClassCodes;
	}
}
