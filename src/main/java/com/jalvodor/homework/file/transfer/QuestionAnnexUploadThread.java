/*
 * Uploads one local file as an annex of a question and reports the outcome to a Handler. run reads
 * the whole file, fills a Bundle with the sheet, question and annex type, and calls upload. upload
 * makes three HTTP calls in a fixed order: request, content, finish. The first call yields an
 * upload id that keys the other two. decode turns each response into a JsonMap, or into null on a
 * non-200 status, and any failed step stops the chain. run then sends the code upload returned, or
 * the one an exception or an unreadable file produced, as the message's what with the Bundle as
 * its data.
 */
package com.jalvodor.homework.file.transfer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.jalvodor.active.config.AppConst;
import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.data.JsonMap;
import com.jalvodor.data.JsonResolver;
import com.jalvodor.http.utils.HttpResponse;

import java.io.File;
import java.io.IOException;

/**
 * 上传题目附件（批注图或录音）：上传请求、上传内容、上传完成。
 * 结果消息（what）：0 完成，1 网络异常，2 请求失败，3 内容上传失败，4 完成失败，5 其它错误（errinfo）；
 * 数据中总有 sheet_id、task_id（题目 id）、annex_type，完成时另有 file_id（服务端文件 id）。
 */
public class QuestionAnnexUploadThread implements Runnable {

	public static final int UPLOAD_FINISHED = 0;
	public static final int UPLOAD_NET_EXCEPTION = 1;
	public static final int UPLOAD_REQUEST_FAILED = 2;
	public static final int UPLOAD_CONTENT_FAILED = 3;
	public static final int UPLOAD_FINISH_FAILED = 4;
	public static final int UPLOAD_ERROR = 5;

	private Handler m_Handler;
	private String m_strServerRoot;
	private String m_strToken;
	private String m_strReSheetId;
	private String m_strReQuestionId;
	/**
	 * Only passed through as "fileid" in the first request; the ids used afterwards come from the
	 * service's answers.
	 */
	private String m_strFileId;
	private String m_strLocalFile;
	private int m_nAnnexType;
	private int m_nKind;

	/**
	 * @param handler 接收结果消息，null 时不发送
	 * @param strServerRoot 服务器地址
	 * @param strToken 登录令牌
	 * @param strReSheetId 答题卡 id
	 * @param strReQuestionId 题目 id
	 * @param strFileId 文件 id，新上传为 ""
	 * @param strLocalFile 本地文件
	 * @param nAnnexType 1 图片，2 录音
	 * @param nKind 附件种类
	 */
	public QuestionAnnexUploadThread(Handler handler, String strServerRoot, String strToken, String strReSheetId,
			String strReQuestionId, String strFileId, String strLocalFile, int nAnnexType, int nKind) {
		m_Handler = handler;
		m_strServerRoot = strServerRoot;
		m_strToken = strToken;
		m_strReSheetId = strReSheetId;
		m_strReQuestionId = strReQuestionId;
		m_strFileId = strFileId;
		m_strLocalFile = strLocalFile;
		m_nAnnexType = nAnnexType;
		m_nKind = nKind;
	}

	@Override
	public void run() {
		// The ids go in before any work, so the message carries them whether the upload succeeds
		// or fails.
		Bundle bundle = new Bundle();
		bundle.putString(AppConst.IntentDataKey.SHEET_ID, m_strReSheetId);
		bundle.putString(AppConst.IntentDataKey.TASK_ID, m_strReQuestionId);
		bundle.putInt(AppConst.IntentDataKey.ANNEX_TYPE, m_nAnnexType);

		int nWhat;
		// The whole file is held in memory and later sent as one Base64 string, about 4/3 of its
		// size: 300 000 bytes become 400 000 characters.
		byte[] data = ComFunction.loadFromFile(m_strLocalFile);
		if (data == null) {
			nWhat = UPLOAD_ERROR;
			bundle.putString(AppConst.IntentDataKey.ERRINFO, "文件读取失败：" + m_strLocalFile);
		} else {
			try {
				nWhat = upload(data, bundle);
			} catch (IOException exp) {
				nWhat = UPLOAD_NET_EXCEPTION;
			} catch (Exception exp) {
				nWhat = UPLOAD_ERROR;
				bundle.putString(AppConst.IntentDataKey.ERRINFO, exp.toString());
			}
		}

		// With no handler the outcome is dropped, though the upload has still been attempted.
		if (m_Handler != null) {
			Message msg = m_Handler.obtainMessage(nWhat);
			msg.setData(bundle);
			m_Handler.sendMessage(msg);
		}
	}

	/**
	 * 依次请求、上传内容、完成上传，成功时把服务端文件 id 放入 file_id。
	 * @return 消息类型
	 */
	private int upload(byte[] data, Bundle bundle) throws Exception {
		// One AnnexHttp instance serves all three calls.
		AnnexHttp oHttp = new AnnexHttp(m_strServerRoot);

		// 上传请求
		JsonMap oJsonMap = new JsonMap();
		oJsonMap.setString("resheetid", m_strReSheetId);
		oJsonMap.setString("requestionid", m_strReQuestionId);
		oJsonMap.setString("fileid", m_strFileId);
		oJsonMap.setNumber("annextype", m_nAnnexType);
		oJsonMap.setNumber("kind", m_nKind);
		oJsonMap.setString("filename", new File(m_strLocalFile).getName());
		// The byte count already read, so it matches exactly what the content call encodes.
		oJsonMap.setNumber("filesize", data.length);
		HttpResponse oResponse = oHttp.request(m_strToken, AppConst.HomeworkApiUrl.UPLOAD_REQUEST, oJsonMap);
		JsonMap oResult = decode(oResponse);
		// This id from the service, not m_strFileId, keys the content and finish calls.
		String strUploadId = (oResult == null) ? null : oResult.getString("fileid");
		if (strUploadId == null || strUploadId.length() == 0)
			return UPLOAD_REQUEST_FAILED;

		// 上传内容
		oJsonMap = new JsonMap();
		oJsonMap.setString("fileid", strUploadId);
		// NO_WRAP puts the Base64 text on one line with no line breaks inside the JSON string.
		oJsonMap.setString("content", Base64.encodeToString(data, Base64.NO_WRAP));
		oResponse = oHttp.request(m_strToken, AppConst.HomeworkApiUrl.UPLOAD_CONTENT, oJsonMap);
		oResult = decode(oResponse);
		// Either a non-200 status or a false result stops the chain here, and the finish call is
		// never made.
		if (oResult == null || !oResult.getBoolean("result"))
			return UPLOAD_CONTENT_FAILED;

		// 完成上传
		oJsonMap = new JsonMap();
		oJsonMap.setString("fileid", strUploadId);
		oResponse = oHttp.request(m_strToken, AppConst.HomeworkApiUrl.UPLOAD_FINISHED, oJsonMap);
		oResult = decode(oResponse);
		if (oResult == null || !oResult.getBoolean("result"))
			return UPLOAD_FINISH_FAILED;
		// file_id is taken from the finish answer, not from the id the request step returned.
		String strFileId = oResult.getString("fileid");
		if (strFileId == null || strFileId.length() == 0)
			return UPLOAD_FINISH_FAILED;

		bundle.putString(AppConst.IntentDataKey.FILE_ID, strFileId);
		return UPLOAD_FINISHED;
	}

	/**
	 * 成功（200）的应答内容，否则为 null。
	 */
	private JsonMap decode(HttpResponse oResponse) {
		// Any status other than 200, including other 2xx codes, is treated as failure by every
		// caller.
		if (oResponse.getResponseCode() != 200)
			return null;
		return JsonResolver.decodeJsonMap(oResponse.getResponseString());
	}
}
