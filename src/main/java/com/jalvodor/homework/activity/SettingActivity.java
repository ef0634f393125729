/*
 * Lets the user edit the school and family server addresses, which arrive as intent extras and go
 * back as extras under the same keys with result RESULT_SETTING once both are non-blank; cancel
 * returns RESULT_CANCELED with no data.
 */
package com.jalvodor.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalvodor.active.baseclass.BaseActivity;
import com.jalvodor.active.config.AppConst;
import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.homework.teacher.R;

/**
 * 功能：设置作业服务器地址（校内、家庭），确定时以结果码 1 返回。
 */
public class SettingActivity extends BaseActivity {

	/**
	 * 1 equals Activity.RESULT_FIRST_USER, so it cannot clash with RESULT_OK (-1) or
	 * RESULT_CANCELED (0).
	 */
	public static final int RESULT_SETTING = 1;
	private EditText m_EditTextSchoolServer;
	private EditText m_EditTextFamilyServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_setting);
		init();
	}

	/**
	 * 初始化窗口。
	 */
	private void init() {
		m_EditTextSchoolServer = (EditText)findViewById(R.id.editTextSchoolServer);
		m_EditTextFamilyServer = (EditText)findViewById(R.id.editTextFamilyServer);

		Intent oIntent = getIntent();
		// A missing extra gives null, which leaves the field empty.
		m_EditTextSchoolServer.setText(oIntent.getStringExtra(AppConst.IntentDataKey.SCHOOL_SERVER));
		m_EditTextFamilyServer.setText(oIntent.getStringExtra(AppConst.IntentDataKey.FAMILY_SERVER));
	}

	/**
	 * 确定事件。
	 * @param v 按钮对象
	 */
	public void onOKClick(View v) {
		// Trimmed, so an address of only spaces counts as empty, and the returned values are
		// trimmed too.
		String strSchoolServer = m_EditTextSchoolServer.getText().toString().trim();
		String strFamilyServer = m_EditTextFamilyServer.getText().toString().trim();

		// Only the first empty field is reported per press, and the window stays open.
		if (strSchoolServer.length() == 0) {
			ComFunction.MsgBox(this, getString(R.string.setting_school_address_empty));
			return;
		}

		if (strFamilyServer.length() == 0) {
			ComFunction.MsgBox(this, getString(R.string.setting_family_address_empty));
			return;
		}

		Intent oIntent = new Intent();
		oIntent.putExtra(AppConst.IntentDataKey.SCHOOL_SERVER, strSchoolServer);
		oIntent.putExtra(AppConst.IntentDataKey.FAMILY_SERVER, strFamilyServer);
		setResult(RESULT_SETTING, oIntent);
		finish();
	}

	/**
	 * 取消事件。
	 * @param v 按钮对象
	 */
	public void onCancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
