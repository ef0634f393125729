/*
 * Holds one class's count of submitted sheets and of corrected ones. Both are read by jsonImport,
 * and only the corrected count can change later, through setCorrects.
 */
package com.jalvodor.homework.model;

import com.jalvodor.data.JsonMap;

import java.io.Serializable;

/**
 * The sheets of one class for a replay class: submitted (replys) and corrected (corrects).
 */
public class ReplayClassInfo implements ModelItem, Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_strClassCode;
	private int m_nReplys;
	private int m_nCorrects;

	@Override
	public void jsonImport(JsonMap jsonMap)
	{
		m_strClassCode = jsonMap.getString("classcode");
		// Missing counts read as 0; no check keeps corrects at or below replys.
		m_nReplys = jsonMap.getNumber("replys", 0).intValue();
		m_nCorrects = jsonMap.getNumber("corrects", 0).intValue();
	}

	public String getClassCode()
	{
		return m_strClassCode;
	}

	public int getReplys()
	{
		return m_nReplys;
	}

	public int getCorrects()
	{
		return m_nCorrects;
	}

	public void setCorrects(int nCorrects)
	{
		m_nCorrects = nCorrects;
	}
}
