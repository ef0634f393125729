package com.jalvodor.homework;

import android.graphics.Point;

import com.jalvodor.homework.model.Classes;
import com.jalvodor.homework.model.HomeworkIdentity;
import com.jalvodor.homework.model.Students;
import com.jalvodor.homework.model.Subjects;
import com.jalvodor.homework.model.TeacReplays;
import com.jalvodor.homework.model.Teachives;

import java.util.Map;

/**
 * State shared by the app's screens.
 */
public class AsApp
{
	/**
	 * Screen size in pixels, filled by the login screen.
	 */
	public static Point ScreenSize = new Point();

	/**
	 * The homework service and what was loaded from it.
	 */
	public static class Homework
	{
		/**
		 * The address in use: SchoolServer or FamilyServer, chosen at login.
		 */
		public static String Server;
		public static String SchoolServer;
		public static String FamilyServer;
		/**
		 * The logged-in teacher (token and user code).
		 */
		public static HomeworkIdentity Identity;
		public static Subjects SubjectsInfo;
		public static Classes ClassesInfo;
		/**
		 * The courses the teacher gives.
		 */
		public static Teachives TeachivesInfo;
		/**
		 * Students by class code.
		 */
		public static Map<String, Students> StudentsInfo;
		/**
		 * Corrections still to be uploaded.
		 */
		public static TeacReplays TeacReplaysCache;
	}
}
