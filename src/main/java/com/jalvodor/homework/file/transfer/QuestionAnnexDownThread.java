/*
 * Runnable that downloads one question annex: it posts the sheet id, file id and annex type with
 * the logged-in token to the download URL, saves the body of a 200 response into the day's
 * homework folder as file id plus extension, then sends one message to the handler whose what is
 * the outcome.
 */
package com.jalvodor.homework.file.transfer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvodor.active.config.AppConst;
import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.data.JsonMap;
import com.jalvodor.homework.AsApp;
import com.jalvodor.http.utils.HttpResponse;

import java.io.IOException;

/**
 * 下载题目附件到当天的作业目录（文件名 = 文件 id + 扩展名）。
 * 结果消息（what）：0 已保存，1 网络异常，2 下载失败，3 保存失败；数据中有 task_id、file_id。
 */
public class QuestionAnnexDownThread implements Runnable {

	public static final int DOWN_FINISHED = 0;
	public static final int DOWN_NET_EXCEPTION = 1;
	public static final int DOWN_FAILED = 2;
	public static final int DOWN_SAVE_FAILED = 3;

	private Context m_Context;
	private Handler m_Handler;
	private String m_strAppName;
	private String m_strServerRoot;
	private String m_strSheetId;
	private String m_strTaskId;
	private String m_strDay;
	private int m_nAnnexType;
	private String m_strFileId;
	private String m_strExtension;

	/**
	 * @param context 上下文
	 * @param handler 接收结果消息，null 时不发送
	 * @param strAppName 程序名（存储目录）
	 * @param strServerRoot 服务器地址
	 * @param strSheetId 答题卡 id
	 * @param strTaskId 任务 id，原样放回消息的 task_id
	 * @param strDay 日期 yyyy.MM.dd（作业目录）
	 * @param nAnnexType 1 图片，2 录音
	 * @param strFileId 文件 id
	 * @param strExtension 保存的扩展名，如 ".jpg"
	 */
	public QuestionAnnexDownThread(Context context, Handler handler, String strAppName, String strServerRoot,
			String strSheetId, String strTaskId, String strDay, int nAnnexType, String strFileId, String strExtension) {
		m_Context = context;
		m_Handler = handler;
		m_strAppName = strAppName;
		m_strServerRoot = strServerRoot;
		m_strSheetId = strSheetId;
		m_strTaskId = strTaskId;
		m_strDay = strDay;
		m_nAnnexType = nAnnexType;
		m_strFileId = strFileId;
		m_strExtension = strExtension;
	}

	@Override
	public void run() {
		int nWhat;
		byte[] data = null;
		try {
			JsonMap oJsonMap = new JsonMap();
			oJsonMap.setString("resheetid", m_strSheetId);
			oJsonMap.setString("fileid", m_strFileId);
			oJsonMap.setNumber("annextype", m_nAnnexType);
			// With no logged-in identity this throws, and the general catch turns it into
			// DOWN_FAILED.
			String strToken = AsApp.Homework.Identity.getToken();
			HttpResponse oResponse = new AnnexHttp(m_strServerRoot).request(strToken, AppConst.HomeworkApiUrl.DOWNLOAD_URL, oJsonMap);
			// Any status other than 200 gives DOWN_FAILED with nothing saved.
			if (oResponse.getResponseCode() == 200) {
				data = oResponse.getResponseContent();
				nWhat = DOWN_FINISHED;
			} else {
				nWhat = DOWN_FAILED;
			}
		} catch (IOException exp) {
			nWhat = DOWN_NET_EXCEPTION;
		} catch (Exception exp) {
			exp.printStackTrace();
			nWhat = DOWN_FAILED;
		}

		// Saving runs only after a successful download; getHomeworkPath creates the day folder
		// first, and a file already there under that name is overwritten.
		if (nWhat == DOWN_FINISHED) {
			try {
				String strFileName = ComFunction.getHomeworkPath(m_Context, m_strAppName, m_strDay, m_strFileId + m_strExtension);
				ComFunction.byteSaveToFile(strFileName, data);
			} catch (Exception exp) {
				exp.printStackTrace();
				nWhat = DOWN_SAVE_FAILED;
			}
		}

		if (m_Handler != null) {
			Bundle bundle = new Bundle();
			// task_id and file_id are echoed so the receiver can tell which task and file the
			// result belongs to.
			bundle.putString(AppConst.IntentDataKey.TASK_ID, m_strTaskId);
			bundle.putString(AppConst.IntentDataKey.FILE_ID, m_strFileId);
			// obtainMessage binds the message to this handler, so it is handled on the handler's
			// thread, not on this worker.
			Message msg = m_Handler.obtainMessage(nWhat);
			msg.setData(bundle);
			m_Handler.sendMessage(msg);
		}
	}
}
