/*
 * Robolectric tests of the student screen reached from the correction overview. It shows the class
 * as radio buttons and the students as a grid whose icons give each student's state. A tap on a
 * student either shows a toast or starts the correction screen with the sheet's extras. The tests
 * also check that the upload broadcast updates both screens. open() and entry() keep the overview
 * in m_Overview, so a test can open further entries from it or read its rows afterwards.
 */
package com.jalvodor.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvodor.homework.AppTestBase;
import com.jalvodor.homework.AsApp;
import com.jalvodor.homework.model.ReplaySheet;
import com.jalvodor.homework.model.TeacReplay;
import com.jalvodor.homework.teacher.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ReplayHomeworkStudentActivityTest extends AppTestBase {
	/**
	 * Set by open() or by the test itself, and needed by entry() before any call.
	 */
	ReplayHomeworkMainActivity m_Overview;

	/** The student screen of today's maths entry, opened from the overview, once its students show. */
	ReplayHomeworkStudentActivity open() {
		m_Overview = ReplayHomeworkMainActivityTest.open(loginToMain("T001", "123456"), 1);
		return entry(0);
	}

	/** The student screen of the overview's entry i, once its students show. */
	ReplayHomeworkStudentActivity entry(int i) {
		((GridView)m_Overview.findViewById(R.id.gridViewMaterial)).performItemClick(null, i, i);
		// Robolectric records the intent but does not start the activity, so the test builds it
		// from that intent; setup() takes it through create, start and resume.
		Intent intent = shadowOf(m_Overview).getNextStartedActivity();
		ReplayHomeworkStudentActivity s = Robolectric.buildActivity(ReplayHomeworkStudentActivity.class, intent).setup().get();
		GridView grid = s.findViewById(R.id.gridViewStudent);
		// The grid's adapter is set only once the students have loaded, so the test waits for it
		// before reading cells.
		waitFor(() -> grid.getAdapter() != null);
		return s;
	}

	/** Name and icon of each student shown. */
	static String students(ReplayHomeworkStudentActivity s) {
		GridView grid = s.findViewById(R.id.gridViewStudent);
		String r = "";
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built fresh with no view to reuse; its background's resource entry name
			// (not_reply, reply or not_answer) is the student's state.
			TextView v = (TextView)grid.getAdapter().getView(i, null, grid);
			int id = shadowOf(v.getBackground()).getCreatedFromResId();
			r += v.getText() + ":" + s.getResources().getResourceEntryName(id) + " ";
		}
		return r;
	}

	/** Taps student i and returns the correction screen's intent, or null. */
	static Intent tap(ReplayHomeworkStudentActivity s, int i) {
		((GridView)s.findViewById(R.id.gridViewStudent)).performItemClick(null, i, i);
		// getNextStartedActivity returns null when the tap started nothing, and each call consumes
		// the intent it returns.
		return shadowOf(s).getNextStartedActivity();
	}

	@Test
	public void classesStudentsStatesAndTaps() {
		ReplayHomeworkStudentActivity s = open();
		ViewGroup scroll = s.findViewById(R.id.horizontalScrollViewClass);
		RadioGroup group = (RadioGroup)((ViewGroup)scroll.getChildAt(0)).getChildAt(0);
		assertEquals(2, group.getChildCount());
		RadioButton first = (RadioButton)group.getChildAt(0), second = (RadioButton)group.getChildAt(1);
		assertEquals("三年级一班", first.getText().toString());
		assertEquals("三年级二班", second.getText().toString());
		assertTrue(first.isChecked());
		// The three states decide the taps below: not_answer gives the not-posted toast, reply
		// gives the finished toast, and only not_reply opens the correction screen.
		assertEquals("王小明:not_reply 刘小红:reply 陈小刚:not_answer ", students(s));
		assertEquals(null, tap(s, 2));
		assertEquals(s.getString(R.string.homework_reply_not_post), lastToast());
		assertEquals(null, tap(s, 1));
		assertEquals(s.getString(R.string.homework_reply_finished), lastToast());
		Intent intent = tap(s, 0);
		assertEquals(ReplayHomeworkActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("R1001", intent.getStringExtra("sheet_id"));
		assertEquals("R1001", ((ReplaySheet)intent.getSerializableExtra("sheet")).getSheetId());
		assertEquals("C301", intent.getStringExtra("class_code"));
		assertEquals(0, intent.getIntExtra("reply_sheet_index", -1));
		// The task date extra must equal the overview's day value used across these tests.
		assertEquals(ReplayHomeworkMainActivityTest.TODAY, intent.getLongExtra("task_date", 0));
		second.performClick();
		// Switching class reloads the grid from the second class's data, so the test waits until
		// the names and icons match.
		waitFor(() -> students(s).equals("赵小丽:not_reply 孙小军:not_answer 周小芳:not_answer "));
		intent = tap(s, 0);
		assertEquals("R2001", intent.getStringExtra("sheet_id"));
		assertEquals("C302", intent.getStringExtra("class_code"));
		// a class whose students are not known shows none
		AsApp.Homework.StudentsInfo.remove("C301");
		first.performClick();
		assertEquals(null, ((GridView)s.findViewById(R.id.gridViewStudent)).getAdapter());
	}

	@Test
	public void entryShowsOnlyItsMaterialsSheets() {
		m_Overview = ReplayHomeworkMainActivityTest.open(loginToMain("T001", "123456"), 1);
		// tomorrow C302 has a maths and a Chinese sheet: 赵小丽 handed in maths only, 孙小军 Chinese only
		TextView date = m_Overview.findViewById(R.id.textViewDate);
		((ViewGroup)date.getParent()).getChildAt(2).performClick();
		ReplayHomeworkMainActivityTest.waitCount(m_Overview, 2);
		ReplayHomeworkStudentActivity s = entry(0);
		assertEquals("赵小丽:not_reply 孙小军:not_answer 周小芳:not_answer ", students(s));
		assertEquals(null, tap(s, 1));
		assertEquals(s.getString(R.string.homework_reply_not_post), lastToast());
		s = entry(1);
		// In the same class the states follow the entry's material, so the second student can be
		// corrected under the second entry only, on sheet R2003.
		assertEquals("赵小丽:not_answer 孙小军:not_reply 周小芳:not_answer ", students(s));
		assertEquals("R2003", tap(s, 1).getStringExtra("sheet_id"));
	}

	@Test
	public void uploadBroadcastMarksCorrected() {
		ReplayHomeworkStudentActivity s = open();
		// sent as the correction screen sends it after a post
		TeacReplay replay = new TeacReplay();
		replay.setReSheetId("R1001");
		Intent intent = new Intent("broadcasthomework_upload").putExtra("class_code", "C301")
				.putExtra("reply_sheet_index", 0).putExtra("sheet", replay);
		// Sent through the application, so the overview and the student screen both receive it
		// once the looper runs.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing is posted to the service in this test, so the corrected count of 2 comes from
		// handling the broadcast.
		assertEquals("数学|三年级数学上册|已提交：3|已批改：2|", ReplayHomeworkMainActivityTest.row(m_Overview, 0));
		assertTrue(students(s).startsWith("王小明:reply "));
	}
}
