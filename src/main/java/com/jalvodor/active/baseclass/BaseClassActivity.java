/*
 * Base activity: stores itself as m_Context in onCreate, closes one window or the whole task, and
 * keeps the time of the last exit hint so that a second press within the wait time confirms exit.
 */
package com.jalvodor.active.baseclass;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.jalvodor.active.config.AppConst;
import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.homework.activity.MainActivity;
import com.jalvodor.homework.teacher.R;

/**
 * 所有窗口的基类：保存上下文，处理退出及退出提示。
 */
public class BaseClassActivity extends Activity {

	protected Context m_Context;

	/**
	 * 上次退出提示的时间（SystemClock.uptimeMillis，0 = 未提示）
	 */
	private long m_lPromptTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Context = this;
	}

	/**
	 * 退出。
	 * @param bFinish true 结束整个程序（本任务的所有窗口），false 只关闭本窗口
	 */
	protected void exit(boolean bFinish) {
		if (bFinish)
			finishAffinity();
		else
			finish();
	}

	/**
	 * 退出提示（PROMPT_TYPE 1：再按一次退出）。第一次按下时提示并返回 false，
	 * MSGBOX_WAITTIME 毫秒内再按一次返回 true。
	 * @return 是否确认退出
	 */
	protected boolean exitPrompt() {
		long lNow = SystemClock.uptimeMillis();
		// 0 means no hint is pending; resetting it after a confirmed exit makes any later press
		// prompt again, and a press after the wait time counts as a new first press.
		if (m_lPromptTime != 0 && lNow - m_lPromptTime <= AppConst.Common.MSGBOX_WAITTIME) {
			m_lPromptTime = 0;
			return true;
		}

		m_lPromptTime = lNow;
		// The class must match exactly, so a subclass of MainActivity gets the common hint.
		int nHint = (getClass() == MainActivity.class) ? R.string.main_exit_hint : R.string.common_exit_hint;
		ComFunction.MsgBox(this, getString(nHint));
		return false;
	}
}
