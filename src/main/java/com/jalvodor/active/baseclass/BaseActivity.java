/*
 * Base screen that handles the first press of the back key according to the exact runtime class,
 * calling exit or exitPrompt before the normal key handling runs.
 */
package com.jalvodor.active.baseclass;

import android.os.Bundle;
import android.view.KeyEvent;

import com.jalvodor.homework.activity.LoginHomeworkActivity;
import com.jalvodor.homework.activity.MainActivity;
import com.jalvodor.homework.activity.ReplayHomeworkActivity;

public class BaseActivity extends BaseClassActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bResult = false;
		Class<?> cls = getClass();
		// Only the first back event counts (repeat count 0). The login screen calls exit(true).
		// Main and replay screens call exitPrompt first; on false the method returns false without
		// super handling. Otherwise main calls exit(true) and replay calls exit(false). Any other
		// subclass calls exit(false).
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			if (cls == LoginHomeworkActivity.class)
				exit(true); // 退出程序
			else if (cls == MainActivity.class || cls == ReplayHomeworkActivity.class)
			{
				if (exitPrompt() == false)
					return bResult;
					
				if (cls == MainActivity.class)
				    exit(true);
				else
					exit(false);
			}
			else
				exit(false); // 直接退出
		}
		bResult = super.onKeyDown(keyCode, event);
		return bResult;
	}

	@Override
	protected void exit(boolean bFinish){
		super.exit(bFinish);
	}

}
