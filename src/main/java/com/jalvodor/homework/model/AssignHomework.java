/*
 * Holds one homework assignment: a sheet with its subject, class, material, chapter, day, owner
 * and published flag. jsonImport fills it from a service JSON object. Otherwise the caller builds
 * it field by field through the setters before assigning it.
 */
package com.jalvodor.homework.model;

import com.jalvodor.data.JsonMap;

/**
 * A sheet assigned to a class for a day. The task id comes from the service; one built here to
 * be assigned has none.
 */
public class AssignHomework implements ModelItem
{
	/**
	 * There is no setter, so only jsonImport sets the task id; a newly built assignment keeps it
	 * null.
	 */
	private String m_strTaskId;
	private String m_strSubjectCode;
	private String m_strClassCode;
	/**
	 * Unix seconds of the day's start.
	 */
	private long m_nTaskDate;
	private String m_strMaterialCode;
	private String m_strMaterialName;
	private String m_strChapterCode;
	private String m_strChapterName;
	private String m_strSheetId;
	private String m_strSheetName;
	private String m_strUserCode;
	private boolean m_bPublished;

	@Override
	public void jsonImport(JsonMap jsonMap)
	{
		m_strTaskId = jsonMap.getString("taskid");
		m_strSubjectCode = jsonMap.getString("subjectcode");
		m_strClassCode = jsonMap.getString("classcode");
		// A missing taskdate reads as 0.
		m_nTaskDate = jsonMap.getNumber("taskdate", 0).longValue();
		m_strMaterialCode = jsonMap.getString("materialcode");
		m_strMaterialName = jsonMap.getString("materialname");
		m_strChapterCode = jsonMap.getString("chaptercode");
		m_strChapterName = jsonMap.getString("chaptername");
		m_strSheetId = jsonMap.getString("sheetid");
		m_strSheetName = jsonMap.getString("sheetname");
		m_strUserCode = jsonMap.getString("usercode");
		// A built assignment starts unpublished (false) until setPublished is called.
		m_bPublished = jsonMap.getBoolean("published");
	}

	public String getTaskId()
	{
		return m_strTaskId;
	}

	public String getSubjectCode()
	{
		return m_strSubjectCode;
	}

	public void setSubjectCode(String strSubjectCode)
	{
		m_strSubjectCode = strSubjectCode;
	}

	public String getClassCode()
	{
		return m_strClassCode;
	}

	public void setClassCode(String strClassCode)
	{
		m_strClassCode = strClassCode;
	}

	public long getTaskDate()
	{
		return m_nTaskDate;
	}

	public void setTaskDate(long nTaskDate)
	{
		m_nTaskDate = nTaskDate;
	}

	public String getMaterialCode()
	{
		return m_strMaterialCode;
	}

	public void setMaterialCode(String strMaterialCode)
	{
		m_strMaterialCode = strMaterialCode;
	}

	public String getMaterialName()
	{
		return m_strMaterialName;
	}

	public void setMaterialName(String strMaterialName)
	{
		m_strMaterialName = strMaterialName;
	}

	public String getChapterCode()
	{
		return m_strChapterCode;
	}

	public void setChapterCode(String strChapterCode)
	{
		m_strChapterCode = strChapterCode;
	}

	public String getChapterName()
	{
		return m_strChapterName;
	}

	public void setChapterName(String strChapterName)
	{
		m_strChapterName = strChapterName;
	}

	public String getSheetId()
	{
		return m_strSheetId;
	}

	public void setSheetId(String strSheetId)
	{
		m_strSheetId = strSheetId;
	}

	public String getSheetName()
	{
		return m_strSheetName;
	}

	public void setSheetName(String strSheetName)
	{
		m_strSheetName = strSheetName;
	}

	public String getUserCode()
	{
		return m_strUserCode;
	}

	public void setUserCode(String strUserCode)
	{
		m_strUserCode = strUserCode;
	}

	public boolean isPublished()
	{
		return m_bPublished;
	}

	/**
	 * The only way to change the flag after import; jsonImport overwrites it with the service's
	 * value.
	 */
	public void setPublished(boolean bPublished)
	{
		m_bPublished = bPublished;
	}
}
