/*
 * Runs the teacher's home screen, which has two jobs. First, it loads base data (subjects, classes
 * and teaching assignments, then students per class) on EasyThread workers and enables the three
 * buttons once all four loaded flags are set; if any load fails, it shows an error and returns to
 * login after 3 seconds. Second, it keeps a file-backed cache of teacher replies not yet sent. It
 * uploads their pending image and media annexes through a thread pool whose workers report back
 * through m_HandlerUpload. It submits a reply once no annex is pending or the cache reports it
 * ready, then deletes it from the cache and rewrites the file. New replies arrive by an in-app
 * broadcast.
 */
package com.jalvodor.homework.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvodor.active.baseclass.BaseActivity;
import com.jalvodor.active.config.AppConst;
import com.jalvodor.active.thread.EasyThread;
import com.jalvodor.active.utils.AppFunction;
import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.dialog.ConfirmDialog;
import com.jalvodor.homework.AsApp;
import com.jalvodor.homework.file.transfer.QuestionAnnexUploadThread;
import com.jalvodor.homework.model.Classes;
import com.jalvodor.homework.model.Students;
import com.jalvodor.homework.model.Subjects;
import com.jalvodor.homework.model.TeacReplay;
import com.jalvodor.homework.model.TeacReplaySubjective;
import com.jalvodor.homework.model.TeacReplaySubjectives;
import com.jalvodor.homework.model.TeacReplays;
import com.jalvodor.homework.model.Teachive;
import com.jalvodor.homework.model.Teachives;
import com.jalvodor.homework.teacher.R;
import com.jalvodor.http.utils.HttpApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity {
	
	/**
	 * Shows upload errors reported through m_HandlerUpload; cleared on each finished annex.
	 */
	private TextView m_TextViewStatus;
	private ImageButton m_ImageButtonAssignHomework;
	private ImageButton m_ImageButtonReplyHomework;
	private ImageButton m_ImageButtonAnalysisHomework;
	
	/*
	 * 科目、班级、任课和学生信息读取完成标记
	 */
	private boolean m_bSubjectLoaded;
	private boolean m_bClassLoaded;
	private boolean m_bTeachiveLoaded;
	private boolean m_bStudentLoaded;
	/*
	 * 加载对话框
	 */
	private AlertDialog m_LoadingDialog;
	
	/**
	 * Created lazily by uploadAnnex and shut down in onDestroy; onKeyDown reads its active count
	 * to decide whether to prompt before exit.
	 */
	private ThreadPoolExecutor m_UploadThreadPool;
	/**
	 * Receives messages from QuestionAnnexUploadThread workers and carries the delayed retries of
	 * teacReplay; set to null in onDestroy.
	 */
	private Handler m_HandlerUpload;
	private BroadcastReceiver m_BroadcastReceiver;
	
	/**
	 * The same object as AsApp.Homework.TeacReplaysCache, holding replies not yet submitted;
	 * saveCache mirrors it to the teacher cache file.
	 */
	private TeacReplays m_TeacReplays;
	
	/**
	 * True means back asks for confirmation while uploads run; Cancel keeps it true, OK clears it
	 * just before finish.
	 */
	private boolean m_bClosedPrompt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Cleared first so that a failed submit in teacReplay schedules no further retries through
		// this handler.
		m_HandlerUpload = null;
		if (m_UploadThreadPool != null) {
			m_UploadThreadPool.shutdownNow();
		}
		if(m_BroadcastReceiver != null) {
			unregisterReceiver(m_BroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			String title = getString(com.jalvodor.homework.lib.R.string.app_name);
			String info = null;
			String buttonYes = getString(R.string.common_button_yes);
			String buttonNo = getString(R.string.common_button_no);
		    // The dialog is shown only when at least one upload thread is active and the prompt is
		    // still enabled; otherwise back goes to the default handling.
		    if (m_UploadThreadPool != null && m_UploadThreadPool.getActiveCount() > 0 && m_bClosedPrompt) {
		    	info = getString(R.string.main_upload_reply_exit_prompt);
		    }
		    if (info != null) {
		    	new ConfirmDialog(this) {
					@Override
					protected void onOkClick() {
						m_bClosedPrompt = false;
			    		finish();
					}
					
					@Override
					protected void onCancelClick() {
						m_bClosedPrompt = true;
					}
		    	}.show(info, title, buttonYes, buttonNo);
		    	// Returns without calling super.onKeyDown, leaving the dialog's OK button to call
		    	// finish.
		    	return false;
		    }
		}  
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Buttons stay disabled until checkLoadFinished sees all four flags true. The loading dialog
	 * is dismissed on any load failure or when the student load completes.
	 */
	private void init() {
		m_bSubjectLoaded = false;
		m_bClassLoaded = false;
		m_bTeachiveLoaded = false;
		m_bStudentLoaded = false;
		m_bClosedPrompt = true;
		m_ImageButtonAssignHomework     = (ImageButton) findViewById(R.id.imageButtonAssignHomework);
		m_ImageButtonReplyHomework      = (ImageButton) findViewById(R.id.imageButtonReplyHomework);
		m_ImageButtonAnalysisHomework   = (ImageButton) findViewById(R.id.imageButtonAnalysisHomework);
		m_TextViewStatus                = (TextView) findViewById(R.id.textViewStatus);
		setControlEnabled(false);
		// 版本号显示
		String strVer = getString(R.string.common_version);
		strVer = String.format(strVer, ComFunction.getVersion(this));
		((TextView)findViewById(R.id.textViewVersion)).setText(strVer);
		// 初始化加载信息
		String info = getString(R.string.main_load_base_info);
		m_LoadingDialog = ComFunction.loadingView(this, info);
		// Must run before loadTeacReplaysCache, whose uploads capture m_HandlerUpload as their
		// message target.
		uploadMessage();
		loadSubject();
		loadClass();
		loadTeachive();
		loadTeacReplaysCache();
		createBroadcast();
		removeHomeworkHistory();
	}
	
	/*
	 * 删除3天前的历史作业文件
	 */
	private void removeHomeworkHistory() {
		long nTimeStamp = new Date().getTime();
		// 3 days in milliseconds: 3 × 24 × 3600 × 1000 = 259200000.
		final long dec = 259200000;
		nTimeStamp -= dec;
		Date delDate = new Date(nTimeStamp);
		try {
			// Files older than the cutoff date are removed; a failure is only shown as an error
			// and does not stop start-up.
			AppFunction.removeHomeworkHistory(getApplicationContext(), delDate);
		} catch (Exception e) {
			String info = getString(R.string.main_data_delete_failed);
			ComFunction.showError(m_Context, info, e.getMessage());
		}
	}
	
	private void createBroadcast() {
		m_BroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onBroadcastCallback(intent);
			}
		};
		String prefix = AppConst.BroadcastConfig.BROADCAST_PREFIX;
		IntentFilter filter = new IntentFilter();  
		filter.addAction(prefix + AppConst.BroadcastConfig.HOMEWORK_UPLOAD);
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; the receiver is unregistered
		// in onDestroy.
		registerReceiver(m_BroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}
	
	private void onBroadcastCallback(Intent intent) {
		String action = intent.getAction();
		String prefix = AppConst.BroadcastConfig.BROADCAST_PREFIX;
		if (action.equals(prefix + AppConst.BroadcastConfig.HOMEWORK_UPLOAD)) {
			// Persists the cache before uploading so the reply survives a restart.
			saveCache();
			TeacReplay replay = (TeacReplay)intent.getSerializableExtra(AppConst.IntentDataKey.SHEET);
			// When no annex is pending, the reply is submitted at once; teacReplay looks it up by
			// sheet id in m_TeacReplays, not in the intent's copy.
			if (!uploadAnnex(replay)) {
				teacReplay(replay.getReSheetId());
			}
		}
	}
	
	/*
	 * 加载以前的作业指导缓存
	 */
	private void loadTeacReplaysCache() {
		m_TeacReplays = new TeacReplays();
		// Publishes the cache object so other screens work on the same instance.
		AsApp.Homework.TeacReplaysCache = m_TeacReplays;
		String strFileName = ComFunction.getStorageDirectory(this, AppConst.Common.HOMEWORK_APP_NAME)
				+ AppConst.FileNameConfig.HOMEWORK_TEACHER_FILENAME;
		byte[] data = ComFunction.loadFromFile(strFileName);
		// Null data leaves the cache empty; a parse failure returns before any cached reply is
		// resumed.
		if (data != null) {
			try {
				String strJson = new String(data);
				m_TeacReplays.jsonDecompose(strJson);
			} catch (Exception e) {
				String info = getString(R.string.common_parse_failed);
				ComFunction.showError(this, info, e.getMessage());
				return;
			}
		}
		// Resumes each cached reply: pending annexes are re-uploaded, and a reply with none
		// pending is submitted directly.
		int count = m_TeacReplays.size();
		for (int i = 0; i < count; i++) {
			TeacReplay replay = m_TeacReplays.get(i);
			if (!uploadAnnex(replay)) {
				teacReplay(replay.getReSheetId());
			}
		}
	}
	
	private void uploadMessage() {
		// The no-argument Handler is bound to the creating thread's looper, so worker messages are
		// handled on the UI thread that runs init.
		m_HandlerUpload = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				String strReSheetId = data.getString(AppConst.IntentDataKey.SHEET_ID);
				String strReQuestionId = data.getString(AppConst.IntentDataKey.TASK_ID);
				int nAnnexType = data.getInt(AppConst.IntentDataKey.ANNEX_TYPE);
				String strFileId = data.getString(AppConst.IntentDataKey.FILE_ID);
				String strError = data.getString(AppConst.IntentDataKey.ERRINFO);
				String strInfo;
				switch(msg.what) {
		    	case QuestionAnnexUploadThread.UPLOAD_FINISHED:
		    		m_TextViewStatus.setText("");
		    		boolean finish;
				    // Type 1 is the image annex and any other value the media annex, matching the
				    // 1 and 2 passed by uploadAnnex.
				    if (nAnnexType == 1) {
				    	finish = m_TeacReplays.setImageUploadFinished(strReSheetId, strReQuestionId, strFileId);
				    } else {
				    	finish = m_TeacReplays.setMediaUploadFinished(strReSheetId, strReQuestionId, strFileId);
				    }
				    // Submits the reply when the cache reports it ready after this annex.
				    if (finish) {
				    	teacReplay(strReSheetId);
				    }
				    // Saves after every finished annex so the recorded progress survives a
				    // restart.
				    saveCache();
				    break;
		    	// Failure codes only update the status text; nothing here retries the upload.
		    	case QuestionAnnexUploadThread.UPLOAD_NET_EXCEPTION:
		    		strInfo = getString(R.string.homework_main_upload_net_exception);
		    		m_TextViewStatus.setText(strInfo);
		    		break;
		    	case QuestionAnnexUploadThread.UPLOAD_REQUEST_FAILED:
		    		strInfo = getString(R.string.homework_main_upload_request_failed);
		    		m_TextViewStatus.setText(strInfo);
		    		break;
		    	case QuestionAnnexUploadThread.UPLOAD_CONTENT_FAILED:
		    		strInfo = getString(R.string.homework_main_upload_content_failed);
		    		m_TextViewStatus.setText(strInfo);
		    		break;
		    	case QuestionAnnexUploadThread.UPLOAD_FINISH_FAILED:
		    		strInfo = getString(R.string.homework_main_upload_finished_failed);
		    		m_TextViewStatus.setText(strInfo);
		    		break;
		    	case QuestionAnnexUploadThread.UPLOAD_ERROR:
		    		strInfo = getString(R.string.homework_main_upload_error);
		    		strInfo = String.format(strInfo, strError);
		    		m_TextViewStatus.setText(strInfo);
		    		break;
		    	}
			}
		};
	}
	
	/**
	 * Submits the cached reply over HTTP in the background. A false result reschedules this method
	 * after 3000 ms while the handler exists, and also reports failure. A thrown exception is
	 * reported without a retry. A null result deletes the reply from the cache and saves the file.
	 */
	private void teacReplay(final String strReSheetId) {
		new EasyThread<Object>() {
			@Override
			protected Object doBackground() {
				Object objResult = null;
				try {
					// The reply is read from the cache at send time, so each retry sends the
					// current cached copy.
					TeacReplay replay = m_TeacReplays.getTeacReplay(strReSheetId);
					HttpApi api = new HttpApi();
					if (!api.tcReplay(replay)) {
						if (m_HandlerUpload != null) {
							m_HandlerUpload.postDelayed(new Runnable() {
								@Override
								public void run() {
									teacReplay(strReSheetId);
								}
							}, 3000);
						}
						String info = getString(R.string.homework_reply_failed);
						objResult = new Exception(info);
					}
				} catch(Exception e) {
					objResult = e;
				}
				return objResult;
			}
			
			@Override
			protected void onExecuteResult(Object result) {
				if (result != null) {
					String info = getString(R.string.homework_reply_failed);
					String error = ((Exception)result).toString();
					ComFunction.showError(m_Context, info, error);
				} else {
					m_TeacReplays.delete(strReSheetId);
					saveCache();
				}
			}
		};
	}
	
	private boolean uploadAnnex(TeacReplay replay) {
		boolean bUploadStarted = false;
		if (m_UploadThreadPool == null) {
			// With 5 core threads and a bounded queue of 1000, extra threads up to 100 start only
			// when the queue is full. Once more than 1100 tasks are outstanding, execute throws
			// RejectedExecutionException.
			m_UploadThreadPool = new ThreadPoolExecutor(5, 100, 30, TimeUnit.MINUTES,
					new ArrayBlockingQueue<Runnable>(1000));
		}
		String strUploadRootUrl = AsApp.Homework.Server;
		String token = AsApp.Homework.Identity.getToken();
		String strReSheetId = replay.getReSheetId();
		TeacReplaySubjectives subjectives = replay.getSubjectives();
		int count = subjectives.size();
		for (int i = 0; i < count; i++) {
			TeacReplaySubjective subjective = subjectives.get(i);
			String strImageFileName = subjective.getCoImageId();
			String strMediaFileName = subjective.getCoMediaId();
			// A null or empty file name, or an annex already marked transferred, is skipped.
			if (strImageFileName != null && strImageFileName.length() > 0 && !subjective.getImageTransferFinished()) {
				bUploadStarted = true;
				m_UploadThreadPool.execute(new QuestionAnnexUploadThread(m_HandlerUpload,
						strUploadRootUrl, token, strReSheetId, subjective.getReQuestionId(), "", strImageFileName, 1, 2));
			}
			if (strMediaFileName != null && strMediaFileName.length() > 0 && !subjective.getMediaTransferFinished()) {
				bUploadStarted = true;
				m_UploadThreadPool.execute(new QuestionAnnexUploadThread(m_HandlerUpload,
						strUploadRootUrl, token, strReSheetId, subjective.getReQuestionId(), "", strMediaFileName, 2, 2));
			}
		}
		// True means the caller must wait for UPLOAD_FINISHED messages instead of submitting now.
		return bUploadStarted;
	}
	
	private void saveCache() {
		try {
			String strFileName = ComFunction.getStorageDirectory(getApplicationContext(), AppConst.Common.HOMEWORK_APP_NAME)
					+ AppConst.FileNameConfig.HOMEWORK_TEACHER_FILENAME;
			// Writes the whole cache to the file that loadTeacReplaysCache reads; a failure is
			// shown but not rethrown.
			m_TeacReplays.saveToFile(strFileName);
		} catch(Exception e) {
			String info = getString(R.string.common_file_save_failed);
			String error = e.getMessage();
			ComFunction.showError(m_Context, info, error);
		}
	}
	
	/**
	 * 重新登录
	 */
	private void reLogin() {
		// Every failed load calls this; each call posts its own runnable that opens
		// LoginHomeworkActivity after 3000 ms and finishes this screen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only the first failed load goes back to the login screen.
				if (isFinishing()) {
					return;
				}
				Intent intent = new Intent(getApplication(), LoginHomeworkActivity.class);
				startActivity(intent);
				finish();
			}
		}, 3000);
	}
	
	/**
	 * 设置可操作
	 * @param bEnabled Whether is enabled
	 */
	private void setControlEnabled(boolean bEnabled) {
		m_ImageButtonAssignHomework.setEnabled(bEnabled);
		m_ImageButtonReplyHomework.setEnabled(bEnabled);
		m_ImageButtonAnalysisHomework.setEnabled(bEnabled);
	}
	
	private void checkLoadFinished() {
		// Each loader calls this after setting its flag, so the last success enables the buttons;
		// a failed load leaves its flag false and them disabled.
		boolean bLoadFinished = m_bSubjectLoaded && m_bClassLoaded
				&& m_bTeachiveLoaded && m_bStudentLoaded;
		setControlEnabled(bLoadFinished);
	}
	
	/**
	 * 加载科目信息
	 */
	private void loadSubject() {
		new EasyThread<Object>() {
			@Override
			protected Object doBackground() {
				Object objResult;
				try {
					HttpApi api = new HttpApi();
					objResult = api.getSubjects();
				} catch(Exception e) {
					objResult = e;
				}
				return objResult;
			}
			
			@Override
			protected void onExecuteResult(Object result) {
				// doBackground returns either a Subjects object or the caught Exception, so any
				// other class is cast to Exception here.
				if (result.getClass() != Subjects.class) {
					// 加载失败
					if (m_LoadingDialog != null) {
						m_LoadingDialog.dismiss();
					}
					String info = getString(R.string.main_load_subject_failed);
					String error = ((Exception)result).toString();
					ComFunction.showError(m_Context, info, error);
					reLogin();
				} else {
					// 加载成功
					AsApp.Homework.SubjectsInfo = (Subjects)result;
					m_bSubjectLoaded = true;
					checkLoadFinished();
				}
			}
		};
	}
	
	/**
	 * 加载班级信息
	 */
	private void loadClass() {
		new EasyThread<Object>() {
			@Override
			protected Object doBackground() {
				Object objResult;
				try {
					HttpApi api = new HttpApi();
					objResult = api.getClasses();
				} catch(Exception e) {
					objResult = e;
				}
				return objResult;
			}
			
			@Override
			protected void onExecuteResult(Object result) {
				// A null result counts as a failure and shows an empty error text.
				if (result == null || result.getClass() != Classes.class) {
					// 加载失败
					if (m_LoadingDialog != null) {
						m_LoadingDialog.dismiss();
					}
					String info = getString(R.string.main_load_class_failed);
					String error = (result == null) ? "" : ((Exception)result).toString();
					ComFunction.showError(m_Context, info, error);
					reLogin();
				} else {
					// 加载成功
					AsApp.Homework.ClassesInfo = (Classes)result;
					m_bClassLoaded = true;
					checkLoadFinished();
				}
			}
		};
	}
	
	/**
	 * 加载任课信息
	 */
	private void loadTeachive() {
		new EasyThread<Object>() {
			@Override
			protected Object doBackground() {
				Object objResult;
				try {
					HttpApi api = new HttpApi();
					objResult = api.getTeachives(AsApp.Homework.Identity.getUserCode());
				} catch(Exception e) {
					objResult = e;
				}
				return objResult;
			}
			
			@Override
			protected void onExecuteResult(Object result) {
				if (result == null || result.getClass() != Teachives.class) {
					// 加载失败
					if (m_LoadingDialog != null) {
						m_LoadingDialog.dismiss();
					}
					String info = getString(R.string.main_load_teachive_failed);
					String error = (result == null) ? "" : ((Exception)result).toString();
					ComFunction.showError(m_Context, info, error);
					reLogin();
				} else {
					// 加载成功
					AsApp.Homework.TeachivesInfo = (Teachives)result;
					// Started only after TeachivesInfo is stored, because loadStudent reads the
					// class codes from it.
					loadStudent();
					m_bTeachiveLoaded = true;
					checkLoadFinished();
				}
				
			}
		};
	}
	
	/**
	 * 加载班级所有的学生信息
	 */
	private void loadStudent() {
		new EasyThread<Object>() {
			@Override
			protected Object doBackground() {
				Object objResult = null;
				try {
					HttpApi api = new HttpApi();
					// The map is published before it is filled, so a failed load leaves AsApp with
					// the students fetched so far.
					Map<String, Students> studentInfo = new HashMap<String, Students>();
					AsApp.Homework.StudentsInfo = studentInfo;
					Teachives teachives = AsApp.Homework.TeachivesInfo;
					HashSet<String> hashClass = new HashSet<String>();
					int count = teachives.size();
					for (int i = 0; i < count; i++) {
						Teachive teachive = teachives.get(i);
						ArrayList<String> classCodes = teachive.getClassCodes();
						int size = classCodes.size();
						for (int j = 0; j < size; j++) {
							String classcode = classCodes.get(j);
							// Fetches each distinct class code once. Teachives with codes [A, B]
							// and [B, C] make three requests: A, B and C. A null Students result
							// is not stored.
							if (hashClass.contains(classcode)) {
								continue;
							}
							hashClass.add(classcode);
							Students students = api.getStudents(classcode);
							if (students != null) {
								studentInfo.put(classcode, students);
							}
						}
					}
				} catch(Exception e) {
					// The first exception stops the remaining requests and the whole load fails.
					objResult = e;
				}
				return objResult;
			}
			
			@Override
			protected void onExecuteResult(Object result) {
				// As the last loader in the chain, it dismisses the loading dialog on success as
				// well as on failure.
				if (m_LoadingDialog != null) {
					m_LoadingDialog.dismiss();
				}
				if (result != null) {
					// 加载失败
					if (m_LoadingDialog != null) {
						m_LoadingDialog.dismiss();
					}
					String info = getString(R.string.main_load_student_failed);
					String error = ((Exception)result).toString();
					ComFunction.showError(m_Context, info, error);
					reLogin();
				} else {
					// 加载成功
					m_bStudentLoaded = true;
					checkLoadFinished();
				}
			}
		};
	}
	
	/**
	 * "作业布置"Button Click响应事件
	 * @param v Button View: "作业布置"
	 */
	public void onAssignHomeworkClick(View v) {
		// Reachable only after the buttons are enabled by a complete load.
		Intent intent = new Intent(m_Context, AssignHomeworkActivity.class);
		startActivity(intent);
	}
	
	/**
	 * "作业批改"Button Click响应事件
	 * @param v Button View: "作业批改"
	 */
	public void onReplyHomeworkClick(View v) {
		Intent intent = new Intent(m_Context, ReplayHomeworkMainActivity.class);
		startActivity(intent);
	}
	
	/**
	 * "作业分析"Button Click响应事件
	 * @param v Button View: "作业分析"
	 */
	public void onAnalysisHomeworkClick(View v) {
		// Shows only a message box that the feature is still under construction; no screen is
		// opened.
		ComFunction.MsgBox(m_Context, "作业分析正在建设中，请稍候...");
	}
}
