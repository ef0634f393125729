/*
 * Base for the app's Robolectric tests. Before each test it starts a stub homework service with
 * port 0, sends HTTP through that stub via the JVM proxy properties, and clears the app's stored
 * server and identity. After each test it stops the stub and removes the properties. Helpers drive
 * the real screens step by step, from launch through settings and login to the main screen and
 * into a student's correction, building each next activity from the intent the previous one
 * started. waitFor lets background work finish by idling the main looper and polling for up to
 * fifteen seconds.
 */
package com.jalvodor.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;


import com.jalvodor.homework.activity.LoginHomeworkActivity;
import com.jalvodor.homework.activity.MainActivity;
import com.jalvodor.homework.activity.ReplayHomeworkActivity;
import com.jalvodor.homework.activity.ReplayHomeworkMainActivity;
import com.jalvodor.homework.activity.ReplayHomeworkStudentActivity;
import com.jalvodor.homework.activity.SettingActivity;
import com.jalvodor.homework.teacher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import homeworkstub.HomeworkService;

/**
 * Starts the stub homework service for each test and drives the app from its launcher activity,
 * as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Set anew by startService for each test; tests read its address from it and may stop it to
	 * make requests fail.
	 */
	protected HomeworkService m_Service;

	@Before
	public void startService() throws Exception {
		m_Service = HomeworkService.start(0);
		// The update check asks a fixed host name; the JVM's proxy setting sends it to the stub.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(m_Service.getPort()));
		// Cleared so each test starts with no server and no identity left by an earlier test in
		// the same JVM.
		AsApp.Homework.Server = null;
		AsApp.Homework.Identity = null;
	}

	@After
	public void stopService() {
		m_Service.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Idles the main looper until the condition holds, while background threads run. */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is fixed before the loop. Each round runs queued main-thread work, checks
		// the condition, then sleeps 20 ms so background threads can post their results.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a condition met at the last moment
			// still passes.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText)activity.findViewById(id)).setText(text);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The launcher activity of the manifest, started as a launcher would. */
	protected static LoginHomeworkActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalvodor.homework.teacher");
		assertNotNull(intent);
		// Guards that the manifest's launcher entry is the login screen, so tests start where a
		// user would.
		assertEquals(LoginHomeworkActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginHomeworkActivity.class, intent).setup().get();
	}

	/** The settings screen, opened from the login screen's settings button. */
	protected static SettingActivity openSetting(LoginHomeworkActivity login) {
		click(login, com.jalvodor.homework.lib.R.id.buttonSetting);
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** Enters both server addresses through the settings screen. */
	protected static void setServers(LoginHomeworkActivity login, String school, String family) {
		SettingActivity setting = openSetting(login);
		type(setting, R.id.editTextSchoolServer, school);
		type(setting, R.id.editTextFamilyServer, family);
		click(setting, R.id.button_ok);
		assertTrue(setting.isFinishing());
		// Robolectric does not pass activity results back by itself, so the settings result is
		// handed to the login screen here.
		shadowOf(login).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
	}

	/** Starts the app, points it at the stub, logs in and returns the main screen once loaded. */
	protected MainActivity loginToMain(String user, String password) {
		LoginHomeworkActivity login = launch();
		setServers(login, m_Service.getAddress(), m_Service.getAddress());
		type(login, R.id.editTextUserName, user);
		type(login, R.id.editTextPassword, password);
		click(login, R.id.buttonLogin);
		// Login runs in the background; the main screen's intent appears only once it has
		// succeeded.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The main screen counts as loaded once its assign button is enabled.
		waitFor(() -> main.findViewById(R.id.imageButtonAssignHomework).isEnabled());
		return main;
	}

	/** From the main screen through the overview and the student screen to a student's sheet. */
	protected static ReplayHomeworkActivity openCorrection(MainActivity main, int student) {
		click(main, R.id.imageButtonReplyHomework);
		ReplayHomeworkMainActivity overview = Robolectric.buildActivity(ReplayHomeworkMainActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		GridView grid = overview.findViewById(R.id.gridViewMaterial);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// populateItems lays out the grid's children so that getChildAt returns a view to click.
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ReplayHomeworkStudentActivity students = Robolectric.buildActivity(ReplayHomeworkStudentActivity.class,
				shadowOf(overview).getNextStartedActivity()).setup().get();
		GridView studentGrid = students.findViewById(R.id.gridViewStudent);
		waitFor(() -> studentGrid.getAdapter() != null);
		shadowOf(studentGrid).populateItems();
		// The student index serves as child, position and id, so it must be below the number of
		// students shown.
		studentGrid.performItemClick(studentGrid.getChildAt(student), student, student);
		ReplayHomeworkActivity correction = Robolectric.buildActivity(ReplayHomeworkActivity.class,
				shadowOf(students).getNextStartedActivity()).setup().get();
		waitFor(() -> correction.findViewById(R.id.paintView) != null);
		return correction;
	}
}
