/*
 * Tests the assign screen against the stub service for T001. It steps and picks days in the date
 * bar, assigns a sheet to chosen classes through the add screen, and deletes rows from the
 * long-press menu, including a delete that fails once the stub is stopped. Helpers reach views by
 * child index, join a row's five texts into one string, and wait after each action for the loading
 * dialog to close. The stub gives two rows for today and none on the other days checked.
 */
package com.jalvodor.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvodor.common.DateUtility;
import com.jalvodor.homework.AppTestBase;
import com.jalvodor.homework.teacher.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class AssignHomeworkActivityTest extends AppTestBase {
	/**
	 * Expected text of today's rows, with %s filled by each row's class character.
	 */
	private static final String TODAY_ROW = "数学|三年级数学上册|第一单元 时、分、秒|三年级%s班|时分秒练习一|";
	private AssignHomeworkActivity m_Assign;
	private GridView m_Grid;

	/** Logs in as T001 and opens the assign screen with today's list loaded. */
	private void open() {
		MainActivity main = loginToMain("T001", "123456");
		click(main, R.id.imageButtonAssignHomework);
		m_Assign = Robolectric.buildActivity(AssignHomeworkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		m_Grid = m_Assign.findViewById(R.id.gridViewHomework);
		settle();
	}

	/** Waits until the latest dialog (a loading one) is closed. */
	private static void settle() {
		// The dialog is taken before waiting, so this only works right after an action that showed
		// a loading dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		waitFor(() -> !d.isShowing());
	}

	/** The view reached from v through the child indexes. */
	private static View at(Object v, int... path) {
		View r = (View)v;
		// Each index picks a child of the current view, so with no path v itself is returned.
		for (int i : path) r = ((ViewGroup)r).getChildAt(i);
		return r;
	}

	private static int count(View v) {
		return ((ViewGroup)v).getChildCount();
	}

	private static String text(View v) {
		return ((TextView)v).getText().toString();
	}

	/** Presses a button of the date bar (0 previous day, 2 next day, 3 add) and waits for its load. */
	private void bar(int n) {
		// The date bar's buttons are children of the date text's parent, taken by index. The add
		// button (3) opens another screen and starts no load, so there is nothing to wait for.
		at(m_Assign.findViewById(R.id.textViewDate).getParent(), n).performClick();
		if (n != 3) settle();
	}

	private String date() {
		return text(m_Assign.findViewById(R.id.textViewDate));
	}

	private static String day(int nOffset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, nOffset);
		// Uses the format the screen shows, so days offset from today compare as text.
		return DateUtility.format(c.getTime(), "yyyy年MM月dd日");
	}

	private int rows() {
		return m_Grid.getAdapter().getCount();
	}

	/** Subject, material, chapter, class and sheet of a row. */
	private String row(int i) {
		// Builds a fresh row view from the adapter, so no layout pass is needed.
		View v = m_Grid.getAdapter().getView(i, null, m_Grid);
		String s = "";
		for (int id : new int[] {R.id.textViewCourse, R.id.textViewMaterial, R.id.textViewChapter, R.id.textViewClass, R.id.textViewSheet})
			s += text(v.findViewById(id)) + "|";
		return s;
	}

	/** Chooses a day in the date picker. */
	private void pick(int y, int m, int d) {
		m_Assign.findViewById(R.id.textViewDate).performClick();
		DatePickerDialog picker = (DatePickerDialog)ShadowDialog.getLatestDialog();
		// Months count from 0 as in Calendar, so (2024, 0, 31) is 31 January 2024.
		picker.updateDate(y, m, d);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the button's click arrives as a message
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	@Test
	public void dayListStepsAndPicksDays() {
		open();
		assertEquals(day(0), date());
		assertEquals(2, rows());
		assertEquals(String.format(TODAY_ROW, "一"), row(0));
		assertEquals(String.format(TODAY_ROW, "二"), row(1));
		bar(0);
		assertEquals(day(-1), date());
		assertEquals(0, rows());
		bar(2);
		assertEquals(day(0), date());
		assertEquals(2, rows());
		pick(2024, 0, 31);
		assertEquals("2024年01月31日", date());
		assertEquals(0, rows());
		// Stepping from a picked day crosses the month edge: 31 January plus one day is 1
		// February.
		bar(2);
		assertEquals("2024年02月01日", date());
		bar(0);
		assertEquals("2024年01月31日", date());
		Calendar now = Calendar.getInstance();
		pick(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
		assertEquals(2, rows());
	}

	@Test
	public void addScreenAssignsSheetToChosenClasses() {
		open();
		bar(3);
		Intent request = shadowOf(m_Assign).getNextStartedActivity();
		AssignHomeworkAddActivity add = Robolectric.buildActivity(AssignHomeworkAddActivity.class, request).setup().get();
		View courses = add.findViewById(R.id.horizontalScrollViewCourse), classes = add.findViewById(R.id.horizontalScrollViewClass);
		View chapters = add.findViewById(R.id.horizontalScrollViewChapter), sheets = add.findViewById(R.id.horizontalScrollViewSheet);
		// The OK and cancel buttons are children 0 and 1 of the fifth child of the sheet
		// scroller's parent.
		View ok = at(sheets.getParent(), 4, 0);
		assertEquals(2, count(at(courses, 0, 0)));
		assertEquals("语文\n\n三年级语文上册", text(at(courses, 0, 0, 1)));
		at(courses, 0, 0, 0).performClick();
		settle();
		assertEquals(3, count(at(chapters, 0, 0)));
		assertEquals("三年级二班", text(at(classes, 0, 1)));
		// OK with no class chosen only shows a hint and keeps the screen open.
		ok.performClick();
		assertEquals(add.getString(R.string.homework_assign_class_select), lastToast());
		at(classes, 0, 0).performClick();
		at(classes, 0, 1).performClick();
		// only enabled sheets; a chapter with none says so
		at(chapters, 0, 0, 0).performClick();
		settle();
		assertEquals(1, count(at(sheets, 0, 0)));
		at(chapters, 0, 0, 2).performClick();
		settle();
		assertEquals(add.getString(R.string.homework_assign_sheet_empty), lastToast());
		at(chapters, 0, 0, 1).performClick();
		settle();
		ok.performClick();
		assertEquals(add.getString(R.string.homework_assign_sheet_select), lastToast());
		assertFalse(add.isFinishing());
		at(sheets, 0, 0, 0).performClick();
		ok.performClick();
		assertTrue(add.isFinishing());
		// The add screen's result is handed back by hand, which starts the assign on the stub.
		shadowOf(m_Assign).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		settle();
		assertEquals(add.getString(R.string.homework_assign_successed), lastToast());
		// the day is loaded again
		settle();
		String strNew = "数学|三年级数学上册|第二单元 万以内的加法和减法|三年级二班|加减法练习|";
		// Today's two rows plus one new row for each chosen class; the class-two row is at index
		// 3.
		assertEquals(4, rows());
		assertEquals(strNew, row(3));
		// a just-assigned row deletes on the service; the other new row stays
		shadowOf(m_Grid).populateItems();
		// Deletes row 2, the first new row. After a reload through next and previous, the other
		// new row has moved to index 2.
		m_Grid.getChildAt(2).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		assertEquals(add.getString(R.string.homework_assign_delete_successed), lastToast());
		bar(2);
		bar(0);
		assertEquals(3, rows());
		assertEquals(strNew, row(2));
		// cancel assigns nothing
		bar(3);
		request = shadowOf(m_Assign).getNextStartedActivity();
		add = Robolectric.buildActivity(AssignHomeworkAddActivity.class, request).setup().get();
		Dialog before = ShadowDialog.getLatestDialog();
		at(add.findViewById(R.id.horizontalScrollViewSheet).getParent(), 4, 1).performClick();
		assertTrue(add.isFinishing());
		shadowOf(m_Assign).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// No new dialog after a cancelled result shows that no assign request was started.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(3, rows());
	}

	@Test
	public void longPressMenuDeletesHomework() {
		open();
		shadowOf(m_Grid).populateItems();
		m_Grid.getChildAt(0).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除", shadowOf(menu).getItems()[0].toString());
		// The menu's second item closes it and opens no other dialog.
		shadowOf(menu).clickOnItem(1);
		assertFalse(menu.isShowing());
		assertSame(menu, ShadowDialog.getLatestDialog());
		m_Grid.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		assertEquals(m_Assign.getString(R.string.homework_assign_delete_successed), lastToast());
		assertEquals(1, rows());
		assertEquals(String.format(TODAY_ROW, "二"), row(0));
		// Stepping away and back reloads the day, which shows that the delete reached the service.
		bar(2);
		bar(0);
		assertEquals(1, rows());
		assertEquals(String.format(TODAY_ROW, "二"), row(0));
		// a failed delete keeps the row
		m_Service.stop();
		shadowOf(m_Grid).populateItems();
		m_Grid.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		assertEquals(m_Assign.getString(R.string.homework_assign_delete_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(1, rows());
	}
}
