/*
 * Holds one submitted sheet: its id, the student, subject and class, the time limit and time used,
 * and the objective score. jsonImport fills every field. After that, only the corrected flag can
 * change, through setApproved.
 */
package com.jalvodor.homework.model;

import com.jalvodor.data.JsonMap;

import java.io.Serializable;

/**
 * A sheet a student submitted.
 */
public class ReplaySheet implements ModelItem, Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_strSheetId;
	private String m_strReplier;
	private boolean m_bApproved;
	private String m_strSubjectCode;
	private String m_strClassCode;
	/**
	 * Seconds.
	 */
	private int m_nLimitTime;
	/**
	 * Seconds.
	 */
	private int m_nAnswerTime;
	private float m_fObjectiveScore;

	@Override
	public void jsonImport(JsonMap jsonMap)
	{
		m_strSheetId = jsonMap.getString("sheetid");
		m_strReplier = jsonMap.getString("replier");
		// This flag is what setApproved later changes once a correction is made.
		m_bApproved = jsonMap.getBoolean("approved");
		m_strSubjectCode = jsonMap.getString("subjectcode");
		m_strClassCode = jsonMap.getString("classcode");
		// Both times default to 0 when missing, so a 0 limit cannot be told apart from an absent
		// one.
		m_nLimitTime = jsonMap.getNumber("limittime", 0).intValue();
		m_nAnswerTime = jsonMap.getNumber("answertime", 0).intValue();
		// A missing objective score reads as 0.
		m_fObjectiveScore = jsonMap.getNumber("objectivescore", 0).floatValue();
	}

	public String getSheetId()
	{
		return m_strSheetId;
	}

	/**
	 * @return the user code of the student who submitted it
	 */
	public String getReplier()
	{
		return m_strReplier;
	}

	/**
	 * @return whether it is corrected
	 */
	public boolean isApproved()
	{
		return m_bApproved;
	}

	public void setApproved(boolean bApproved)
	{
		m_bApproved = bApproved;
	}

	public String getSubjectCode()
	{
		return m_strSubjectCode;
	}

	public String getClassCode()
	{
		return m_strClassCode;
	}

	public int getLimitTime()
	{
		return m_nLimitTime;
	}

	public int getAnswerTime()
	{
		return m_nAnswerTime;
	}

	public float getObjectiveScore()
	{
		return m_fObjectiveScore;
	}
}
