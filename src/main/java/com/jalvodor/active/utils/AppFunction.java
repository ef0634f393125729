/*
 * Copies the two homework server addresses between AsApp.Homework and the SERVER preference group,
 * and deletes dated homework folders older than a given day from the storage directory.
 */
package com.jalvodor.active.utils;

import android.content.Context;

import com.jalvodor.active.cache.KvPreferencer;
import com.jalvodor.active.config.AppConst;
import com.jalvodor.data.IKvRepertory;
import com.jalvodor.homework.AsApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序相关的公共函数。
 */
public class AppFunction {

	/**
	 * 读取作业服务器地址（校内、家庭）到 AsApp.Homework。
	 */
	public static void loadServerConfig(Context context) {
		IKvRepertory oKvRepertory = new KvPreferencer(context, AppConst.Repertory.SERVER);
		AsApp.Homework.SchoolServer = oKvRepertory.readString(AppConst.ServerKey.HOMEWORK_SCHOOL_SERVER, "");
		AsApp.Homework.FamilyServer = oKvRepertory.readString(AppConst.ServerKey.HOMEWORK_FAMILY_SERVER, "");
	}

	/**
	 * 保存 AsApp.Homework 中的作业服务器地址（校内、家庭）。
	 */
	public static void saveServerConfig(Context context) {
		IKvRepertory oKvRepertory = new KvPreferencer(context, AppConst.Repertory.SERVER);
		oKvRepertory.writeString(AppConst.ServerKey.HOMEWORK_SCHOOL_SERVER, AsApp.Homework.SchoolServer);
		oKvRepertory.writeString(AppConst.ServerKey.HOMEWORK_FAMILY_SERVER, AsApp.Homework.FamilyServer);
	}

	/**
	 * 删除指定日期之前的作业日目录（目录名 yyyy.MM.dd），其它名称的文件及目录保留。
	 * @param date 该日及以后的目录保留
	 * @throws Exception 有目录不能删除时
	 */
	public static void removeHomeworkHistory(Context context, Date date) throws Exception {
		String strRoot = ComFunction.getStorageDirectory(context, AppConst.Common.HOMEWORK_APP_NAME) + AppConst.Path.HOMEWORK;
		File[] folders = new File(strRoot).listFiles();
		// listFiles returns null when the folder is missing or cannot be read; nothing is deleted
		// then.
		if (folders == null)
			return;

		// 日期名定长，按字符串比较即按日期比较
		String strDay = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(date);
		for (File folder : folders) {
			String strName = folder.getName();
			// Only directories named as four, two and two digits joined by dots are removed, and
			// only those that sort before the formatted day; the day's own folder is kept. A
			// failed delete throws and leaves the remaining folders unvisited.
			if (folder.isDirectory() && strName.matches("\\d{4}\\.\\d{2}\\.\\d{2}") && strName.compareTo(strDay) < 0) {
				deleteFile(folder);
			}
		}
	}

	/**
	 * 递归删除文件或目录。
	 */
	private static void deleteFile(File file) throws Exception {
		// Children are deleted first because File.delete fails on a non-empty directory; for a
		// plain file listFiles is null, and the file itself is deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteFile(child);
		}
		// The exception message is the path that could not be deleted.
		if (!file.delete())
			throw new Exception(file.getAbsolutePath());
	}
}
