package com.jalvodor.homework.model;

import com.jalvodor.data.JsonMap;

import java.io.Serializable;

/**
 * The correction of one subjective question. coImageId and coMediaId hold the local file until
 * it is uploaded, then the service's file id.
 */
public class TeacReplaySubjective implements ModelItem, Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_strReQuestionId;
	private String m_strReImageId;
	private String m_strCoImageId;
	private String m_strCoMediaId;
	private float m_fScore;
	private boolean m_bImageTransferFinished;
	private boolean m_bMediaTransferFinished;

	@Override
	public void jsonImport(JsonMap jsonMap)
	{
		m_strReQuestionId = jsonMap.getString("requestionid");
		m_strReImageId = jsonMap.getString("reimageid");
		m_strCoImageId = jsonMap.getString("coimageid");
		m_strCoMediaId = jsonMap.getString("comediaid");
		m_fScore = jsonMap.getNumber("score", 0).floatValue();
		m_bImageTransferFinished = jsonMap.getBoolean("imagefinished");
		m_bMediaTransferFinished = jsonMap.getBoolean("mediafinished");
	}

	void jsonExport(JsonMap jsonMap)
	{
		jsonMap.setString("requestionid", m_strReQuestionId);
		jsonMap.setString("reimageid", m_strReImageId);
		jsonMap.setString("coimageid", m_strCoImageId);
		jsonMap.setString("comediaid", m_strCoMediaId);
		jsonMap.setNumber("score", m_fScore);
		jsonMap.setBoolean("imagefinished", m_bImageTransferFinished);
		jsonMap.setBoolean("mediafinished", m_bMediaTransferFinished);
	}

	public String getReQuestionId()
	{
		return m_strReQuestionId;
	}

	public void setReQuestionId(String strReQuestionId)
	{
		m_strReQuestionId = strReQuestionId;
	}

	/**
	 * @param strReImageId the file id of the picture that was corrected
	 */
	public void setReImageId(String strReImageId)
	{
		m_strReImageId = strReImageId;
	}

	public String getCoImageId()
	{
		return m_strCoImageId;
	}

	/**
	 * @param strCoImageId the local file of the annotated picture (null or empty: none)
	 */
	public void setCoImageId(String strCoImageId)
	{
		m_strCoImageId = strCoImageId;
	}

	public String getCoMediaId()
	{
		return m_strCoMediaId;
	}

	/**
	 * @param strCoMediaId the local file of the voice comment (null or empty: none)
	 */
	public void setCoMediaId(String strCoMediaId)
	{
		m_strCoMediaId = strCoMediaId;
	}

	public void setScore(float fScore)
	{
		m_fScore = fScore;
	}

	public boolean getImageTransferFinished()
	{
		return m_bImageTransferFinished;
	}

	public boolean getMediaTransferFinished()
	{
		return m_bMediaTransferFinished;
	}

	/**
	 * Records the uploaded picture's file id.
	 */
	void setImageUploaded(String strFileId)
	{
		m_strCoImageId = strFileId;
		m_bImageTransferFinished = true;
	}

	/**
	 * Records the uploaded voice comment's file id.
	 */
	void setMediaUploaded(String strFileId)
	{
		m_strCoMediaId = strFileId;
		m_bMediaTransferFinished = true;
	}

	/**
	 * @return whether each named file (picture, voice comment) is uploaded
	 */
	boolean isTransferFinished()
	{
		boolean bImageDone = m_strCoImageId == null || m_strCoImageId.length() == 0 || m_bImageTransferFinished;
		boolean bMediaDone = m_strCoMediaId == null || m_strCoMediaId.length() == 0 || m_bMediaTransferFinished;
		return bImageDone && bMediaDone;
	}
}
