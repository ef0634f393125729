/*
 * Checks the overview of submitted homework per subject and material. open clicks the main
 * screen's reply button, builds the overview from the intent that click started, and polls the
 * grid adapter until it has n entries; row renders entry i through the adapter and joins four
 * texts with "|". TODAY is the start of the current local day in epoch seconds, the unit of the
 * task_date extra, and is also used by ReplayHomeworkActivityTest. One test assigns an extra sheet
 * through HttpApi before opening, and the other changes the day with the step views and the date
 * picker, each change reloading the grid.
 */
package com.jalvodor.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvodor.homework.AppTestBase;
import com.jalvodor.homework.model.AssignHomework;
import com.jalvodor.homework.model.AssignHomeworks;
import com.jalvodor.homework.model.ReplayClass;
import com.jalvodor.homework.teacher.R;
import com.jalvodor.http.utils.HttpApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

public class ReplayHomeworkMainActivityTest extends AppTestBase {
	/**
	 * Seconds, not milliseconds: midnight of the current local day divided down by toEpochSecond.
	 */
	static final long TODAY = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();

	/** The overview opened with the main screen's reply button, once n entries show. */
	static ReplayHomeworkMainActivity open(MainActivity main, int n) {
		click(main, R.id.imageButtonReplyHomework);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ReplayHomeworkMainActivity a = Robolectric.buildActivity(ReplayHomeworkMainActivity.class, intent).setup().get();
		waitCount(a, n);
		return a;
	}

	static void waitCount(ReplayHomeworkMainActivity a, int n) {
		GridView grid = a.findViewById(R.id.gridViewMaterial);
		// The adapter is null until the first load finishes, so both conditions are needed.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == n);
	}

	/** The texts of entry i: subject, material, submitted, corrected. */
	static String row(ReplayHomeworkMainActivity a, int i) {
		GridView grid = a.findViewById(R.id.gridViewMaterial);
		// A null convertView makes the adapter build a fresh view for entry i.
		View v = grid.getAdapter().getView(i, null, grid);
		String s = "";
		for (int id : new int[] {R.id.textViewCourse, R.id.textViewMaterial, R.id.textViewReplayCount, R.id.textViewCorrectCount})
			s += ((TextView)v.findViewById(id)).getText() + "|";
		return s;
	}

	@Test
	public void overviewCountsTodayAndOpensStudents() throws Exception {
		MainActivity main = loginToMain("T001", "123456");
		// today's Chinese sheet for C301, which nobody has submitted
		AssignHomework h = new AssignHomework();
		h.setSubjectCode("YW");
		h.setClassCode("C301");
		h.setTaskDate(TODAY);
		h.setMaterialCode("YW03");
		h.setChapterCode("YW0301");
		h.setSheetId("YW030101");
		h.setUserCode("T001");
		AssignHomeworks list = new AssignHomeworks();
		list.add(h);
		// Assigned at the stub before the overview opens, so it adds a second entry with zero
		// submissions.
		new HttpApi().assignHomeworks(list);
		ReplayHomeworkMainActivity a = open(main, 2);
		// R1001, R1002 (corrected) in C301 and R2001 in C302
		assertEquals("数学|三年级数学上册|已提交：3|已批改：1|", row(a, 0));
		assertEquals("语文|三年级语文上册|已提交：0|已批改：0|", row(a, 1));
		GridView grid = a.findViewById(R.id.gridViewMaterial);
		// An entry nobody submitted only shows a toast and starts nothing.
		grid.performItemClick(null, 1, 1);
		assertEquals(a.getString(R.string.homework_reply_student_not_post), lastToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// Entry 0 opens the student list with the day and the entry's ReplayClass.
		grid.performItemClick(null, 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ReplayHomeworkStudentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(TODAY, intent.getLongExtra("task_date", 0));
		assertEquals("三年级数学上册", ((ReplayClass)intent.getSerializableExtra("replayclass")).getMaterialName());
	}

	@Test
	public void dayStepsAndPickerReload() {
		ReplayHomeworkMainActivity a = open(loginToMain("T001", "123456"), 1);
		TextView date = a.findViewById(R.id.textViewDate);
		// The date text is the middle child, with the previous-day view before it and the next-day
		// view after it.
		View dec = ((ViewGroup)date.getParent()).getChildAt(0), inc = ((ViewGroup)date.getParent()).getChildAt(2);
		LocalDate today = LocalDate.now();
		dec.performClick();
		waitCount(a, 0);
		// %tY, %tm and %td give four-digit year and two-digit month and day, and %< reuses the
		// same date.
		assertEquals(String.format("%tY年%<tm月%<td日", today.minusDays(1)), date.getText().toString());
		inc.performClick();
		waitCount(a, 1);
		inc.performClick();
		// In the stub's data yesterday has no entries, today one and the next day two.
		waitCount(a, 2);
		date.performClick();
		DatePickerDialog d = (DatePickerDialog)ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so one is subtracted from getMonthValue.
		d.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
		// The positive click reports the chosen date, which reloads the grid for today.
		d.onClick(d, DialogInterface.BUTTON_POSITIVE);
		waitCount(a, 1);
		assertEquals("数学|三年级数学上册|已提交：3|已批改：1|", row(a, 0));
	}
}
