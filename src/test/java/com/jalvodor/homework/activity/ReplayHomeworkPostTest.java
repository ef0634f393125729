/*
 * Robolectric tests of posting a teacher's correction and of the pending corrections kept in
 * homework_replay.dat under the app's storage directory. The static helpers build today's homework
 * file paths, drive the paused main looper, answer the latest alert dialog and write the cache
 * file as a previous run would. One test posts from the correction screen and follows the queued
 * correction until the main screen has uploaded its picture and posted it. The others check that
 * queued corrections are resumed at login, that refused posts are retried while failed uploads
 * show in the status line, and that the back key warns while an upload is stalled. The tests share
 * state through AsApp.Homework.TeacReplaysCache, AsApp.Homework.Server and the cache file.
 */
package com.jalvodor.homework.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.homework.AppTestBase;
import com.jalvodor.homework.AsApp;
import com.jalvodor.homework.file.transfer.QuestionAnnexDownThread;
import com.jalvodor.homework.model.ReplaySheet;
import com.jalvodor.homework.model.TeacReplay;
import com.jalvodor.homework.model.TeacReplaySubjective;
import com.jalvodor.homework.model.TeacReplays;
import com.jalvodor.homework.teacher.R;
import com.jalvodor.http.utils.HttpApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class ReplayHomeworkPostTest extends AppTestBase {
	static final String APP = "allrun_homework_teacher";
	/**
	 * Today's date formatted as year.month.day, computed once when the class loads; every picture
	 * path in these tests is under this day's folder.
	 */
	static final String DAY = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));

	static File file(String name) {
		return new File(ComFunction.getHomeworkPath(RuntimeEnvironment.getApplication(), APP, DAY, name));
	}

	static File cache() {
		return new File(ComFunction.getStorageDirectory(RuntimeEnvironment.getApplication(), APP) + "homework_replay.dat");
	}

	/**
	 * Advances the main looper's clock by ms and runs the tasks due by then, so idle(0) runs only
	 * tasks that are already due.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The button is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; idling afterwards lets the
	 * click's handlers run before the caller asserts.
	 */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(0);
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A correction of the sheet's first question with its picture (a local file, or a file id once uploaded). */
	static TeacReplay pending(String sheet, String picture) {
		// The question id is built from the sheet id: "R1001" loses its first character and gains
		// "01", giving "Q100101".
		TeacReplay r = new TeacReplay();
		r.setReSheetId(sheet);
		r.setCorrecter("T001");
		TeacReplaySubjective q = new TeacReplaySubjective();
		q.setReQuestionId("Q" + sheet.substring(1) + "01");
		q.setCoImageId(picture);
		q.setScore(6);
		r.getSubjectives().add(q);
		return r;
	}

	/** Leaves homework_replay.dat with these corrections, as a previous run would. */
	static void leave(String... replays) throws Exception {
		// Joins the composed corrections into one {"list":[...]} object; with no arguments the
		// file holds an empty list.
		ComFunction.byteSaveToFile(cache().getPath(), ("{\"list\":[" + String.join(",", replays) + "]}").getBytes("UTF-8"));
	}

	static String status(MainActivity main) {
		return ((TextView)main.findViewById(R.id.textViewStatus)).getText().toString();
	}

	@Test
	public void postSavesUploadsAndPostsCorrection() throws Exception {
		MainActivity main = loginToMain("T001", "123456");
		ReplayHomeworkActivity c = openCorrection(main, 0);
		View paint = c.findViewById(R.id.paintView);
		// Action codes 0, 2 and 1 (down, move, up) give the points (20,30), (100,70) and (60,50),
		// a stroke that gives the correction a picture.
		for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 20 + 40 * a, 30 + 20 * a, 0));
		type(c, R.id.editTextScore, "8");
		click(c, R.id.btn_post);
		// The first post only asks for confirmation; the negative answer must leave the post
		// button enabled so the post can be tried again.
		assertEquals(c.getString(R.string.common_post_confirm), message());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(c.findViewById(R.id.btn_post).isEnabled());
		click(c, R.id.btn_post);
		answer(DialogInterface.BUTTON_POSITIVE);
		File jpg = file("replay_IMG100101.jpg");
		assertTrue(jpg.exists());
		assertEquals(c.getString(R.string.common_post_successed), lastToast());
		TeacReplay replay = AsApp.Homework.TeacReplaysCache.get(0);
		JSONObject j = new JSONObject(replay.jsonCompose()), q = j.getJSONArray("subjectives").getJSONObject(0);
		// Builds "count|value|value|..." from the subjective count followed by each listed key in
		// order, so a single mismatch shows its place in one string.
		String built = j.getJSONArray("subjectives").length() + "|";
		for (String k : "resheetid subjectcode classcode taskdate duration elapspan objectscore replier correcter".split(" "))
			built += j.get(k) + "|";
		assertEquals("1|R1001|SX|C301|" + ReplayHomeworkMainActivityTest.TODAY + "|1800|1260|10|S30101|T001|", built);
		// Before the upload the correction picture id is still the local jpg path, and the typed 8
		// has replaced nothing but the score.
		assertEquals("Q100101|RCI100101|" + jpg + "|8", q.get("requestionid") + "|" + q.get("reimageid") + "|" + q.get("coimageid") + "|" + q.get("score"));
		// The screen is expected to close within 2000 ms of looper time after the post.
		idle(2000);
		assertTrue(c.isFinishing());
		// the main screen uploads the picture, then posts the correction with its file id
		waitFor(() -> AsApp.Homework.TeacReplaysCache.size() == 0);
		// The test reads the same TeacReplay object it took from the cache, so the file id seen
		// here is the one the upload wrote into it.
		String id = replay.getSubjectives().get(0).getCoImageId();
		// run() is called directly, so the download finishes on this thread and saves the file as
		// id + ".jpg" in today's folder before the byte comparison.
		new QuestionAnnexDownThread(c, null, APP, AsApp.Homework.Server, "R1001", "0", DAY, 1, id, ".jpg").run();
		assertArrayEquals(Files.readAllBytes(jpg.toPath()), Files.readAllBytes(file(id + ".jpg").toPath()));
		assertEquals(8f, new HttpApi().getAnswerSheet("R1001", 0).get(0).getScore(), 0f);
		ReplayHomeworkMainActivity overview = ReplayHomeworkMainActivityTest.open(main, 1);
		assertEquals("数学|三年级数学上册|已提交：3|已批改：2|", ReplayHomeworkMainActivityTest.row(overview, 0));
	}

	@Test
	public void pendingCorrectionsAreResumedAtStart() throws Exception {
		File jpg = file("replay_IMG100101.jpg");
		// Any bytes serve as the picture: only their upload and the post are checked.
		ComFunction.byteSaveToFile(jpg.getPath(), new byte[] {1, 2, 3});
		// R1001's picture still to upload; R2001's already uploaded as the service's file RCI200101
		leave(pending("R1001", jpg.getPath()).jsonCompose(), pending("R2001", "RCI200101").jsonCompose().replace("false", "true"));
		loginToMain("T001", "123456");
		waitFor(() -> AsApp.Homework.TeacReplaysCache.size() == 0);
		for (ReplaySheet s : new HttpApi().getReplaySheet("T001", ReplayHomeworkMainActivityTest.TODAY, ""))
			assertTrue(s.getSheetId(), s.isApproved());
		assertEquals(6f, new HttpApi().getAnswerSheet("R1001", 0).get(0).getScore(), 0f);
		TeacReplays saved = new TeacReplays();
		// Reads the file back rather than the in-memory list, so this checks that the emptied
		// queue was also written to disk.
		saved.jsonDecompose(new String(Files.readAllBytes(cache().toPath()), "UTF-8"));
		assertEquals(0, saved.size());
	}

	static long refusals(MainActivity main) {
		// getShownDialogs keeps every dialog shown so far, so the count grows with each refusal
		// even after earlier dialogs are dismissed.
		return ShadowDialog.getShownDialogs().stream().filter(
				d -> main.getString(R.string.homework_reply_failed).equals(String.valueOf(shadowOf(d).getTitle()))).count();
	}

	@Test
	public void refusedPostIsRetriedAndFailedUploadShown() throws Exception {
		// The file is never written, so the upload of this picture must fail.
		String missing = file("replay_none.jpg").getPath();
		// a sheet the service does not know refuses the post; a missing picture fails to upload
		leave(pending("R9999", null).jsonCompose(), pending("R1001", missing).jsonCompose());
		MainActivity main = loginToMain("T001", "123456");
		waitFor(() -> refusals(main) == 1 && status(main).contains(missing));
		// Formatting the error string with "" gives its text before the path, so this checks the
		// status line's prefix.
		assertTrue(status(main).startsWith(main.getString(R.string.homework_main_upload_error, "")));
		// The retry must not come within 2900 ms of looper time, but must come within the next 100
		// ms.
		idle(2900);
		assertEquals(1, refusals(main));
		idle(100);
		waitFor(() -> refusals(main) == 2);
		TeacReplays saved = new TeacReplays();
		saved.jsonDecompose(new String(Files.readAllBytes(cache().toPath()), "UTF-8"));
		// The refused and the failed corrections both stay in the file for a later retry.
		assertEquals(2, saved.size());
	}

	@Test
	public void backKeyWarnsWhileUploading() throws Exception {
		MainActivity main = loginToMain("T001", "123456");
		File jpg = file("replay_IMG100101.jpg");
		ComFunction.byteSaveToFile(jpg.getPath(), new byte[] {1, 2, 3});
		// the network stalls: the upload waits on a server that never answers
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The server address is static, so the rest of the app in this process now uses the
			// silent socket.
			AsApp.Homework.Server = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			TeacReplay replay = pending("R1001", jpg.getPath());
			AsApp.Homework.TeacReplaysCache.add(replay);
			main.sendBroadcast(new Intent("broadcasthomework_upload").putExtra("sheet", replay));
			// Delivers the broadcast so the main screen starts the upload before the accept below.
			idle(0);
			// If the app never connects, accept throws after 15 s and the test fails instead of
			// hanging.
			silent.setSoTimeout(15000);
			// The accepted connection stays open while the assertions run, so the upload is still
			// in progress when back is pressed.
			try (Socket upload = silent.accept()) {
				// the pending correction is saved before its files are up
				TeacReplays saved = new TeacReplays();
				saved.jsonDecompose(new String(Files.readAllBytes(cache().toPath()), "UTF-8"));
				assertEquals(1, saved.size());
				main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				assertEquals(main.getString(R.string.main_upload_reply_exit_prompt), message());
				answer(DialogInterface.BUTTON_POSITIVE);
				assertTrue(main.isFinishing());
			}
		}
	}
}
