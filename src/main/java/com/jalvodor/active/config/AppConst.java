/*
 * Gathers the app's fixed values into nested groups: login user types, timing limits,
 * SharedPreferences group and key names, socket settings, message-type codes, homework service
 * paths, file-name patterns, recording limits, drawing settings and Intent extra keys. Nothing
 * here runs; every member is a `static final` constant. Any class that reads one gets the value
 * copied into it by the Java compiler, so a changed value only reaches classes that are
 * recompiled. Some groups are meant to be used together: the `ServerKey` and `UserKey` names
 * address values inside the groups named by `Repertory`, and the `FileNameConfig` patterns are
 * filled in with `String.format`.
 */
package com.jalvodor.active.config;

/**
 * Works only as a namespace: it has no fields or methods of its own. The nested classes are inner
 * rather than static, which Java allows here only because each field is a compile-time constant.
 * Adding a static field that is not a constant would not compile before Java 16.
 */
public class AppConst {
	/*
	 * 公共定义
	 */
	public class Common {
		//是否开启调试模式
		public static final boolean DEBUG = true;
		//ECOM student组别登录用户类型
		public static final String LG_USERTYPE_S = "S";
		//ECOM parent组别登录用户类型
		public static final String LG_USERTYPE_P = "P";
		//ECOM teacher组别登录用户类型
		public static final String LG_USERTYPE_T = "T";
		//退出提示类型
		public static final int PROMPT_TYPE = 1;
		//息屏时间（单位：毫秒）
		public static final int SCREEN_OFF_EXIT_TIME = 30 * 1000;
		/**
		 * Two seconds, in milliseconds like `SCREEN_OFF_EXIT_TIME` above it: 2 * 1000 = 2000.
		 */
		public static final int MSGBOX_WAITTIME = 2 * 1000;
		//课堂回顾保留时间（单位：天）
		public static final int CLASSROOM_REVIEW_RETAIN_TIME = 120;
		//家庭作业保留时间（单位：天）
		public static final int HOMEWORK_RETAIN_TIME = 3;
		//家庭作业程序名
		public static final String HOMEWORK_APP_NAME = "allrun_homework_teacher";
		//活动课堂程序名
		public static final String ACTIVE_CLASS_APP_NAME = "allrun_active_lesson";
	}
	
	/*
	 * 广播配置
	 */
	public class BroadcastConfig {
		//广播前缀
		public static final String BROADCAST_PREFIX = "broadcast";
		//作业上传广播
		public static final String HOMEWORK_UPLOAD = "homework_upload";
	}

	/*
	 * 路径配置
	 */
	public class Path {
		//历史目录
		public static final String HISTORY = "history";
		//作业目录
		public static final String HOMEWORK = "homework";
		//历史回顾格式路径
		public static final String REVIEW_PATH = "%s_%s_%s";
		//声音目录
		public static final String SOUNDS = "sounds";
		//影像目录
		public static final String VIDEOS = "videos";
		//图像目录
		public static final String IMAGES = "images";
	}
	
	/*
	 * SharedPreferences KEY定义
	 */
	public class Repertory {
		//用户作业（SharedPreferences组别名）
		public static final String USER_HOMEWORK = "muser_homework";
		//用户课堂（SharedPreferences组别名）
		public static final String USER_CLASSROOM = "muser";
		//服务器（SharedPreferences组别名）
		public static final String SERVER = "mserver";
	}
	
	/**
	 * Key names for the user's login values, kept apart from the group names in `Repertory` that
	 * would hold them.
	 */
	public class UserKey {
		/**
		 * Holds the same word as `IntentDataKey.USER_CODE` minus the underscore ("usercode"
		 * against "user_code"), so the two are not interchangeable.
		 */
		public static final String USER_CODE = "usercode";
		public static final String PASSWORD = "password";
	}
	
	/**
	 * Key names for server settings. The classroom keys are a host/port pair, while the two
	 * homework keys each store a single server value.
	 */
	public class ServerKey {
		/**
		 * Its string "server" is also the value of `IntentDataKey.SERVER`, and `CLASSROOM_PORT`
		 * matches `IntentDataKey.PORT`; each pair only collides when both are used in the same
		 * store.
		 */
		public static final String CLASSROOM_SERVER = "server";
		public static final String CLASSROOM_PORT = "port";
		public static final String HOMEWORK_SCHOOL_SERVER = "homework_school_server";
		public static final String HOMEWORK_FAMILY_SERVER = "homework_family_server";
	}
	
	/*
	 * 服务器地址及升级文件配置
	 */
	public class VersionInfo {
		//自动更新下载的文件名
		public static final String DOWNLOAD_SAVE_FILENAME = "allrun.active.class.apk";
		//自动更新下载的文件名
		public static final String DOWNLOAD_TEACHER_SAVE_FILENAME = "allrun.homework.teacher.apk";
		//远程服务器地址
		private static final String SERVER_URL = "http://www.lesson-updates.example/";

		//版本信息定义文件地址
		public static final String VERSION_URL = SERVER_URL + "activeclass/version.html";
	}
	
	/*
	 * 课堂Socket连接相关配置
	 */
	public class SocketConfig {
		//最大包长度（单位：字节）
		public static final int MAX_BODY_SIZE = 1 * 1024 * 1024;
		//连接超时（单位：毫秒）
		public static final int CONNECT_TIMEOUT = 15 * 1000;
		//发送超时（单位：毫秒）
		public static final int SEND_TIMEOUT = 1 * 60 * 1000;
		//抖动超时时间（单位：毫秒）
		public static final int SHAKE_TIMEOUT = 30 * 1000;
		//最大重联时间（单位：秒）
		public static final int RECONNECT_WAIT_MAX_TIME = 60;
		//心跳间隔（单位：毫秒）
		public static final int HEART_INTERVAL = 10 * 1000;
	}
	
	/**
	 * Link-state codes use the 0x03xx range, apart from the 0x01xx control and 0x02xx teacher
	 * message codes. The values alternate: an odd code for connected, the next even code for
	 * disconnected.
	 */
	public class ConnectMsgType {
		public static final int CONTROL_CONNECT_SUCCESSED = 0x0301;
		public static final int CONTROL_DISCONNECT = 0x0302;
		public static final int TEACHER_CONNECT_SUCCESSED = 0x0303;
		public static final int TEACHER_DISCONNECT = 0x0304;
	}
	/*
	 * 课堂消息定义
	 */
	public class OtherMsgType {
		/**
		 * Device-key events take the lowest range, 0x00xx, so they cannot be confused with any
		 * socket message code in this file.
		 */
		public static final int PRESS_KEY_HOME = 0x0001;
		public static final int PRESS_KEY_LONG_HOME = 0x0002;
	}
	public class ControlMsgType {
		/**
		 * Control codes run from 0x0101 to 0x0110 in declaration order. Each request that expects
		 * a reply is followed by its `_FEEDBACK` code one higher, e.g. `USER_LOGIN` 0x0101 and
		 * `USER_LOGIN_FEEDBACK` 0x0102.
		 */
		public final static int USER_LOGIN = 0x0101;
		public final static int USER_LOGIN_FEEDBACK = 0x0102;
		public final static int CLASS_BEGINS = 0x0103;
		public final static int CLASS_BEGINS_FEEDBACK = 0x0104;
		public final static int CLASS_END = 0x0105;
		public final static int ACTIVE_CLASSROOM = 0x0106;
		public final static int SUBSCRIBE_CLASSROOM = 0x0107;
		public final static int PUBLISH_CLASSROOM = 0x0108;
		public final static int PUBLISH_CLASS_BEGIN = 0x0109;
		public final static int PUBLISH_CLASS_END = 0x010A;
		/**
		 * Each read request has its reply code one above it (0x010B→0x010C, 0x010D→0x010E,
		 * 0x010F→0x0110), so a new pair would start at 0x0111.
		 */
		public final static int READ_CLASSROOM = 0x010B;
		public final static int READ_CLASSROOM_FEEDBACK = 0x010C;
		public final static int READ_CLASS = 0x010D;
		public final static int READ_CLASS_FEEDBACK = 0x010E;
		public final static int READ_USER = 0x010F;
		public final static int READ_USER_FEEDBACK = 0x0110;
	}
	public class TeacherMsgType {
		/**
		 * Classroom-activity codes use the 0x02xx range and, as in the control group, a
		 * `_FEEDBACK` code sits one above its request.
		 */
		public final static int JOIN_CLASSROOM = 0x0201;
		public final static int JOIN_CLASSROOM_FEEDBACK = 0x0202;
		public final static int EXIT_CLASSROOM = 0x0203;
		public final static int ANSWER_QUESTION_BEGIN = 0x0204;
		public final static int ANSWER_QUESTION_END = 0x0205;
		public final static int SWITCH_REFRESH_MODE = 0x0206;
		public final static int POST_ANSWER_PROCESS = 0x0207;
		public final static int POST_ANSWER = 0x0208;
		public final static int ASK_QUESTION_BEGIN = 0x0209;
		public final static int ASK_QUESTION_END = 0x020A;
		public final static int GRAFFITI_CLEAR = 0x020B;
		public final static int GRAFFITI_PEN_WIDTH = 0x020C;
		public final static int GRAFFITI_PEN_COLOR = 0x020D;
		public final static int GRAFFITI_DRAW_PATH = 0x020E;
		public final static int GRAFFITI_UNDO = 0x020F;
		public final static int DISCUSS_BEGIN = 0x0210;
		public final static int DISCUSS_END = 0x0211;
		public final static int JOIN_GROUP = 0x0212;
		public final static int EXIT_GROUP = 0x0213;
		public final static int BECOME_LEADER = 0x0214;
		public final static int POST_DISCUSS_DRAFT = 0x0215;
		public final static int POST_DISCUSS_RESULT = 0x0216;
		/**
		 * From here the declaration order stops following the values: 0x0218 and 0x0219 come
		 * before 0x0217, and 0x021D and 0x021C come before 0x021A. Find a free code by scanning
		 * every value, not by looking at the last line.
		 */
		public final static int PRACTIVE_BEGIN = 0x0218;
		public final static int PRACTIVE_END = 0x0219;
		public final static int PUBLISH_GROUP_LEADER = 0x0217;
		public final static int PUSH_RESOURCES = 0x021D;
		public final static int POST_PRACTIVE_ANSWER = 0x021C;
		public final static int GET_PRACTIVE_QUESTION = 0x021A;
		public final static int GET_PRACTIVE_QUESTION_FEEDBACK = 0x021B;
		public final static int PRACTIVE_MENTAL_ARITHMETIC_BEGIN = 0x021E;
		public final static int PRACTIVE_MENTAL_ARITHMETIC_END = 0x021F;
		public final static int POST_PRACTIVE_MENTAL_ARITHMETIC_ANSWER = 0x0220;
		public final static int LOCK_SCREEN = 0x0221;
		public final static int UNLOCK_SCREEN = 0x0222;
		public final static int SCHULTE_BEGIN = 0x0223;
		public final static int SCHULTE_END = 0x0224;
		public final static int POST_SCHULTE_ANSWER = 0x0225;
		public final static int MEMORY_BEGIN = 0x0226;
		public final static int MEMORY_END = 0x0227;
		public final static int POST_MEMORY_ANSWER = 0x0228;
		/**
		 * The values jump from 0x0228 to 0x022C, so 0x0229–0x022B are not used by any constant in
		 * this group.
		 */
		public final static int PUSH_SCREEN_IMAGES = 0x022C;
		public final static int TAKE_SCREEN_IMAGES = 0x022D;
		public final static int TAKE_SCREEN_IMAGES_REPLAY = 0x022E;
	}
	
	/*
	 * 作业内容定义
	 */
	public class HomeworkApiUrl {
		/**
		 * Each entry holds only a service path, with no scheme, host or leading slash, so it can
		 * be joined to either homework server value named in `ServerKey`.
		 */
		public final static String AUTH_URL = "service/user/authorize.aspx";
		public final static String SUBJECT_URL = "service/base/subjects.aspx";
		public final static String SHEET_URL = "service/base/sheets.aspx";
		public final static String REALMS_URL = "service/base/realms.aspx";
		public final static String QUESTIONS_URL = "service/base/questions.aspx";
		public final static String ASSIGN_HOMEWORK_URL = "service/agenda/assign.aspx";
		public final static String GET_ASSIGN_HOMEWORK_URL = "service/agenda/engage.aspx";
		public final static String DELETE_HOMEWORK_URL = "service/agenda/remove.aspx";
		public final static String TEACHIVE_URL = "service/agenda/teachive.aspx";
		public final static String GET_STUDENTS_URL = "service/base/students.aspx";
		public final static String SCHEDULE_URL = "service/answer/schedule.aspx";
		public final static String CORRECTED_URL = "service/answer/corrected.aspx";
		public final static String REVEAL_URL = "service/answer/reveal.aspx";
		public final static String REPLY_URL = "service/answer/reply.aspx";
		public final static String DOWNLOAD_URL = "service/file/download.aspx";
		public final static String CHAPTERS_URL = "service/base/chapters.aspx";
		public final static String CLASSES_URL = "service/base/clazzes.aspx";
		public final static String REPLAY_CLASS_URL = "service/opinion/replayclass.aspx";
		public final static String REPLAY_SHEET_URL = "service/opinion/replaysheet.aspx";
		public final static String TCREPLAY_URL = "service/opinion/tcreplay.aspx";
		public final static String UPLOAD_CONTENT = "service/file/upcontent.aspx";
		public final static String UPLOAD_REQUEST = "service/file/uprequest.aspx";
		public final static String UPLOAD_FINISHED = "service/file/upfinish.aspx";
	}
	
	/*
	 * 练习相关配置
	 */
	public class Practice {
		/**
		 * Twenty questions per page. For example, 45 questions would fill pages of 20, 20 and 5.
		 */
		public final static int PAGE_QUESTION_COUNT = 20;
	}
	
	/*
	 *  系统中意外消息类型
	 * */	
	public class MainType{
		/**
		 * Numbered 0 to 4 with no gaps, so the five kinds can also serve as array or list
		 * positions.
		 */
		public final static int SCREEN_SNAP = 0;
		public final static int ASK_QUESTION = 1;
		public final static int PRACTIVE = 2;
		public final static int GROUP_DISCUSS = 3;
		public final static int SCREEN_IMAGE = 4;
	}
	
	/*
	 *  修提交问题类型
	 * */
	public class QuestionType {
		/**
		 * Runs from 0 to 5 without gaps. The six kinds line up with the per-type image names in
		 * `FileNameConfig` (`judge.jpg`, `single_select.jpg`, `multi_select.jpg`,
		 * `subjective.jpg`, `repeat.jpg`, `barrage.jpg`).
		 */
		public final static int JUDGE = 0;
		public final static int SINGLE_SELECT = 1;
		public final static int MULTI_SELECT = 2;
		public final static int SUBJECTIVE = 3;
		public final static int REPEAT = 4;
		public final static int BARRAGE = 5;
	}

	/*
	 * 文件名定义
	 */
	public class FileNameConfig {
		/**
		 * Entries with a `%` are patterns for `String.format`. Patterns with `%d` need an integer
		 * argument: passing a String throws `IllegalFormatConversionException`.
		 */
		public static final String CLASSROOM_REVIEW_FILENAME = "classroom_review.dat";
		public static final String HOMEWORK_FILENAME = "homework_answer.dat";
		public static final String HOMEWORK_TEACHER_FILENAME = "homework_replay.dat";
		public static final String ASK_GRAFFITI_FILENAME = "ask_question_graffiti.jpg";
		/**
		 * Filled with one string, e.g. `String.format(DISCUSS_GRAFFITI_FILENAME, "2")` gives
		 * "discuss_graffiti-2.jpg".
		 */
		public static final String DISCUSS_GRAFFITI_FILENAME = "discuss_graffiti-%s.jpg";
		public static final String SUBJECTIVE_GRAFFITI_FILENAME = "subjective_graffiti.jpg";
		public static final String SINGLE_SELECT_FILENAME = "single_select.jpg";
		public static final String MULTI_SELECT_FILENAME = "multi_select.jpg";
		public static final String JUDGE_FILENAME = "judge.jpg";
		public static final String SUBJECTIVE_FILENAME = "subjective.jpg";
		/**
		 * The only name in this group with no extension.
		 */
		public static final String RECORDING_FILENAME = "repeat_question";
		public static final String REPEAT_FILENAME = "repeat.jpg";
		public static final String BARRAGE_FILENAME = "barrage.jpg";
		public static final String BARRAGE_GRAFFITI_FILENAME = "barrage_question.jpg";
		/**
		 * `String.format(PRACTIVE_FILENAME, 3)` gives "practive-3.jpg"; the argument must be an
		 * integer type.
		 */
		public static final String PRACTIVE_FILENAME = "practive-%d.jpg";
		/**
		 * The same argument gives matching image and audio names that differ only in extension,
		 * e.g. "7" gives "answer_7.jpg" and "answer_7.mp3". The replay pair below works the same
		 * way.
		 */
		public static final String HOMEWORK_ANSWER_FILENAME = "answer_%s.jpg";
		public static final String HOMEWORK_ANSWER_AUDIO_FILENAME = "answer_%s.mp3";
		public static final String HOMEWORK_REPLAY_FILENAME = "replay_%s.jpg";
		public static final String HOMEWORK_REPLAY_AUDIO_FILENAME = "replay_%s.mp3";
		/**
		 * These suffixes include the leading dot, so appending one needs no separator:
		 * "repeat_question" + `EXT_NAME_AUDIO` gives "repeat_question.mp3".
		 */
		public static final String EXT_NAME_IMAGE = ".jpg";
		public static final String EXT_NAME_AUDIO = ".mp3";
		/**
		 * Takes two arguments in order, a string and then an integer: ("calc", 4) gives
		 * "calc-4.jpg".
		 */
		public static final String PRACTIVE_MENTAL_ARITHMETIC_FILENAME = "%s-%d.jpg";
	}
	
	/*
	 * 录音相关配置
	 */
	public class Recording {
		//最短录音时间（单位: 秒）、最长录音时间（单位: 秒）及录音提醒时间（单位: 秒）
		public final static float MIN_RECORD_TIME = 1.0f;
		/**
		 * Both limits are whole seconds, while `MIN_RECORD_TIME` above is a float, so comparisons
		 * against the minimum happen in floating point.
		 */
		public final static int MAX_RECORD_TIME = 300;
		/**
		 * Falls 300 − 290 = 10 seconds before `MAX_RECORD_TIME`. It must stay below that maximum
		 * for the reminder to come before recording stops.
		 */
		public final static int REMIND_TIME = 290;
	}
	
	/*
	 * 涂鸦组件相关配置
	 */
	public class GraffitiConfig {
		//画笔默认颜色
		public final static int PEN_DEFAULT_COLOR = 0xFF000000;
		//背景默认颜色
		public final static int BACKGROUND_DEFAULT_COLOR = 0xFFE5DAB4;
		//细线宽
		public final static int PEN_WIDTH_FINE = 2;
		//中等线宽
		public final static int PEN_WIDTH_NORMAL = 3;
		//粗线宽
		public final static int PEN_WIDTH_THICK = 5;
		//插入文字线宽（小）
		public final static int INSERT_TEXT_SMALL = 32;
		//插入文字线宽（中）
		public final static int INSERT_TEXT_NORMAL = 40;
		//插入文字线宽（较大）
		public final static int INSERT_TEXT_BIG = 52;
		//插入文字线宽（大）
		public final static int INSERT_TEXT_LARGER = 64;
		//顶端对齐
		public final static int VERTICAL_TOP = 1;
		//中部对齐
		public final static int VERTICAL_MIDDLE = 2;
		//底部对齐
		public final static int VERTICAL_BOTTOM = 3;
		//左端对齐
		public final static int HORIZONTAL_LEFT = 1;
		//中部对齐
		public final static int HORIZONTAL_CENTER = 2;
		//右端对齐
		public final static int HORIZONTAL_RIGHT = 3;
		//涂鸦压缩级别
		public final static int GRAFFITI_QUALITY = 90;
	}
	/*
	 * 接收数据KEY值
	 */
	public class IntentDataKey {
		/**
		 * Key names for data passed in Intents. Several entries share a string: `SHEET` and
		 * `ASSIGN_SHEET` are both "sheet", and `HOMEWORK` matches `Path.HOMEWORK`. If two keys
		 * with the same string go into one Bundle, only the value put last is kept.
		 */
		public static final String LESSON_CODE = "lesson_code";
		public static final String PORT = "port";
		public static final String FILE_ID = "file_id";
		public static final String SHEET = "sheet";
		public static final String LESSON = "lesson";
		public static final String HOMEWORK = "homework";
		public static final String FINISH_FLAG = "finished";
		public static final String SCHOOL_SERVER = "school_server";
		public static final String FAMILY_SERVER = "family_server";
		public static final String USER_CODE = "user_code";
		public static final String ERRCODE = "errcode";
		public static final String ERRINFO = "errinfo";
		public static final String ANNEX_ID = "annex_id";
		public static final String SCHULTE_SIZE = "schulte_size";
		public static final String MEMORY_INPUT_TYPE = "memory_input_type";
		public static final String MEMORY_COUNT = "memory_count";
		public static final String MEMORY_SHOW_TIME = "memory_show_time";
		public static final String MEMORY_SHOW_COUNT = "memory_show_count";
		public static final String SPECIFICATION = "specification";
		public static final String LIMIT_TIME = "limit_time";
		public static final String ANNEX_TYPE = "annex_type";
		public static final String SERVER = "server";
		public static final String HANDLER = "handler";
		/**
		 * `CLASS_CODE` ("class_code") and `ASSIGN_CLASS` ("class") are different strings, so a
		 * value stored under one cannot be read back with the other.
		 */
		public static final String CLASS_CODE = "class_code";
		public static final String ANSWER_QUESTION = "answer_question";
		public static final String DISCUSS_DRAFT = "discuss_draft";
		public static final String DISCUSS_DRAFTS = "discuss_drafts";
		public static final String LESSONS = "lessons";
		public static final String LESSON_CODES = "lesson_codes";
		public static final String START_TIME = "start_time";
		public static final String USER_NAME = "user_name";
		public static final String CLASSROOM_REVIEW = "classroom_review";
		public static final String GROUP = "group";
		public static final String GROUPS = "groups";
		public static final String GROUP_INDEX = "group_index";
		public static final String RESOURCES = "resources";
		public static final String RESOURCES_COUNT = "resource_count";
		public static final String RESOURCE_URL = "resource_url";
		public static final String PRACTIVE_INDEX = "practive_index";
		public static final String PRACTIVE_COUNT = "practive_count";
		public static final String PRACTIVE_QUESTIONES = "practive_questiones";
		public static final String PRACTIVE_UNIQUE_KEY = "practive_unique_key";
		public static final String IMAGE_DATA = "image_data";
		public static final String REFRESH_MODE = "refresh_mode";
		public static final String IDENTITY = "identity";
		public static final String SUBJECT_CODE = "subjectcode";
		public static final String SCREEN_IMAGE_INDEX = "screen_image_index";
		public static final String SCREEN_IMAGE_COUNT = "screen_image_count";
		public static final String SCREEN_IMAGE_DATA = "screen_image_data";
		public static final String TASK_DATE = "task_date";
		public static final String MEMORY_WORDS = "memory_words";
		public static final String POST_FLAG = "post_flag";
		public static final String ASSIGN_CHAPTER = "chapter";
		public static final String ASSIGN_CLASS = "class";
		/**
		 * Same string as `SHEET` above, so reading with either constant returns whatever was
		 * stored under "sheet".
		 */
		public static final String ASSIGN_SHEET = "sheet";
		public static final String ASSIGN_TEACHIVE = "teachive";
		public static final String TASK_ID = "task_id";
		public static final String QUESTION_TYPE = "question_type";
		public static final String SHEET_ID = "sheet_id";
		public static final String IMAGE_FILENAME = "filename";
		public static final String REALMS = "realms";
		public static final String REPLY_SHEET_INDEX = "reply_sheet_index";
		/**
		 * Spelled "replayclass" with no separator, unlike most neighbouring keys; a reader must
		 * use this exact string to find the value.
		 */
		public static final String REPLAY_CLASS = "replayclass";
	}
}
