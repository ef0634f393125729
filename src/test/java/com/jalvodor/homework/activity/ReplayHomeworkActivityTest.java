/*
 * Walks the correction screen of a submitted sheet. open logs in as T001, opens sheet R1001
 * through openCorrection and waits until the screen's private download pool has completed seven
 * tasks, read by reflection. Tests then act through small helpers: step taps previous or next and
 * returns the position text, stroke sends a three-event gesture to the paint view, insert fills
 * the text dialog, and look names the resource a view's background came from. The field a holds
 * the activity under test, so fetched and file must run after it is set. The tests check that
 * strokes, inserted text, score, photo and recorded comment stay with the question they were made
 * on.
 */
package com.jalvodor.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvodor.active.graffiti.GraffitiHomeworkPaintView;
import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.common.DateUtility;
import com.jalvodor.homework.AppTestBase;
import com.jalvodor.homework.AsApp;
import com.jalvodor.homework.file.transfer.QuestionAnnexDownThread;
import com.jalvodor.homework.teacher.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

public class ReplayHomeworkActivityTest extends AppTestBase {
	ReplayHomeworkActivity a;

	/** R1001's correction screen once all 7 files of the sheet were fetched and handled. */
	void open() throws Exception {
		a = openCorrection(loginToMain("T001", "123456"), 0);
		fetched(7);
	}

	/** Waits until n files of the sheet were fetched and handled. */
	void fetched(int n) throws Exception {
		// Reads the private m_DownThreadPool by reflection, so renaming that field breaks every
		// test here.
		Field f = ReplayHomeworkActivity.class.getDeclaredField("m_DownThreadPool");
		f.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor)f.get(a);
		// getCompletedTaskCount counts finished tasks only, so the wait ends when n downloads have
		// run to the end, not merely started.
		waitFor(() -> pool.getCompletedTaskCount() == n);
		// Runs the handler messages the downloads already posted to the main looper.
		idle(0);
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms, running everything due until then; 0 runs only
		// what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A file of the homework folder of a day. */
	File file(long day, String name) {
		// day is epoch milliseconds formatted in the local time zone; for example 86400000L is one
		// day after the epoch and names that day's folder.
		return new File(ComFunction.getHomeworkPath(a, "allrun_homework_teacher", DateUtility.format(new Date(day), "yyyy.MM.dd"), name));
	}

	GraffitiHomeworkPaintView paint() {
		return a.findViewById(R.id.paintView);
	}

	String text(int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	boolean on(int id) {
		View v = a.findViewById(id);
		// Checkable views report their checked state; any other view counts as on only when
		// VISIBLE, so GONE and INVISIBLE are both off.
		return v instanceof CompoundButton ? ((CompoundButton)v).isChecked() : v.getVisibility() == View.VISIBLE;
	}

	String look(int id) {
		// The shadow of the background drawable knows the resource id it was inflated from, and
		// its entry name, such as sound_normal, is returned.
		return a.getResources().getResourceEntryName(shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId());
	}

	/** Taps the n-th view of the switch area (1 previous, 2 next), lets the switch run, returns the count shown. */
	String step(int n) {
		ViewGroup area = a.findViewById(R.id.layoutSwitchArea);
		// Child 0 holds the position text, 1 is previous and 2 is next.
		area.getChildAt(n).performClick();
		// 30 ms lets the delayed part of the switch run before the position is read.
		idle(30);
		// Returns text of the form current / total, for example 2 / 4.
		return ((TextView)((ViewGroup)a.findViewById(R.id.layoutSwitchArea)).getChildAt(0)).getText().toString();
	}

	/** A finger stroke on the paint view. */
	void stroke(float x) {
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++)
			paint().dispatchTouchEvent(MotionEvent.obtain(0, 0, acts[i], x, 10 + 20 * i, 0));
	}

	int strokes() {
		return paint().getDrawGraffiti().actionCount();
	}

	/** Opens the insert-text dialog and types the text. */
	Dialog insert(String s) {
		click(a, R.id.btn_insert_text);
		// The latest dialog is the insert-text dialog just opened by the click.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText)d.findViewById(R.id.editText)).setText(s);
		return d;
	}

	AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void correctSheetQuestionByQuestion() throws Exception {
		open();
		// The seven names are the seven downloads open waits for.
		for (String name : "RCI100101.jpg REA100101.mp3 AUD100101.mp3 IMG100102.jpg IMG100103.jpg AUD100103.mp3 IMG100104.jpg".split(" "))
			assertTrue(name, file(System.currentTimeMillis(), name).exists());
		assertEquals("满分\n10.0", text(R.id.textViewFullScore));
		assertEquals("标准答案：1小时=60分，1分=60秒", text(R.id.textViewResult));
		assertTrue(paint().getBackgroundImage() != null && on(R.id.layoutPlayOrginal) && on(R.id.layoutPlayStudent));
		stroke(5);
		stroke(50);
		insert("好").findViewById(R.id.buttonOK).performClick();
		// a further file of this question arrives while it is annotated: what was done stays
		Field h = ReplayHomeworkActivity.class.getDeclaredField("m_HandlerDownload");
		h.setAccessible(true);
		// run is called directly, so this download finishes on the test thread; idle(0) then
		// delivers its message.
		new QuestionAnnexDownThread(a, (Handler)h.get(a), "allrun_homework_teacher", AsApp.Homework.Server, "R1001", "0",
				DateUtility.format(new Date(), "yyyy.MM.dd"), 2, "REA100101", ".mp3").run();
		idle(0);
		// Both strokes survive the late file of the same question.
		assertEquals(2, strokes());
		// previous at the first question stays there; the untouched score "0.0" is saved
		assertEquals("1 / 4", step(1));
		assertEquals(2, strokes());
		assertEquals("好", paint().getInsertText());
		assertEquals("0.0", text(R.id.editTextScore));
		// a cleared score is kept as 0
		((EditText)a.findViewById(R.id.editTextScore)).setText("");
		step(1);
		assertEquals("0.0", text(R.id.editTextScore));
		((EditText)a.findViewById(R.id.editTextScore)).setText("8");
		// The 8 typed here is saved on leaving and reappears as 8.0 when question 1 is shown
		// again.
		assertEquals("2 / 4", step(2));
		assertEquals("标准答案：错", text(R.id.textViewResult));
		assertTrue(on(R.id.radioError) && !on(R.id.radioCorrect) && paint().getBackgroundImage() != null);
		// This judge question has neither audio area, and its score field is disabled.
		assertFalse(on(R.id.layoutPlayOrginal) || on(R.id.layoutPlayStudent) || a.findViewById(R.id.editTextScore).isEnabled());
		assertEquals("3 / 4", step(2));
		assertTrue(on(R.id.radioC) && !on(R.id.radioB) && on(R.id.layoutPlayOrginal) && !on(R.id.layoutPlayStudent));
		assertEquals("4 / 4", step(2));
		// Next at the last question stays at 4 / 4.
		assertEquals("4 / 4", step(2));
		assertTrue(on(R.id.checkBoxA) && on(R.id.checkBoxC) && !on(R.id.checkBoxB));
		step(1);
		step(1);
		// Three previous steps from 4 return to 1, where strokes, text and score are still there.
		assertEquals("1 / 4", step(1));
		assertEquals(2, strokes());
		assertEquals("好", paint().getInsertText());
		assertEquals("8.0", text(R.id.editTextScore));
		// a day folder that cannot be made: each fetched file shows the save failure
		File day = file(86400000L, "x").getParentFile();
		assertTrue(day.delete() && day.createNewFile());
		// task_date 86400 is in seconds and names the same day as the 86400000L milliseconds
		// above.
		Intent intent = new Intent().putExtra("sheet_id", "R1001").putExtra("task_date", 86400L);
		Activity b = Robolectric.buildActivity(ReplayHomeworkActivity.class, intent).setup().get();
		waitFor(() -> b.getString(R.string.homework_reply_down_file_save_failed).equals(lastToast()));
		// the first question shows although none of its files arrived
		assertEquals("标准答案：1小时=60分，1分=60秒", ((TextView)b.findViewById(R.id.textViewResult)).getText().toString());
	}

	@Test
	public void annotateSubjectiveQuestion() throws Exception {
		open();
		// Picking a colour closes the colour dialog at once.
		click(a, R.id.btn_change_color);
		AlertDialog d = latest();
		d.findViewById(R.id.buttonColor2).performClick();
		assertFalse(d.isShowing());
		click(a, R.id.btn_change_width);
		// The current width, medium by default, is marked with ● in the item list.
		assertEquals("中 ●", shadowOf(latest()).getItems()[1].toString());
		shadowOf(latest()).clickOnItem(2);
		click(a, R.id.btn_change_width);
		// After choosing item 2 the mark moves to the third item only.
		assertEquals("细|中|粗 ●", String.join("|", shadowOf(latest()).getItems()));
		stroke(5);
		stroke(50);
		// getPaint(1) is the second stroke's paint, which carries the chosen red and width 5.
		assertEquals(0xFFFF0000, paint().getDrawGraffiti().getPaint(1).getColor());
		assertEquals(5f, paint().getDrawGraffiti().getPaint(1).getStrokeWidth(), 0);
		// Undo removes the last stroke, clear removes all.
		click(a, R.id.btn_undo);
		assertEquals(1, strokes());
		click(a, R.id.btn_clear);
		assertEquals(0, strokes());
		Dialog t = insert("好");
		t.findViewById(R.id.radioTextBig).performClick();
		t.findViewById(R.id.buttonInserTextColor4).performClick();
		t.findViewById(R.id.buttonOK).performClick();
		// 0xFF0000FF is a negative int, printed in decimal on both sides, so the string comparison
		// still holds.
		assertEquals("好|52|" + 0xFF0000FF, paint().getInsertText() + "|" + paint().getInsertTextSize() + "|" + paint().getInsertTextColor());
		t = insert("坏");
		// The dialog reopens with the last chosen size and colour marked.
		assertTrue(((CompoundButton)t.findViewById(R.id.radioTextBig)).isChecked());
		assertEquals("●", ((TextView)t.findViewById(R.id.buttonInserTextColor4)).getText().toString());
		// Cancel leaves the previously inserted text in place.
		t.findViewById(R.id.buttonCancel).performClick();
		assertEquals("好", paint().getInsertText());
		// mode switch and its icon
		click(a, R.id.buttonModeSwitch);
		assertTrue(paint().isScroll());
		assertEquals("btn_mode_scroll_selector", look(R.id.buttonModeSwitch));
		click(a, R.id.buttonModeSwitch);
		assertFalse(paint().isScroll());
		assertEquals("btn_mode_graffiti_selector", look(R.id.buttonModeSwitch));
		// camera: the photo is written where the app asked
		Bitmap back = paint().getBackgroundImage();
		click(a, R.id.btn_snap);
		// Item 0 is the camera, started with request code 4765; item 1 is the gallery, with 4766.
		shadowOf(latest()).clickOnItem(0);
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(4765, camera.requestCode);
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 6 by 4 JPEG is written at the path the camera intent named, then RESULT_OK is reported
		// without data.
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// After a new photo the paint view is in scroll mode.
		assertTrue(paint().isScroll());
		assertNotSame(back, paint().getBackgroundImage());
		// Width 6 shows the new background was read from that written file.
		assertEquals(6, paint().getBackgroundImage().getWidth());
		// gallery: a picture handed back by its Uri
		click(a, R.id.buttonModeSwitch);
		back = paint().getBackgroundImage();
		click(a, R.id.btn_snap);
		shadowOf(latest()).clickOnItem(1);
		IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(4766, gallery.requestCode);
		// The gallery result carries the same file's Uri as its data.
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(out));
		assertTrue(paint().isScroll());
		assertNotSame(back, paint().getBackgroundImage());
	}

	@Test
	public void recordAndPlayAudio() throws Exception {
		open();
		click(a, R.id.btn_record);
		// While recording, the record button shows record_disabled, and after a second the status
		// shows mike_1 in place of the sound button.
		assertEquals("record_disabled", look(R.id.btn_record));
		idle(1000);
		assertTrue(on(R.id.btn_record_status) && !on(R.id.btn_sound));
		assertEquals("mike_1", look(R.id.btn_record_status));
		click(a, R.id.btn_record);
		// Stopping shows a wait dialog that goes away within 30 ms, and the sound button comes
		// back.
		AlertDialog wait = latest();
		assertTrue(wait.isShowing());
		idle(30);
		assertFalse(wait.isShowing());
		assertTrue(on(R.id.btn_sound) && !on(R.id.btn_record_status));
		assertEquals("btn_record_selector", look(R.id.btn_record));
		// the recording and the question's audio, registered as Android would have the media
		Field f = com.jalvodor.active.baseclass.BaseRecordingActivity.class.getDeclaredField("m_strSoundFile");
		f.setAccessible(true);
		long now = System.currentTimeMillis();
		String rec = (String)f.get(a);
		assertTrue(rec.contains("/sounds/record_"));
		for (String path : new String[] { rec, file(now, "AUD100101.mp3").getPath(), file(now, "REA100101.mp3").getPath() })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Each button toggles: the first click shows sound_normal and the second shows
		// sound_click.
		for (int id : new int[] { R.id.btn_sound, R.id.buttonPlayOrginal, R.id.buttonPlayStudent }) {
			click(a, id);
			assertEquals("sound_normal", look(id));
			click(a, id);
			assertEquals("sound_click", look(id));
		}
		// the comment kept on the question (the recorder's bytes, as Android writes them)
		ComFunction.byteSaveToFile(rec, new byte[8]);
		step(1);
		// The comment still shows after the switch.
		assertTrue(on(R.id.btn_sound));
		// question 3's audio is no playable file
		step(2);
		step(2);
		click(a, R.id.buttonPlayOrginal);
		assertEquals(a.getString(R.string.repeat_play_failed), shadowOf(latest()).getTitle().toString());
	}

	@Test
	public void photoAndCommentStayWithTheirQuestion() throws Exception {
		loginToMain("T001", "123456");
		// R2001: questions 1 and 3 are subjective
		Intent intent = new Intent().putExtra("sheet_id", "R2001").putExtra("task_date", ReplayHomeworkMainActivityTest.TODAY);
		a = Robolectric.buildActivity(ReplayHomeworkActivity.class, intent).setup().get();
		fetched(4);
		long now = System.currentTimeMillis();
		File photo = file(now, "photo.jpg");
		try (FileOutputStream o = new FileOutputStream(photo)) {
			Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		click(a, R.id.btn_snap);
		shadowOf(latest()).clickOnItem(1);
		// The photo reaches question 1 through the gallery path.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		click(a, R.id.btn_record);
		idle(1000);
		click(a, R.id.btn_record);
		idle(30);
		Field f = com.jalvodor.active.baseclass.BaseRecordingActivity.class.getDeclaredField("m_strSoundFile");
		f.setAccessible(true);
		// Non-empty bytes make the recording count as a comment of question 1.
		ComFunction.byteSaveToFile((String)f.get(a), new byte[8]);
		step(2);
		assertEquals("3 / 3", step(2));
		// Question 3 shows no comment.
		assertFalse(on(R.id.btn_sound));
		step(1);
		assertEquals("3 / 3", step(2));
		// Going away and back again writes no comment file for question 3 and leaves its own
		// background, not the 6 wide photo.
		assertFalse(on(R.id.btn_sound) || file(now, "replay_IMG200103.mp3").exists());
		assertTrue(paint().getBackgroundImage().getWidth() != 6);
		step(1);
		assertEquals("1 / 3", step(1));
		// Question 1's comment was kept as replay_IMG200101.mp3 and its background is still the
		// photo.
		assertTrue(on(R.id.btn_sound) && file(now, "replay_IMG200101.mp3").exists());
		assertEquals(6, paint().getBackgroundImage().getWidth());
	}
}
