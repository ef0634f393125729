/*
 * Drives the login screen under Robolectric against the stub homework service in m_Service. Each
 * test launches the activity, fills fields, clicks, then checks toasts, dialogs, the next started
 * activity and the static fields of AsApp.Homework. Server addresses saved in SettingActivity
 * reach the login screen only through an explicit receiveResult call, and one test clears the
 * statics and relaunches to prove they were stored. Dialogs are posted by background work, so
 * tests poll shown inside waitFor rather than reading them at once. The last test restarts the
 * stub with an edited seed file and redirects HTTP to its new port.
 */
package com.jalvodor.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.jalvodor.homework.AppTestBase;
import com.jalvodor.homework.AsApp;
import com.jalvodor.homework.teacher.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import homeworkstub.HomeworkService;

public class LoginHomeworkActivityTest extends AppTestBase {

	/** The last dialog shown whose title or message is the text, else null. */
	private static AlertDialog shown(String text) {
		// Keeps the last match rather than the first, so when a relaunch shows the same text again
		// the newest dialog is returned.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a null title or message into the text "null", so a dialog
			// without one is compared safely instead of throwing.
			if (d instanceof AlertDialog && (text.equals(String.valueOf(shadowOf(d).getTitle()))
					|| text.equals(String.valueOf(shadowOf((AlertDialog)d).getMessage()))))
				found = (AlertDialog)d;
		}
		return found;
	}

	/**
	 * Reads what a settings field currently holds, which is also how stored addresses are seen
	 * after a relaunch.
	 */
	private static String text(SettingActivity setting, int id) {
		return ((EditText)setting.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherShowsLoginAndRefusesEmptyUserNameOrPassword() {
		LoginHomeworkActivity login = launch();
		// the default place follows school hours on weekdays
		Calendar now = Calendar.getInstance();
		// Recomputes the rule the screen is expected to follow: Monday to Friday from 6:00 up to,
		// but not including, 17:00 counts as school. For example, Wednesday 16:59 checks school,
		// while Wednesday 17:00 or any Saturday hour checks family.
		int day = now.get(Calendar.DAY_OF_WEEK), hour = now.get(Calendar.HOUR_OF_DAY);
		boolean school = day != Calendar.SATURDAY && day != Calendar.SUNDAY && hour >= 6 && hour < 17;
		assertEquals(school, ((RadioButton)login.findViewById(R.id.radioInSchool)).isChecked());
		assertEquals(!school, ((RadioButton)login.findViewById(R.id.radioInFamily)).isChecked());
		// The user name is checked first: with it empty, a filled password still gives the
		// user-name toast.
		type(login, R.id.editTextUserName, "");
		type(login, R.id.editTextPassword, "123456");
		click(login, R.id.buttonLogin);
		assertEquals(login.getString(R.string.homework_login_enter_user_name), lastToast());
		type(login, R.id.editTextUserName, "T001");
		type(login, R.id.editTextPassword, "");
		click(login, R.id.buttonLogin);
		assertEquals(login.getString(R.string.homework_login_enter_password), lastToast());
		// Neither refused attempt may choose a server or open another screen.
		assertNull(AsApp.Homework.Server);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void settingsAreCheckedSavedAndReadAtNextStart() {
		LoginHomeworkActivity login = launch();
		SettingActivity setting = openSetting(login);
		assertEquals("", text(setting, R.id.editTextSchoolServer));
		// A lone space must be refused as an empty school address, so the check trims or otherwise
		// rejects blank text, not only length zero.
		type(setting, R.id.editTextSchoolServer, " ");
		type(setting, R.id.editTextFamilyServer, "http://family/");
		click(setting, R.id.button_ok);
		assertEquals(setting.getString(R.string.setting_school_address_empty), lastToast());
		type(setting, R.id.editTextSchoolServer, "http://school/");
		type(setting, R.id.editTextFamilyServer, "");
		click(setting, R.id.button_ok);
		assertEquals(setting.getString(R.string.setting_family_address_empty), lastToast());
		// While an address is missing the settings screen stays open.
		assertFalse(setting.isFinishing());
		type(setting, R.id.editTextFamilyServer, "http://family/");
		click(setting, R.id.button_ok);
		assertTrue(setting.isFinishing());
		// Result code 1 is what the OK path sets after both addresses pass.
		assertEquals(1, shadowOf(setting).getResultCode());
		// Robolectric does not route results between activities by itself, so the login screen
		// receives the settings result explicitly here.
		shadowOf(login).receiveResult(setting.getIntent(), 1, shadowOf(setting).getResultIntent());
		// a new start, as a fresh process would make it
		AsApp.Homework.SchoolServer = AsApp.Homework.FamilyServer = null;
		login = launch();
		assertEquals("http://school/", AsApp.Homework.SchoolServer);
		setting = openSetting(login);
		assertEquals("http://school/", text(setting, R.id.editTextSchoolServer));
		assertEquals("http://family/", text(setting, R.id.editTextFamilyServer));
		// cancel changes nothing
		type(setting, R.id.editTextSchoolServer, "http://other/");
		click(setting, R.id.button_cancel);
		assertTrue(setting.isFinishing());
		// Cancel's own result code is forwarded, and the addresses must stay as they were saved.
		shadowOf(login).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		assertEquals("http://school/", AsApp.Homework.SchoolServer);
		assertEquals("http://family/", AsApp.Homework.FamilyServer);
	}

	@Test
	public void loginPicksServerRemembersUserAndOpensMain() {
		// The school address is the stub address without its trailing slash, so the two addresses
		// differ and each assertion shows which radio choice picked which one.
		String school = m_Service.getAddress().replaceAll("/$", "");
		LoginHomeworkActivity login = launch();
		setServers(login, school, m_Service.getAddress());
		((RadioButton)login.findViewById(R.id.radioInFamily)).setChecked(true);
		type(login, R.id.editTextUserName, "T001");
		type(login, R.id.editTextPassword, "123456");
		click(login, R.id.buttonLogin);
		// With the family radio checked, Server must equal the family address exactly, slash
		// included.
		assertEquals(m_Service.getAddress(), AsApp.Homework.Server);
		// The lambda needs an effectively final copy because login is reassigned below.
		LoginHomeworkActivity first = login;
		waitFor(() -> first.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("T001", AsApp.Homework.Identity.getUserCode());
		// the next start shows the remembered user; in school picks the school address
		login = launch();
		// Both the user code and the password of the last successful login are filled in again.
		assertEquals("T001", ((EditText)login.findViewById(R.id.editTextUserName)).getText().toString());
		assertEquals("123456", ((EditText)login.findViewById(R.id.editTextPassword)).getText().toString());
		((RadioButton)login.findViewById(R.id.radioInSchool)).setChecked(true);
		click(login, R.id.buttonLogin);
		assertEquals(school, AsApp.Homework.Server);
		LoginHomeworkActivity second = login;
		waitFor(() -> second.isFinishing());
	}

	@Test
	public void wrongPasswordShowsLoginFailed() {
		LoginHomeworkActivity login = launch();
		setServers(login, m_Service.getAddress(), m_Service.getAddress());
		type(login, R.id.editTextUserName, "T001");
		type(login, R.id.editTextPassword, "654321");
		click(login, R.id.buttonLogin);
		// The login button is disabled while the request runs and must be enabled again once the
		// failure dialog appears.
		assertFalse(login.findViewById(R.id.buttonLogin).isEnabled());
		String failed = login.getString(R.string.homework_login_login_failed);
		waitFor(() -> shown(failed) != null);
		assertTrue(login.findViewById(R.id.buttonLogin).isEnabled());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void newVersionIsAskedAndUnsignedPackageRefused() {
		// The message names 1.0.1, the version the stub's seed announces.
		String message = "发现新版本1.0.1，是否现在更新？";
		LoginHomeworkActivity login = launch();
		waitFor(() -> shown(message) != null);
		shown(message).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the dismissal that the button click posted on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown(message).isShowing());
		// Declining shows no further dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// yes: updating dialog, download, signature check refuses it
		AlertDialog asked = shown(message);
		login = launch();
		waitFor(() -> shown(message) != asked);
		// Accepting starts the download, whose package is then refused.
		shown(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String failed = login.getString(R.string.main_down_failed);
		waitFor(() -> shown(failed) != null);
		assertFalse(shown(login.getString(R.string.homework_login_update)).isShowing());
		// The package was written with content under the app's external files folder, yet neither
		// the application nor the activity started anything to install it.
		assertTrue(new File(login.getExternalFilesDir(null), "allrun_homework_teacher/allrun.active.class.apk").length() > 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void sameVersionAsksNothing() throws Exception {
		// The stub is restarted with a seed whose "1.0.1" became "1.0.0", and the seed property is
		// set only around the start so it does not leak to other tests.
		m_Service.stop();
		Path seed = Files.createTempFile("seed", ".json");
		Files.writeString(seed, Files.readString(Paths.get("stubs/seed.json")).replace("\"1.0.1\"", "\"1.0.0\""));
		System.setProperty("homeworkstub.seed", seed.toString());
		m_Service = HomeworkService.start(0);
		System.clearProperty("homeworkstub.seed");
		// The JVM-wide http.proxyPort is pointed at the restarted stub so the app's HTTP requests
		// reach it.
		System.setProperty("http.proxyPort", String.valueOf(m_Service.getPort()));
		// Threads alive before launch are remembered so only threads started by this launch are
		// awaited.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		launch();
		Set<Thread> check = new HashSet<>(Thread.getAllStackTraces().keySet());
		check.removeAll(before);
		check.removeIf(t -> !t.getName().startsWith("Thread-")); // the EasyThread, not the stub's pool
		// Waiting for the check thread to end matters: an empty dialog list checked earlier would
		// pass even if a dialog was about to come.
		waitFor(() -> check.stream().noneMatch(Thread::isAlive));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		// Deletes the temporary seed copy.
		Files.delete(seed);
	}
}
