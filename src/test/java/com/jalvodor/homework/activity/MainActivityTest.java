/*
 * Checks the teacher's main screen after loginToMain has logged in against the stub service.
 * Assertions read the lists loaded into the static fields of AsApp.Homework, the enabled state of
 * buttons, the version text and the error dialogs. dayFile creates dated homework files so one
 * test can check which day folders survive the cleanup. Another stops the stub and builds a fresh
 * MainActivity, then advances the main looper's clock to follow the failure path back to login.
 */
package com.jalvodor.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.common.DateUtility;
import com.jalvodor.homework.AppTestBase;
import com.jalvodor.homework.AsApp;
import com.jalvodor.homework.teacher.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class MainActivityTest extends AppTestBase {

	/** A file in the homework folder of the day that lies the given days back. */
	private static File dayFile(int nDaysBack) throws Exception {
		// For example, nDaysBack 4 on the 10th of a month gives the 6th, formatted as yyyy.MM.dd
		// to name that day's folder.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -nDaysBack);
		String strDay = DateUtility.format(c.getTime(), "yyyy.MM.dd");
		Context ctx = RuntimeEnvironment.getApplication();
		File f = new File(ComFunction.getHomeworkPath(ctx, "allrun_homework_teacher", strDay, "a.jpg"));
		// A one-byte file is enough to make the day folder exist.
		ComFunction.byteSaveToFile(f.getPath(), new byte[1]);
		return f;
	}

	private static List<String> errorTitles() {
		List<String> titles = new ArrayList<>();
		// Every shown dialog is cast to AlertDialog, so any other dialog kind would throw
		// ClassCastException.
		for (Dialog d : ShadowDialog.getShownDialogs())
			titles.add(String.valueOf(shadowOf((AlertDialog)d).getTitle()));
		return titles;
	}

	@Test
	public void mainScreenLoadsTeacherDataAndDropsOldHomework() throws Exception {
		// Four days back must be removed with its whole folder, three days back kept, which fixes
		// the boundary between them.
		File old = dayFile(4), kept = dayFile(3);
		// Cleared so the sizes asserted below come from this login, not from an earlier test.
		AsApp.Homework.SubjectsInfo = null;
		AsApp.Homework.StudentsInfo = null;
		// T002 teaches C302 only: students of that class alone
		MainActivity main = loginToMain("T002", "654321");
		assertTrue(main.findViewById(R.id.imageButtonReplyHomework).isEnabled());
		assertTrue(main.findViewById(R.id.imageButtonAnalysisHomework).isEnabled());
		assertEquals(main.getString(R.string.common_version, "1.0.0"),
				((TextView)main.findViewById(R.id.textViewVersion)).getText().toString());
		assertEquals(2, AsApp.Homework.SubjectsInfo.size());
		assertEquals(2, AsApp.Homework.ClassesInfo.size());
		assertEquals("YW03", AsApp.Homework.TeachivesInfo.get(0).getMaterialCode());
		assertEquals(Set.of("C302"), AsApp.Homework.StudentsInfo.keySet());
		assertEquals("孙小军", AsApp.Homework.StudentsInfo.get("C302").get(1).getUserName());
		assertFalse(old.getParentFile().exists());
		assertTrue(kept.exists());
	}

	@Test
	public void failedLoadShowsErrorAndReturnsToLogin() {
		loginToMain("T001", "123456");
		// Stopping the stub after login makes every load of the newly built screen fail.
		m_Service.stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> errorTitles().contains(main.getString(R.string.main_load_teachive_failed))
				&& errorTitles().contains(main.getString(R.string.main_load_subject_failed)));
		assertFalse(main.findViewById(R.id.imageButtonAssignHomework).isEnabled());
		// Nothing is started at 2900 ms, but another 100 ms starts login, so the return is
		// scheduled after more than 2900 and at most 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginHomeworkActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void analysisButtonIsUnderConstruction() {
		click(loginToMain("T001", "123456"), R.id.imageButtonAnalysisHomework);
		assertEquals("作业分析正在建设中，请稍候...", lastToast());
	}
}
