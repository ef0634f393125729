/*
 * Extends the drawing screen with voice recording, playback and answer widgets. onCreate calls
 * init, which binds the recording buttons and creates an AudioRecording whose listener reports
 * finished recordings and microphone volume. The record button toggles recording. Stopping is
 * deferred by RECORDING_STOP_WAIT_TIME behind a loading dialog, and onRecordFinished stores the
 * file, swaps the buttons back and dismisses that dialog. The sound button plays m_strSoundFile
 * with a MediaPlayer, and a completion or a second click calls stopSound. onDestroy clears
 * m_bEnabled and calls release, which stops any recording or playback.
 */
package com.jalvodor.active.baseclass;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.jalvodor.active.config.AppConst;
import com.jalvodor.active.graffiti.GraffitiHomeworkPaintView;
import com.jalvodor.active.utils.AudioRecording;
import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.homework.teacher.R;

import java.io.File;

public class BaseRecordingActivity extends BaseGraffitiActivity {
	
	/**
	 * The delay in milliseconds passed to Handler.postDelayed before stopRecord.
	 */
	protected final int RECORDING_STOP_WAIT_TIME = 30;
	
	/**
	 * True from a successful start until stopSound.
	 */
	protected boolean m_bPlaying; // 是否播放中
	protected boolean m_bPost; // 是否提交数据中
	/**
	 * Shown while a recording is being stopped. onRecordFinished dismisses it.
	 */
	protected AlertDialog m_LoadingDialog = null;
	protected MediaPlayer m_MediaPlayer;
	protected String m_strSoundFile;
	
	/**
	 * These hide the parent's fields of the same name. super.init sets the parent's copies and
	 * init here sets these, so both classes reach the same views.
	 */
	protected GraffitiHomeworkPaintView m_PaintView;
	protected Button m_ButtonPost;
	protected Button m_ButtonRecording;
	protected Button m_ButtonRecordStatus;
	protected Button m_ButtonSound;

	protected AudioRecording m_Recorder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// init looks views up immediately, so the layout must already be set when super.onCreate
		// returns.
		init();
	}

	@Override
	protected void onDestroy() {
		// Cleared before release, so toolbar handlers do nothing while teardown runs.
		m_bEnabled = false;
		
		release();
		super.onDestroy();
	}

	@Override
	protected void init() {
		// super.init has already set the background and scheduled a redraw. The lines below decode
		// the same file again and set it without a delayed redraw.
		super.init();
		
		m_bEnabled = true;
		m_bPost = false;
		m_PaintView = (GraffitiHomeworkPaintView)findViewById(R.id.paintView);
		m_ButtonPost = (Button)findViewById(R.id.btn_post);
		m_ButtonRecording = (Button)findViewById(R.id.btn_record);
		m_ButtonRecordStatus = (Button)findViewById(R.id.btn_record_status);
		m_ButtonSound = (Button)findViewById(R.id.btn_sound);

		// A fresh recorder gets its listener before any recording can start.
		m_Recorder = new AudioRecording(this);
		m_Recorder.setRecorderListener(m_RecorderListener);

		// During super.init this override already ran while the recording buttons were still null.
		// The null checks cover that, and this second call reaches them.
		setControlEnabled(true);
		
		String strFileName = getIntent().getStringExtra(AppConst.IntentDataKey.IMAGE_FILENAME);
		if (strFileName != null) {
			File data = new File(strFileName);
			if (data.exists())
			{
				Bitmap bitmap = BitmapFactory.decodeFile(strFileName);
				m_PaintView.setBackgroundImage(bitmap);
			}
		}
	}
	
	/**
	 * Each radio and check box is looked up on every call, and any id missing from the layout is
	 * skipped.
	 */
	protected void setControlEnabled(boolean bEnabled) {
		super.setControlEnabled(bEnabled);

		if (m_ButtonRecording != null)
			m_ButtonRecording.setEnabled(bEnabled);
		if (m_ButtonRecordStatus != null)
			m_ButtonRecordStatus.setEnabled(bEnabled);
		if (m_ButtonSound != null)
			m_ButtonSound.setEnabled(bEnabled);
		if (m_ButtonPost != null)
			m_ButtonPost.setEnabled(bEnabled);
		
		RadioButton radioA = (RadioButton)findViewById(R.id.radioA);
		if (radioA != null)
			radioA.setEnabled(bEnabled);
		RadioButton radioB = (RadioButton)findViewById(R.id.radioB);
		if (radioB != null)
			radioB.setEnabled(bEnabled);
		RadioButton radioC = (RadioButton)findViewById(R.id.radioC);
		if (radioC != null)
			radioC.setEnabled(bEnabled);
		RadioButton radioD = (RadioButton)findViewById(R.id.radioD);
		if (radioD != null)
			radioD.setEnabled(bEnabled);
		
		CheckBox checkBoxA = (CheckBox)findViewById(R.id.checkBoxA);
		if (checkBoxA != null)
			checkBoxA.setEnabled(bEnabled);
		CheckBox checkBoxB = (CheckBox)findViewById(R.id.checkBoxB);
		if (checkBoxB != null)
			checkBoxB.setEnabled(bEnabled);
		CheckBox checkBoxC = (CheckBox)findViewById(R.id.checkBoxC);
		if (checkBoxC != null)
			checkBoxC.setEnabled(bEnabled);
		CheckBox checkBoxD = (CheckBox)findViewById(R.id.checkBoxD);
		if (checkBoxD != null)
			checkBoxD.setEnabled(bEnabled);
		CheckBox checkBoxE = (CheckBox)findViewById(R.id.checkBoxE);
		if (checkBoxE != null)
			checkBoxE.setEnabled(bEnabled);

		RadioButton radioCorrect = (RadioButton)findViewById(R.id.radioCorrect);
		if (radioCorrect != null)
			radioCorrect.setEnabled(bEnabled);
		RadioButton radioError = (RadioButton)findViewById(R.id.radioError);
		if (radioError != null)
			radioError.setEnabled(bEnabled);
	}

	/**
	 * If a recording is running, a loading dialog appears and stopRecord runs 30 ms later;
	 * onRecordFinished dismisses the dialog. Playback stops right away.
	 */
	public void release() {
		if (m_Recorder != null && m_Recorder.isRecording()) {
			String strInfo = getString(R.string.repeat_audio_convert);
			m_LoadingDialog = ComFunction.loadingView(this, strInfo);
			
	        Runnable runnable = new Runnable() {
	    		@Override
	    		public void run() {
	    			m_Recorder.stopRecord();
	    		}
	    	};
	    	new Handler().postDelayed(runnable, RECORDING_STOP_WAIT_TIME);
		}

		if (m_bPlaying)
			stopSound();
	}

	private AudioRecording.RecorderListener m_RecorderListener = new AudioRecording.RecorderListener()
	{
		@Override
		public void onRecordFinished(int nRecordTime, String strRecordingFile) {
			// Stored for onButtonSoundClick to play.
			m_strSoundFile = strRecordingFile;
			
			if (m_ButtonRecordStatus != null)
				m_ButtonRecordStatus.setVisibility(View.GONE);
			if (m_ButtonSound != null)
				m_ButtonSound.setVisibility(View.VISIBLE);
			if (m_ButtonRecording != null)
				m_ButtonRecording.setBackgroundResource(R.drawable.btn_record_selector);
			if (m_LoadingDialog != null)
				m_LoadingDialog.dismiss();
		}

		@Override
		public void onRemindLeftTime(int nLeftTime) {
		}
		
		@Override
		public void onUpdateMike(int nVolume) {
			updateMikeImage(nVolume);
		}
	};
	
	/**
	 * Stops any playback first. Starting shows the disabled record image and the volume indicator
	 * and hides the sound button. Stopping shows the loading dialog and defers stopRecord.
	 */
	public void onButtonRecordingClick(View v) {
		if (m_bPlaying)
			stopSound();
		
		if (!m_Recorder.isRecording()) {
			m_Recorder.startRecord();
			m_ButtonRecording.setBackgroundResource(R.drawable.record_disabled);
			m_ButtonRecordStatus.setVisibility(View.VISIBLE);
			m_ButtonSound.setVisibility(View.GONE);
		} else {
			String strInfo = getString(R.string.repeat_audio_convert);
			m_LoadingDialog = ComFunction.loadingView(this, strInfo);
			
			m_bPlaying = false;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
		    		m_Recorder.stopRecord();
				}
			};
			new Handler().postDelayed(runnable, RECORDING_STOP_WAIT_TIME);
		}
	}

	/**
	 * Toggles: when idle it starts playback, and while playing it stops.
	 */
	public void onButtonSoundClick(View v) {
		if (!m_bPlaying) {
			// m_strSoundFile is set by onRecordFinished, or by a subclass to the comment of the
			// question shown. Any failure while setting up or starting playback is caught and
			// shown, leaving m_bPlaying false and the player released.
			try
			{
				m_MediaPlayer = new MediaPlayer();
				m_MediaPlayer.setDataSource(m_strSoundFile);
				m_MediaPlayer.setOnCompletionListener(m_OnCompletionListener);
				m_MediaPlayer.prepare();
				m_MediaPlayer.start();
				
				m_bPlaying = true;
				m_ButtonSound.setBackgroundResource(R.drawable.sound_normal);
			}
			catch(Exception e)
			{
				if (m_MediaPlayer != null) {
					m_MediaPlayer.release();
					m_MediaPlayer = null;
				}
				String strMessage = getString(R.string.repeat_play_failed);
				ComFunction.showError(this, strMessage, e.toString());
			}
		} else
			stopSound();
	}

	/**
	 * Calls stopSound at the end of the file, so the flag and the button return to idle.
	 */
	private MediaPlayer.OnCompletionListener m_OnCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			stopSound();
		}
	};

	/**
	 * The parent's setControlEnabled(false) dispatches to the override here, so the answer widgets
	 * are disabled together with the toolbar.
	 */
	@Override
	public void onButtonPostClick(View v) {
		super.onButtonPostClick(v);
		
		if (m_bEnabled) {
			setControlEnabled(false);
		}
	}

	/**
	 * Resets the sound button image and releases the player, leaving m_MediaPlayer null.
	 */
	private void stopSound() {
		m_bPlaying = false;
		
		if (m_ButtonSound != null) {
			m_ButtonSound.setBackgroundResource(R.drawable.sound_click);
			
			m_MediaPlayer.release();
			m_MediaPlayer = null;
		}
	}

	/**
	 * Maps the volume to seven images: below 200 gives mike_1, 200–799 mike_2, 800–3199 mike_3,
	 * 3200–6999 mike_4, 7000–13999 mike_5, 14000–19999 mike_6, and 20000 or more mike_7. For
	 * example, 1000 shows mike_3, and negative values fall into mike_1.
	 */
	private void updateMikeImage(int nVolume) {
		if (m_ButtonRecordStatus != null) {
	        if (nVolume == 0)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_1);
	        else if (nVolume < 200.0)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_1);
	        else if (nVolume >= 200.0 && nVolume < 400)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_2);
	        else if (nVolume >= 400.0 && nVolume < 800)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_2);
	        else if (nVolume >= 800.0 && nVolume < 1600)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_3);
	        else if (nVolume >= 1600.0 && nVolume < 3200)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_3);
	        else if (nVolume >= 3200.0 && nVolume < 5000)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_4);
	        else if (nVolume >= 5000.0 && nVolume < 7000)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_4);
	        else if (nVolume >= 7000.0 && nVolume < 10000.0)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_5);
	        else if (nVolume >= 10000.0 && nVolume < 14000.0)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_5);
	        else if (nVolume >= 14000.0 && nVolume < 17000.0)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_6);
	        else if (nVolume >= 17000.0 && nVolume < 20000.0)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_6);
	        else if (nVolume >= 20000.0 && nVolume < 24000.0)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_7);
	        else if (nVolume >= 24000.0 && nVolume < 28000.0)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_7);
	        else if (nVolume >= 28000.0)
	        	m_ButtonRecordStatus.setBackgroundResource(R.drawable.mike_7);
		}
    }

}
