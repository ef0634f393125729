/*
 * Records microphone audio to a new MPEG-4/AAC file under the sounds folder. startRecord sets the
 * state and schedules m_TickRunnable on the main looper every TICK_TIME ms; each tick reports the
 * volume, gives a one-time remaining-time reminder and calls stopRecord at the maximum length.
 * stopRecord stops the recorder, drops too-short or failed files and reports the result, which
 * stays in m_nRecordTime and m_strRecordingFile for later calls.
 */
package com.jalvodor.active.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jalvodor.active.config.AppConst;
import com.jalvodor.homework.teacher.R;

import java.io.File;

/**
 * 录音：录到存储目录的 sounds 下，录音中每 100 毫秒报告音量，
 * 到 REMIND_TIME 秒提醒剩余时间，到 MAX_RECORD_TIME 秒自动停止。
 */
public class AudioRecording {

	public interface RecorderListener {
		/**
		 * 录音结束（每次 stopRecord 都会调用）。
		 * @param nRecordTime 录音秒数
		 * @param strRecordingFile 录音文件，太短或失败时为 null
		 */
		void onRecordFinished(int nRecordTime, String strRecordingFile);

		/**
		 * @param nLeftTime 剩余秒数
		 */
		void onRemindLeftTime(int nLeftTime);

		/**
		 * @param nVolume 音量（MediaRecorder.getMaxAmplitude）
		 */
		void onUpdateMike(int nVolume);
	}

	private static final int TICK_TIME = 100;

	private Context m_Context;
	private RecorderListener m_RecorderListener;
	private MediaRecorder m_MediaRecorder;
	private final Handler m_Handler = new Handler(Looper.getMainLooper());

	private boolean m_bRecording = false;
	private boolean m_bReminded;
	private long m_lStartTime;
	// 最近一次录音的结果
	private int m_nRecordTime = 0;
	private String m_strRecordingFile = null;

	public AudioRecording(Context context) {
		m_Context = context;
	}

	public void setRecorderListener(RecorderListener listener) {
		m_RecorderListener = listener;
	}

	public boolean isRecording() {
		return m_bRecording;
	}

	/**
	 * 开始录音。启动失败时录音不开始，随后报告一次无文件的 onRecordFinished。
	 */
	public void startRecord() {
		if (m_bRecording)
			return;

		String strPath = ComFunction.getStorageDirectory(m_Context, AppConst.Common.HOMEWORK_APP_NAME) + AppConst.Path.SOUNDS + "/";
		new File(strPath).mkdirs();
		String strFileName = strPath + "record_" + System.currentTimeMillis() + AppConst.FileNameConfig.EXT_NAME_AUDIO;

		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(strFileName);
			recorder.prepare();
			recorder.start();
		} catch (Exception exp) {
			exp.printStackTrace();
			// On a setup failure the recorder is released and the partial file removed; only the
			// stored result is cleared.
			recorder.release();
			new File(strFileName).delete();
			m_nRecordTime = 0;
			m_strRecordingFile = null;
			// 调用方在 startRecord 之后才切换到录音状态，所以结束通知放到其后
			m_Handler.post(new Runnable() {
				@Override
				public void run() {
					// The check skips this report if a later startRecord has succeeded before the
					// runnable ran.
					if (!m_bRecording && m_RecorderListener != null)
						m_RecorderListener.onRecordFinished(m_nRecordTime, m_strRecordingFile);
				}
			});
			return;
		}

		m_MediaRecorder = recorder;
		m_strRecordingFile = strFileName;
		m_nRecordTime = 0;
		m_bReminded = false;
		m_lStartTime = SystemClock.uptimeMillis();
		m_bRecording = true;
		// The first tick comes after TICK_TIME ms; each tick reposts itself while recording.
		m_Handler.postDelayed(m_TickRunnable, TICK_TIME);
	}

	/**
	 * 停止录音并报告 onRecordFinished；不在录音中时报告最近一次的结果。
	 * 短于 MIN_RECORD_TIME 的录音被删除，文件报告为 null。
	 */
	public void stopRecord() {
		if (m_bRecording) {
			m_bRecording = false;
			// Removing the queued tick means the timer cannot call stopRecord again after this
			// stop.
			m_Handler.removeCallbacks(m_TickRunnable);

			long lElapsed = SystemClock.uptimeMillis() - m_lStartTime;
			// Whole seconds, truncated: 2900 ms is reported as 2, while the length check below
			// compares 2.9.
			m_nRecordTime = (int)(lElapsed / 1000);

			boolean bStopped = true;
			try {
				// stop() throws when no usable data was recorded; the recorder is still released
				// and the file is deleted below.
				m_MediaRecorder.stop();
			} catch (Exception exp) {
				exp.printStackTrace();
				bStopped = false;
			}
			m_MediaRecorder.release();
			m_MediaRecorder = null;

			if (lElapsed / 1000.0f < AppConst.Recording.MIN_RECORD_TIME) {
				ComFunction.MsgBox(m_Context, m_Context.getString(R.string.repeat_record_duration_too_sort));
				bStopped = false;
			}
			if (!bStopped) {
				new File(m_strRecordingFile).delete();
				m_strRecordingFile = null;
			}
		}

		// Also reached when not recording, so every call reports the latest stored result.
		if (m_RecorderListener != null)
			m_RecorderListener.onRecordFinished(m_nRecordTime, m_strRecordingFile);
	}

	/**
	 * 录音中的定时处理：音量、剩余时间提醒、最长时间自动停止。
	 */
	private Runnable m_TickRunnable = new Runnable() {
		@Override
		public void run() {
			if (!m_bRecording)
				return;

			int nElapsed = (int)((SystemClock.uptimeMillis() - m_lStartTime) / 1000);
			// Reaching the limit stops through stopRecord, which reports onRecordFinished and ends
			// the ticks.
			if (nElapsed >= AppConst.Recording.MAX_RECORD_TIME) {
				stopRecord();
				return;
			}

			if (m_RecorderListener != null) {
				int nVolume = 0;
				try {
					nVolume = m_MediaRecorder.getMaxAmplitude();
				} catch (Exception exp) {
					exp.printStackTrace();
				}
				m_RecorderListener.onUpdateMike(nVolume);

				// m_bReminded, reset in startRecord, limits the reminder to once per recording;
				// with no listener neither the volume nor the reminder is computed.
				if (!m_bReminded && nElapsed >= AppConst.Recording.REMIND_TIME) {
					m_bReminded = true;
					m_RecorderListener.onRemindLeftTime(AppConst.Recording.MAX_RECORD_TIME - nElapsed);
				}
			}
			m_Handler.postDelayed(this, TICK_TIME);
		}
	};
}
