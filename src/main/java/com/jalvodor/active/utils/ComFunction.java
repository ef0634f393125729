/*
 * Shared helpers: toasts and dialogs, weekday and duration formatting, the version name, and file
 * work rooted at getStorageDirectory, on which getHomeworkPath builds each day's homework folder.
 */
package com.jalvodor.active.utils;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.jalvodor.active.config.AppConst;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 公共函数。
 */
public class ComFunction {

	/**
	 * 显示短消息（Toast.LENGTH_SHORT）。
	 */
	public static void MsgBox(Context context, String strText) {
		Toast.makeText(context, strText, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示错误对话框。
	 * @param strInfo 标题
	 * @param strError 错误内容
	 */
	public static void showError(Context context, String strInfo, String strError) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(strInfo);
		builder.setMessage(strError);
		builder.setPositiveButton(android.R.string.ok, null);
		// The OK button has no listener, so pressing it only closes the dialog.
		builder.show();
	}

	/**
	 * 显示不可取消的加载对话框，由调用方 dismiss()。
	 */
	public static AlertDialog loadingView(Context context, String strInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(strInfo);
		// Not cancelable: the back key and outside touches leave it open until the caller
		// dismisses it.
		builder.setCancelable(false);
		return builder.show();
	}

	/**
	 * 星期几：0 星期日 .. 6 星期六。
	 * @param date 日期，null 为今天
	 */
	public static int getWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null)
			calendar.setTime(date);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives 0 to 6.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 程序版本名（versionName），读取失败时为 ""。
	 */
	public static String getVersion(Context context) {
		String strVersion = null;
		try {
			strVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException exp) {
			exp.printStackTrace();
		}
		// versionName itself can be null, so both that and a failed lookup give "".
		return (strVersion == null) ? "" : strVersion;
	}

	/**
	 * 程序的存储目录（已创建）：外部文件目录（无则内部文件目录）+ "/" + 程序名 + "/"。
	 */
	public static String getStorageDirectory(Context context, String strAppName) {
		File root = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable; the internal files
		// directory is used then.
		if (root == null)
			root = context.getFilesDir();
		String strPath = root.getAbsolutePath() + "/" + strAppName + "/";
		// The folder is created on every call, so callers can write under the returned path at
		// once; the path always ends with "/".
		new File(strPath).mkdirs();
		return strPath;
	}

	/**
	 * 保存数据到文件（父目录自动创建），失败时抛出异常。
	 */
	public static void byteSaveToFile(String strFileName, byte[] data) throws Exception {
		File file = new File(strFileName);
		File parent = file.getParentFile();
		// A bare file name has no parent, and no folder is created for it.
		if (parent != null)
			parent.mkdirs();

		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
			out.flush();
		} finally {
			// finally closes the stream even when the write fails; the exception still reaches the
			// caller.
			out.close();
		}
	}

	/**
	 * 读取文件内容，文件名为 null、文件不存在或无法读取时返回 null。
	 */
	public static byte[] loadFromFile(String strFileName) {
		if (strFileName == null)
			return null;
		File file = new File(strFileName);
		// isFile is false both for a missing path and for a directory.
		if (!file.isFile())
			return null;
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception exp) {
			return null;
		}
	}

	/**
	 * 调用系统安装程序安装 apk。
	 */
	public static void installApk(Context context, String strFileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(strFileName)), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 某天作业文件的路径：存储目录 + "homework/" + 日期（yyyy.MM.dd）+ "/" + 文件名，目录已创建。
	 */
	public static String getHomeworkPath(Context context, String strAppName, String strDay, String strFileName) {
		String strPath = getStorageDirectory(context, strAppName) + AppConst.Path.HOMEWORK + "/" + strDay + "/";
		new File(strPath).mkdirs();
		return strPath + strFileName;
	}

	/**
	 * 秒数格式化为 "mm:ss"，满 1 小时为 "h:mm:ss"。
	 */
	public static String formatTime(int nSeconds) {
		// For example, 3725 s gives 1 h, 2 min and 5 s, shown as "1:02:05"; 125 s gives "02:05".
		int nHour = nSeconds / 3600;
		int nMinute = (nSeconds % 3600) / 60;
		int nSecond = nSeconds % 60;
		if (nHour > 0)
			return String.format(Locale.US, "%d:%02d:%02d", nHour, nMinute, nSecond);
		return String.format(Locale.US, "%02d:%02d", nMinute, nSecond);
	}

	/**
	 * Uri 对应的文件路径：file: 直接取路径，content: 查询 MediaStore 的 DATA 列，取不到时为 null。
	 */
	public static String getAbsolutePath(Context context, Uri uri) {
		if (uri == null)
			return null;

		String strScheme = uri.getScheme();
		// A Uri without a scheme is treated like file:, so a bare path comes back as it is.
		if (strScheme == null || ContentResolver.SCHEME_FILE.equals(strScheme))
			return uri.getPath();

		String strPath = null;
		// Any other scheme leaves strPath null.
		if (ContentResolver.SCHEME_CONTENT.equals(strScheme)) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int nIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// A provider without a DATA column gives index -1, and the path stays null.
					if (nIndex >= 0)
						strPath = cursor.getString(nIndex);
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return strPath;
	}
}
