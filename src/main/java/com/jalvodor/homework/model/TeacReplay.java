package com.jalvodor.homework.model;

import com.jalvodor.data.Datum;
import com.jalvodor.data.JsonMap;

import java.io.Serializable;

/**
 * A teacher's correction of a submitted sheet: what tcreplay posts, also kept in the upload
 * cache file.
 */
public class TeacReplay extends Datum implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_strReSheetId;
	private String m_strSubjectCode;
	private String m_strClassCode;
	/**
	 * Unix seconds of the homework's day.
	 */
	private long m_nTaskDate;
	/**
	 * The sheet's time limit in seconds.
	 */
	private int m_nDuration;
	/**
	 * The student's answering time in seconds.
	 */
	private int m_nElapSpan;
	private float m_fObjectScore;
	private String m_strReplier;
	private String m_strCorrecter;
	private TeacReplaySubjectives m_Subjectives = new TeacReplaySubjectives();

	@Override
	protected void jsonLoad(String strJson, JsonMap jsonMap) throws Exception
	{
		m_strReSheetId = jsonMap.getString("resheetid");
		m_strSubjectCode = jsonMap.getString("subjectcode");
		m_strClassCode = jsonMap.getString("classcode");
		m_nTaskDate = jsonMap.getNumber("taskdate", 0).longValue();
		m_nDuration = jsonMap.getNumber("duration", 0).intValue();
		m_nElapSpan = jsonMap.getNumber("elapspan", 0).intValue();
		m_fObjectScore = jsonMap.getNumber("objectscore", 0).floatValue();
		m_strReplier = jsonMap.getString("replier");
		m_strCorrecter = jsonMap.getString("correcter");
		m_Subjectives = new TeacReplaySubjectives();
		m_Subjectives.jsonImport(jsonMap.getList("subjectives"));
	}

	@Override
	protected void jsonSave(String strJson, JsonMap jsonMap)
	{
		jsonMap.setString("resheetid", m_strReSheetId);
		jsonMap.setString("subjectcode", m_strSubjectCode);
		jsonMap.setString("classcode", m_strClassCode);
		jsonMap.setNumber("taskdate", m_nTaskDate);
		jsonMap.setNumber("duration", m_nDuration);
		jsonMap.setNumber("elapspan", m_nElapSpan);
		jsonMap.setNumber("objectscore", m_fObjectScore);
		jsonMap.setString("replier", m_strReplier);
		jsonMap.setString("correcter", m_strCorrecter);
		jsonMap.setList("subjectives", m_Subjectives.jsonExport());
	}

	public String getReSheetId()
	{
		return m_strReSheetId;
	}

	public void setReSheetId(String strReSheetId)
	{
		m_strReSheetId = strReSheetId;
	}

	public void setSubjectCode(String strSubjectCode)
	{
		m_strSubjectCode = strSubjectCode;
	}

	public void setClassCode(String strClassCode)
	{
		m_strClassCode = strClassCode;
	}

	public void setTaskDate(long nTaskDate)
	{
		m_nTaskDate = nTaskDate;
	}

	public void setDuration(int nDuration)
	{
		m_nDuration = nDuration;
	}

	public void setElapSpan(int nElapSpan)
	{
		m_nElapSpan = nElapSpan;
	}

	public void setObjectScore(float fObjectScore)
	{
		m_fObjectScore = fObjectScore;
	}

	/**
	 * @param strReplier the user code of the student
	 */
	public void setReplier(String strReplier)
	{
		m_strReplier = strReplier;
	}

	/**
	 * @param strCorrecter the user code of the teacher
	 */
	public void setCorrecter(String strCorrecter)
	{
		m_strCorrecter = strCorrecter;
	}

	/**
	 * @return the subjective questions' corrections (never null; add to it)
	 */
	public TeacReplaySubjectives getSubjectives()
	{
		return m_Subjectives;
	}
}
