package com.jalvodor.homework.model;

import com.jalvodor.active.graffiti.GraffitiData;
import com.jalvodor.data.JsonMap;

/**
 * One question of a submitted sheet, as the service reveals it, plus the correction the teacher
 * makes on it (kept while moving between questions).
 */
public class AnswerSheet implements ModelItem
{
	private String m_strReQuestionId;
	/**
	 * 0 subjective, 1 judge, 2 single choice, 3 multiple choice; -1 when the service sent none.
	 */
	private int m_nQuesType;
	private float m_fWorth;
	private String m_strSolution;
	private String m_strReUpshot;
	private String m_strImageId;
	private String m_strRcImageId;
	private String m_strMediaId;
	private String m_strReMediaId;
	/**
	 * Seconds.
	 */
	private int m_nDuration;
	/**
	 * The service's score at first, then the teacher's.
	 */
	private float m_fScore;

	private String m_strSelImageFileName;
	private String m_strInsertText;
	private int m_nInsertTextColor;
	private int m_nInsertTextSize;
	private byte[] m_Data;
	private GraffitiData m_GraffitiData;
	private String m_strImageFileName;
	private String m_strMediaFileName;

	/**
	 * A missing solution or student answer is read as empty text.
	 */
	@Override
	public void jsonImport(JsonMap jsonMap)
	{
		m_strReQuestionId = jsonMap.getString("requestionid");
		m_nQuesType = jsonMap.getNumber("questype", -1).intValue();
		m_fWorth = jsonMap.getNumber("worth", 0).floatValue();
		String strSolution = jsonMap.getString("solution");
		m_strSolution = (strSolution == null) ? "" : strSolution;
		String strReUpshot = jsonMap.getString("reupshot");
		m_strReUpshot = (strReUpshot == null) ? "" : strReUpshot;
		m_strImageId = jsonMap.getString("imageid");
		m_strRcImageId = jsonMap.getString("rcimageid");
		m_strMediaId = jsonMap.getString("mediaid");
		m_strReMediaId = jsonMap.getString("remediaid");
		m_nDuration = jsonMap.getNumber("duration", 0).intValue();
		m_fScore = jsonMap.getNumber("score", 0).floatValue();
	}

	public String getReQuestionId()
	{
		return m_strReQuestionId;
	}

	public int getQuesType()
	{
		return m_nQuesType;
	}

	/**
	 * @return the full score
	 */
	public float getWorth()
	{
		return m_fWorth;
	}

	/**
	 * @return the standard answer (never null)
	 */
	public String getSolution()
	{
		return m_strSolution;
	}

	/**
	 * @return the student's answer (never null)
	 */
	public String getReUpshot()
	{
		return m_strReUpshot;
	}

	/**
	 * @return the file id of the student's picture
	 */
	public String getImageId()
	{
		return m_strImageId;
	}

	/**
	 * @return the file id of the small picture made for correcting
	 */
	public String getRcImageId()
	{
		return m_strRcImageId;
	}

	/**
	 * @return the file id of the question's audio
	 */
	public String getMediaId()
	{
		return m_strMediaId;
	}

	/**
	 * @return the file id of the student's audio
	 */
	public String getReMediaId()
	{
		return m_strReMediaId;
	}

	/**
	 * @return the time limit in seconds
	 */
	public int getDuration()
	{
		return m_nDuration;
	}

	public float getScore()
	{
		return m_fScore;
	}

	public void setScore(float fScore)
	{
		m_fScore = fScore;
	}

	public String getSelImageFileName()
	{
		return m_strSelImageFileName;
	}

	/**
	 * @param strSelImageFileName the picture chosen as background (camera or gallery)
	 */
	public void setSelImageFileName(String strSelImageFileName)
	{
		m_strSelImageFileName = strSelImageFileName;
	}

	public String getInsertText()
	{
		return m_strInsertText;
	}

	public void setInsertText(String strInsertText)
	{
		m_strInsertText = strInsertText;
	}

	public int getInsertTextColor()
	{
		return m_nInsertTextColor;
	}

	public void setInsertTextColor(int nInsertTextColor)
	{
		m_nInsertTextColor = nInsertTextColor;
	}

	public int getInsertTextSize()
	{
		return m_nInsertTextSize;
	}

	public void setInsertTextSize(int nInsertTextSize)
	{
		m_nInsertTextSize = nInsertTextSize;
	}

	/**
	 * @param data the drawing as the paint view encodes it
	 */
	public void setData(byte[] data)
	{
		m_Data = data;
	}

	public GraffitiData getGraffitiData()
	{
		return m_GraffitiData;
	}

	public void setGraffitiData(GraffitiData graffitiData)
	{
		m_GraffitiData = graffitiData;
	}

	public String getImageFileName()
	{
		return m_strImageFileName;
	}

	/**
	 * @param strImageFileName the local file of the annotated picture
	 */
	public void setImageFileName(String strImageFileName)
	{
		m_strImageFileName = strImageFileName;
	}

	public String getMediaFileName()
	{
		return m_strMediaFileName;
	}

	/**
	 * @param strMediaFileName the local file of the teacher's voice comment
	 */
	public void setMediaFileName(String strMediaFileName)
	{
		m_strMediaFileName = strMediaFileName;
	}
}
