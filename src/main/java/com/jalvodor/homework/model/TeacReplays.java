package com.jalvodor.homework.model;

import com.jalvodor.data.Datum;
import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Corrections whose files or post are not yet done, saved as {"list":[correction, ...]} with each
 * file's upload state. Used from the main thread and from background threads, so every method
 * holds this object's lock.
 */
public class TeacReplays extends Datum
{
	private ArrayList<TeacReplay> m_TeacReplays = new ArrayList<TeacReplay>();

	@Override
	protected synchronized void jsonLoad(String strJson, JsonMap jsonMap) throws Exception
	{
		ArrayList<TeacReplay> teacReplays = new ArrayList<TeacReplay>();
		JsonList jsonList = jsonMap.getList("list", new JsonList());
		int nCount = jsonList.size();
		for (int i = 0; i < nCount; i++)
		{
			JsonMap replayMap = jsonList.getMap(i);
			if (replayMap == null)
				continue;
			TeacReplay replay = new TeacReplay();
			replay.jsonLoad(null, replayMap);
			teacReplays.add(replay);
		}
		m_TeacReplays = teacReplays;
	}

	@Override
	protected synchronized void jsonSave(String strJson, JsonMap jsonMap)
	{
		JsonList jsonList = new JsonList();
		for (TeacReplay replay : m_TeacReplays)
		{
			JsonMap replayMap = new JsonMap();
			replay.jsonSave(null, replayMap);
			jsonList.addMap(replayMap);
		}
		jsonMap.setList("list", jsonList);
	}

	public synchronized int size()
	{
		return m_TeacReplays.size();
	}

	public synchronized TeacReplay get(int nIndex)
	{
		return m_TeacReplays.get(nIndex);
	}

	public synchronized void add(TeacReplay replay)
	{
		m_TeacReplays.add(replay);
	}

	/**
	 * @return the correction of that sheet, or null
	 */
	public synchronized TeacReplay getTeacReplay(String strReSheetId)
	{
		if (strReSheetId == null)
			return null;
		for (TeacReplay replay : m_TeacReplays)
		{
			if (strReSheetId.equals(replay.getReSheetId()))
				return replay;
		}
		return null;
	}

	/**
	 * Removes the corrections of that sheet.
	 */
	public synchronized void delete(String strReSheetId)
	{
		if (strReSheetId == null)
			return;
		Iterator<TeacReplay> iterator = m_TeacReplays.iterator();
		while (iterator.hasNext())
		{
			if (strReSheetId.equals(iterator.next().getReSheetId()))
				iterator.remove();
		}
	}

	/**
	 * Records that a question's annotated picture is uploaded as strFileId.
	 * @return true when every file of that sheet's correction is now uploaded
	 */
	public synchronized boolean setImageUploadFinished(String strReSheetId, String strReQuestionId, String strFileId)
	{
		TeacReplay replay = getTeacReplay(strReSheetId);
		TeacReplaySubjective subjective = (replay == null) ? null : replay.getSubjectives().getSubjective(strReQuestionId);
		if (subjective == null)
			return false;
		subjective.setImageUploaded(strFileId);
		return isTransferFinished(replay);
	}

	/**
	 * Records that a question's voice comment is uploaded as strFileId.
	 * @return true when every file of that sheet's correction is now uploaded
	 */
	public synchronized boolean setMediaUploadFinished(String strReSheetId, String strReQuestionId, String strFileId)
	{
		TeacReplay replay = getTeacReplay(strReSheetId);
		TeacReplaySubjective subjective = (replay == null) ? null : replay.getSubjectives().getSubjective(strReQuestionId);
		if (subjective == null)
			return false;
		subjective.setMediaUploaded(strFileId);
		return isTransferFinished(replay);
	}

	private static boolean isTransferFinished(TeacReplay replay)
	{
		for (TeacReplaySubjective subjective : replay.getSubjectives())
		{
			if (!subjective.isTransferFinished())
				return false;
		}
		return true;
	}

	/**
	 * Writes jsonCompose() to the file as UTF-8.
	 * @throws Exception when the file cannot be written
	 */
	public synchronized void saveToFile(String strFileName) throws Exception
	{
		byte[] data = jsonCompose().getBytes(StandardCharsets.UTF_8);
		FileOutputStream output = new FileOutputStream(strFileName);
		try
		{
			output.write(data);
		}
		finally
		{
			output.close();
		}
	}
}
