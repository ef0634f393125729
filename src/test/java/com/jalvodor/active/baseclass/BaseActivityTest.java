/*
 * Checks the back key on the app's screens by sending key-down events straight to the activities.
 * The login and settings screens close on one press. The main and correction screens first show a
 * hint toast and close only on a second press within two seconds. A press with a nonzero repeat
 * count, as from a held key, closes no screen in these checks.
 */
package com.jalvodor.active.baseclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.jalvodor.homework.AppTestBase;
import com.jalvodor.homework.activity.LoginHomeworkActivity;
import com.jalvodor.homework.activity.MainActivity;
import com.jalvodor.homework.activity.ReplayHomeworkActivity;
import com.jalvodor.homework.activity.SettingActivity;
import com.jalvodor.homework.teacher.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The back key on each kind of screen. */
public class BaseActivityTest extends AppTestBase {

	/**
	 * Builds a key-down back event with the given repeat count: 0 is a fresh press, and 1 is a
	 * repeat from a held key.
	 */
	private static void back(Activity activity, int repeat) {
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, repeat));
	}

	@Test
	public void backClosesOtherScreensThenTheApp() {
		LoginHomeworkActivity login = launch();
		click(login, com.jalvodor.homework.lib.R.id.buttonSetting);
		// The settings screen is built from the intent the login screen started, since Robolectric
		// does not launch it by itself.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		back(setting, 0);
		assertTrue(setting.isFinishing());
		assertFalse(login.isFinishing());
		back(login, 1); // holding the key does nothing more
		assertFalse(login.isFinishing());
		back(login, 0);
		assertTrue(login.isFinishing());
	}

	@Test
	public void mainAndCorrectionScreensLeaveOnSecondPressWithinTwoSeconds() {
		MainActivity main = loginToMain("T001", "123456");
		ReplayHomeworkActivity correction = openCorrection(main, 0);
		back(correction, 0);
		assertEquals(main.getString(R.string.common_exit_hint), lastToast());
		assertFalse(correction.isFinishing());
		back(correction, 0);
		assertTrue(correction.isFinishing());
		assertFalse(main.isFinishing());
		int toasts = ShadowToast.shownToastCount();
		back(main, 0);
		assertEquals(main.getString(R.string.main_exit_hint), lastToast());
		assertFalse(main.isFinishing());
		// after 2 s the next press only hints again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		back(main, 0);
		// Two toasts since the count was taken: the main screen's first hint and the hint again
		// after the wait.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		back(main, 1);
		assertFalse(main.isFinishing());
		back(main, 0);
		assertTrue(main.isFinishing());
		// The held-key press and the closing press each show no toast.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
	}
}
