/*
 * Runs the login screen of the homework system. On start it preselects school or family network by
 * the time of day, loads the server config if it is not yet loaded, fills in the stored user code
 * and password, and checks for a new version in the background. Accepting the update downloads the
 * package, checks its package name and signatures against this app, and starts the install. Login
 * picks the server from the radio choice, authenticates on an EasyThread, stores the credentials
 * and opens MainActivity. The settings screen returns both server addresses, which are saved.
 */
package com.jalvodor.homework.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.jalvodor.active.baseclass.BaseActivity;
import com.jalvodor.active.config.AppConst;
import com.jalvodor.active.cache.KvPreferencer;
import com.jalvodor.active.thread.EasyThread;
import com.jalvodor.active.utils.AppFunction;
import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.common.DateUtility;
import com.jalvodor.data.IKvRepertory;
import com.jalvodor.data.JsonMap;
import com.jalvodor.data.JsonResolver;
import com.jalvodor.dialog.ConfirmDialog;
import com.jalvodor.homework.AsApp;
import com.jalvodor.homework.model.HomeworkIdentity;
import com.jalvodor.homework.teacher.R;
import com.jalvodor.http.utils.HttpApi;
import com.jalvodor.net.WebHttpClient;

import java.util.Arrays;
import java.util.Date;

/**
 * 功能：登录作业系统
 */
public class LoginHomeworkActivity extends BaseActivity {

	/**
	 * Request code for SettingActivity, matched in onActivityResult.
	 */
	private static final int REQUEST_SETTING = 1;
    private AlertDialog m_LoadingDialog;
    private RadioButton m_RadioButtonInSchool;
    private RadioButton m_RadioButtonInFamily;
    private EditText m_EditTextUserName;
    private EditText m_EditTextPassword;
    private Button m_ButtonLogin;
    /**
     * Filled from the version JSON on the background thread and read in the result callback and
     * the update dialog.
     */
    private String m_strVersion = null;
    private String m_strMessage = null;
    private String m_strDownloadUrl;
    
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_login);
        init();
    }
    
    /**
     * 初始化窗口。
     */
    private void init() {
		m_RadioButtonInSchool = (RadioButton)findViewById(R.id.radioInSchool);
		m_RadioButtonInFamily = (RadioButton)findViewById(R.id.radioInFamily);
		m_EditTextUserName = (EditText)findViewById(R.id.editTextUserName);
		m_EditTextPassword = (EditText)findViewById(R.id.editTextPassword);
		m_ButtonLogin = (Button)findViewById(R.id.buttonLogin);
		
		// The format string keeps today's date but fixes the clock time, giving a school window
		// from 5:59:59 to 16:59:59 today. If parsing fails, both bounds fall back to the current
		// moment.
		String strMorning = DateUtility.format(new Date(), "yyyy-MM-dd 5:59:59");
		String strNight = DateUtility.format(new Date(), "yyyy-MM-dd 16:59:59");
		Date dtMorning, dtNight;
		
		try {
			dtMorning = DateUtility.parse(strMorning);
			dtNight = DateUtility.parse(strNight);
		} catch(Exception exp) {
			dtMorning = new Date();
			dtNight = new Date();
		}
		
		long lMorningTime = DateUtility.getUnixTime(dtMorning);
		long lNightTime = DateUtility.getUnixTime(dtNight);
		long lNowTime = DateUtility.getUnixTime();
		
		// Week values 0 and 6 count as weekend. For example, Tuesday 07:30 selects school, while
		// Tuesday 18:00 or Saturday 10:00 selects family.
		int nWeek = ComFunction.getWeek(null);
		boolean bIsWeekend = (nWeek == 0 || nWeek == 6);
		
		// 工作日的上学时段默认选择校内，其余时间默认选择家庭
		if (lNowTime >= lMorningTime && lNowTime <= lNightTime && !bIsWeekend) {
			m_RadioButtonInSchool.setChecked(true);
		} else {
			m_RadioButtonInFamily.setChecked(true);
		}
		
		// A null Server means the config has not been loaded yet, so the screen size is recorded
		// in AsApp.ScreenSize and the saved server config is loaded.
		String strServer = AsApp.Homework.Server;
		if (strServer == null) {
			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();
			display.getSize(AsApp.ScreenSize);
			AppFunction.loadServerConfig(getApplicationContext());
		}
		
		// Prefills the fields from the same store that onLoginClick writes to after a successful
		// login; with nothing stored, both fields start as empty strings.
		IKvRepertory oKvRepertory = new KvPreferencer(getApplicationContext(), AppConst.Repertory.USER_HOMEWORK);
		String strUserCode = oKvRepertory.readString(AppConst.UserKey.USER_CODE, "");
		String strPassword = oKvRepertory.readString(AppConst.UserKey.PASSWORD, "");
		m_EditTextUserName.setText(strUserCode);
		m_EditTextPassword.setText(strPassword);
		
		checkVersion();
    }
    
    /**
     * 检查程序新版本。
     */
    private void checkVersion() {
		new EasyThread<Object>() {
			@Override
			protected Object doBackground() {
				// Returns null only when the request succeeds and all three keys are read. Any
				// network or key error is returned instead, and the update check then does
				// nothing.
				Exception oExp = null;
				String strContentType = "application/json";
				WebHttpClient oWebHttpClient = new WebHttpClient(strContentType, "UTF-8");

				oWebHttpClient.setHttpMethod("GET");
				try {
					oWebHttpClient.setAddress("http://updates.example/activeclass/version.html");
					oWebHttpClient.execute();
				} catch (Exception exp) {
					return exp;
				}

				String strResponseString = oWebHttpClient.getResponseString();
				JsonMap oJsonMap = JsonResolver.decodeJsonMap(strResponseString);
				
				try {
					m_strVersion = oJsonMap.getString("version_teacher");
					m_strDownloadUrl = oJsonMap.getString("downloadurl_teacher");
					m_strMessage = oJsonMap.getString("message_teacher");
				} catch(Exception exp) {
					oExp = exp;
				}
				
				return oExp;
			}
			
			@Override
			protected void onExecuteResult(Object oResult) {
				if (oResult == null) {
					String strVersion = ComFunction.getVersion(m_Context);
					// Any difference between the installed version string and the server's
					// triggers the prompt, not only a higher number.
					if (!strVersion.equals(m_strVersion)) {
						String strCaption1 = getString(R.string.common_button_yes);
						String strCaption2 = getString(R.string.common_button_no);
						ConfirmDialog oConfirmDialog = new ConfirmDialog(m_Context) {
							
							@Override
							protected void onOkClick() {		
								String strLoadingInfo = getString(R.string.homework_login_update);
								// The loading dialog is dismissed by downloadSetupFile's callback,
								// whether the download succeeds or fails.
								m_LoadingDialog = ComFunction.loadingView(m_Context, strLoadingInfo);
								downloadSetupFile(m_strDownloadUrl);
							}
							
							@Override
							protected void onCancelClick() {
							}
						};
						
						oConfirmDialog.show(m_strMessage, strCaption1, strCaption2);
					}
				}
			}
		};
    }
    
	/**
	 * 从网络上下载程序安装包。
	 * @param strUrl 安装包地址
	 */
	private void downloadSetupFile(final String strUrl) {
		new EasyThread<Object>() {
			@Override
			protected Object doBackground() {
				WebHttpClient oWebHttpClient = new WebHttpClient("application/octet-stream");
				
				oWebHttpClient.setHttpMethod("GET");
				try {
					oWebHttpClient.setAddress(strUrl);
					oWebHttpClient.execute();
				} catch(Exception exp){
					return exp;
				}
				
				// A response code other than 200 counts as failure before anything is written to
				// storage.
				if (oWebHttpClient.getResponseCode() != 200) {
					return new Exception(getString(R.string.main_down_failed));
				}
								
				// Each download overwrites one fixed file name in the app's storage directory.
				String strFileName = ComFunction.getStorageDirectory(getApplicationContext(), AppConst.Common.HOMEWORK_APP_NAME) + AppConst.VersionInfo.DOWNLOAD_SAVE_FILENAME;
				byte[] byteResponsecontent = oWebHttpClient.getResponseContent();
				
				try {
					ComFunction.byteSaveToFile(strFileName, byteResponsecontent);
				} catch(Exception exp) {
					return exp;
				}
				
				// The package is only passed to the installer after it passes the package-name and
				// signature comparison.
				if (!isSignedAsThisApp(strFileName)) {
					return new Exception(getString(R.string.main_down_failed));
				}
				
				ComFunction.installApk(getApplicationContext(), strFileName);

				return null;
			}
			
			@Override
			protected void onExecuteResult(Object oResult) {
				if (m_LoadingDialog != null) {
					m_LoadingDialog.dismiss();
				}
				if (oResult != null) {
					String strInfo = getString(R.string.main_down_failed);
					String strError = ((Exception)oResult).toString();
					ComFunction.showError(m_Context, strInfo, strError);
				}
			}
		};
	}
    
	/**
	 * 判断安装包与当前程序的包名和签名是否一致。
	 * @param strFileName 安装包路径
	 */
	private boolean isSignedAsThisApp(String strFileName) {
		try {
			PackageManager oPackageManager = getPackageManager();
			// Returns false when the file cannot be read as a package, or when its package name
			// differs from this app's.
			PackageInfo oArchiveInfo = oPackageManager.getPackageArchiveInfo(strFileName, PackageManager.GET_SIGNATURES);
			if (oArchiveInfo == null || !getPackageName().equals(oArchiveInfo.packageName)) {
				return false;
			}
			PackageInfo oInstalledInfo = oPackageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] arrArchive = oArchiveInfo.signatures;
			Signature[] arrInstalled = oInstalledInfo.signatures;
			// An archive with no signatures fails the check instead of matching anything.
			if (arrArchive == null || arrInstalled == null || arrArchive.length == 0) {
				return false;
			}
			// Containment is tested both ways, so the two signature sets must be equal regardless
			// of order; any exception during the check also gives false.
			return Arrays.asList(arrArchive).containsAll(Arrays.asList(arrInstalled))
					&& Arrays.asList(arrInstalled).containsAll(Arrays.asList(arrArchive));
		} catch(Exception exp) {
			return false;
		}
	}
    
	/**
	 * Activity窗口回调函数。
	 * @param requestCode 返回参数
	 * @param resultCode 返回结果
	 * @param data 返回数据
	 */
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_SETTING: {
	        // Only a RESULT_SETTING reply is handled, and its Intent is read without a null check.
	        // The active Server is not changed here; onLoginClick picks it again from the new
	        // values.
	        if (resultCode == SettingActivity.RESULT_SETTING) {
	        	String strSchoolServer = data.getStringExtra(AppConst.IntentDataKey.SCHOOL_SERVER);
		        AsApp.Homework.SchoolServer = strSchoolServer;
		        AsApp.Homework.FamilyServer = data.getStringExtra(AppConst.IntentDataKey.FAMILY_SERVER);
		        AppFunction.saveServerConfig(getApplicationContext());
	        }
        }}
    }
    
    /**
     * 登录事件。
     * @param v 按钮对象
     */
    public void onLoginClick(View v) {
		// The user name is trimmed but the password is not, so "  t01 " is sent as "t01" while
		// spaces in the password are kept.
		final String username = m_EditTextUserName.getText().toString().trim();
		final String password = m_EditTextPassword.getText().toString();
		
		if (username.length() == 0) {
			String strMessage = getResources().getString(R.string.homework_login_enter_user_name); 
			ComFunction.MsgBox(this, strMessage);
			return;
		}
		
		if (password.length() == 0) {
			String strMessage = getResources().getString(R.string.homework_login_enter_password); 
			ComFunction.MsgBox(this, strMessage);
			return;
		}

		// The active server is chosen at login time from the radio buttons, so the default set in
		// init can be overridden by hand.
		if (m_RadioButtonInSchool.isChecked()) {
			AsApp.Homework.Server = AsApp.Homework.SchoolServer;
		} else {
			AsApp.Homework.Server = AsApp.Homework.FamilyServer;
		}
		
		String strLoadingInfo = getString(R.string.homework_login_logining);
		m_LoadingDialog = ComFunction.loadingView(this, strLoadingInfo);
		// The button stays disabled until the result callback, which blocks a second login request
		// while one is running.
		m_ButtonLogin.setEnabled(false);
		
		new EasyThread<Object>() {
			@Override
			protected Object doBackground() {
				try {
					HttpApi oHttpApi = new HttpApi();
					return oHttpApi.authent(username, password);
				} catch(Exception exp) {
					return exp;
				}
			}
			
			@Override
			protected void onExecuteResult(Object oResult) {
				m_ButtonLogin.setEnabled(true);
				if (m_LoadingDialog != null) {
					m_LoadingDialog.dismiss();
				}
				// Credentials are stored only after a successful login. The identity is published
				// through AsApp before MainActivity starts, and the login screen then finishes;
				// any other result is shown as a login error.
				if (oResult.getClass() == HomeworkIdentity.class) {					
					IKvRepertory oKvRepertory = new KvPreferencer(getApplicationContext(), AppConst.Repertory.USER_HOMEWORK);
					oKvRepertory.writeString(AppConst.UserKey.USER_CODE, username);
					oKvRepertory.writeString(AppConst.UserKey.PASSWORD, password);					
					
					AsApp.Homework.Identity = (HomeworkIdentity)oResult;
					Intent oIntent = new Intent(m_Context, MainActivity.class);
					oIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(oIntent);
					finish();
				} else {
					String strInfo = getString(R.string.homework_login_login_failed);
					String strError = ((Exception)oResult).toString();
					ComFunction.showError(LoginHomeworkActivity.this, strInfo, strError);
				}
			}
		};
	}
	
	/**
	 * 设置事件。
	 * @param v 按钮对象
	 */
	public void onSettingClick(View v) {
		// Sends the current school and family addresses to SettingActivity; the edited values come
		// back through onActivityResult.
		Intent oIntent = new Intent(getApplication(), SettingActivity.class);
		oIntent.putExtra(AppConst.IntentDataKey.SCHOOL_SERVER, AsApp.Homework.SchoolServer);
		oIntent.putExtra(AppConst.IntentDataKey.FAMILY_SERVER, AsApp.Homework.FamilyServer);
		startActivityForResult(oIntent, REQUEST_SETTING);
	}
}
