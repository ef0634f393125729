/*
 * Wraps the homework server's JSON-over-HTTP endpoints as typed Java calls. Each public method
 * builds a JsonMap request body, with null string parameters sent as empty strings. It encodes the
 * body with JsonResolver, posts it through the inherited post methods, and treats any status other
 * than 200 as failure by throwing what getException returns. Query calls decode the reply and pass
 * its "list" array to the matching model's jsonImport, while write calls return the reply's
 * boolean "result". authent posts without a token; every other call sends the token read when the
 * instance was constructed.
 */
package com.jalvodor.http.utils;

import com.jalvodor.active.config.AppConst;
import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;
import com.jalvodor.data.JsonResolver;
import com.jalvodor.homework.AsApp;
import com.jalvodor.homework.model.AnswerSheets;
import com.jalvodor.homework.model.AssignHomework;
import com.jalvodor.homework.model.AssignHomeworks;
import com.jalvodor.homework.model.Chapters;
import com.jalvodor.homework.model.Classes;
import com.jalvodor.homework.model.HomeworkIdentity;
import com.jalvodor.homework.model.ReplayClasses;
import com.jalvodor.homework.model.ReplaySheets;
import com.jalvodor.homework.model.Sheets;
import com.jalvodor.homework.model.Students;
import com.jalvodor.homework.model.Subjects;
import com.jalvodor.homework.model.TeacReplay;
import com.jalvodor.homework.model.Teachives;

public class HttpApi extends HttpBase
{
	/**
	 * Read once in the constructor and never reassigned, so it stays null if no identity existed
	 * then; an instance created before a successful login keeps sending a null token.
	 */
	private String m_strToken;

	public HttpApi( )
	{
		super( AsApp.Homework.Server );
		if( AsApp.Homework.Identity != null ) m_strToken = AsApp.Homework.Identity.getToken( );
	}

	/**
	 * Logs in as user type LG_USERTYPE_T and returns the identity parsed from the reply. Nothing
	 * is stored here, so later calls only get a token through a new HttpApi built after
	 * AsApp.Homework.Identity is set.
	 */
	public HomeworkIdentity authent( String usercode, String password ) throws Exception
	{
		// Null credentials become empty strings so the encoded body always contains both keys.
		String userCode = ( usercode == null ) ? "" : usercode;
		String passWord = ( password == null ) ? "" : password;

		JsonMap map = new JsonMap( );
		map.setString( "usercode", userCode );
		map.setString( "password", passWord );
		map.setString( "usertype", AppConst.Common.LG_USERTYPE_T );

		String data = JsonResolver.encode( map );
		HttpResponse response = post( AppConst.HomeworkApiUrl.AUTH_URL, data );
		// The thrown exception comes from the base class's getException rather than from the
		// response body, so the status code itself is not passed on here.
		if( response.getResponseCode( ) != 200 ) throw getException( );

		HomeworkIdentity identity = new HomeworkIdentity( );
		identity.jsonDecompose( response.getResponseString( ) );
		return identity;
	}

	/**
	 * Sends an empty body with the token. Returns null when the reply does not decode to a JSON
	 * map, otherwise a Subjects filled from the map's "list" entry.
	 */
	public Subjects getSubjects( ) throws Exception
	{
		String strUrl = AppConst.HomeworkApiUrl.SUBJECT_URL;
		String data = "";
		HttpResponse response = post( m_strToken, strUrl, data );
		if( response.getResponseCode( ) != 200 ) throw getException( );
		
		Subjects subjects = null;
		JsonMap map = JsonResolver.decodeJsonMap( response.getResponseString( ) );
		if( map != null ) {
			subjects = new Subjects( );
			subjects.jsonImport( map.getList( "list" ) );
		}
		return subjects;
	}

	/**
	 * Same request shape and null rule as getSubjects, posted to CLASSES_URL and imported into
	 * Classes.
	 */
	public Classes getClasses( ) throws Exception
	{
		String strUrl = AppConst.HomeworkApiUrl.CLASSES_URL;
		String data = "";
		HttpResponse response = post( m_strToken, strUrl, data );
		if( response.getResponseCode( ) != 200 ) throw getException( );

		Classes classes = null;
		JsonMap map = JsonResolver.decodeJsonMap( response.getResponseString( ) );
		if( map != null ) {
			classes = new Classes( );
			classes.jsonImport( map.getList( "list" ) );
		}
		return classes;
	}

	/**
	 * Sends only "usercode" and returns null when the reply is not a JSON map, otherwise Teachives
	 * from the "list" entry.
	 */
	public Teachives getTeachives( String usercode ) throws Exception
	{
		String userCode = ( usercode == null ) ? "" : usercode;
		JsonMap map = new JsonMap( );
		map.setString( "usercode", userCode );

		String data = JsonResolver.encode( map );
		String strUrl = AppConst.HomeworkApiUrl.TEACHIVE_URL;
		HttpResponse response = post( m_strToken, strUrl, data );
		if( response.getResponseCode( ) != 200 ) throw getException( );

		Teachives teachives = null;
		// The request map variable is reused to hold the decoded reply; the request has already
		// been encoded into data, so overwriting it is harmless.
		map = JsonResolver.decodeJsonMap( response.getResponseString( ) );
		if( map != null ) {
			teachives = new Teachives( );
			teachives.jsonImport( map.getList( "list" ) );
		}
		return teachives;
	}

	/**
	 * Queries by "classcode"; a null class code is sent as an empty string rather than omitted.
	 */
	public Students getStudents( String classcode ) throws Exception
	{
		String classCode = ( classcode == null ) ? "" : classcode;
		JsonMap map = new JsonMap( );
		map.setString( "classcode", classCode );

		String data = JsonResolver.encode( map );
		String strUrl = AppConst.HomeworkApiUrl.GET_STUDENTS_URL;
		HttpResponse response = post( m_strToken, strUrl, data );
		if( response.getResponseCode( ) != 200 ) throw getException( );

		Students students = null;
		map = JsonResolver.decodeJsonMap( response.getResponseString( ) );
		if( map != null ) {
			students = new Students( );
			students.jsonImport( map.getList( "list" ) );
		}
		return students;
	}

	/**
	 * Queries by "materialcode" and imports the reply's "list" into Chapters, or returns null if
	 * the reply is not a map.
	 */
	public Chapters getChapters( String materialcode ) throws Exception
	{
		String materialCode = ( materialcode == null ) ? "" : materialcode;
		JsonMap map = new JsonMap( );
		map.setString( "materialcode", materialCode );

		String data = JsonResolver.encode( map );
		String strUrl = AppConst.HomeworkApiUrl.CHAPTERS_URL;
		HttpResponse response = post( m_strToken, strUrl, data );
		if( response.getResponseCode( ) != 200 ) throw getException( );

		Chapters chapters = null;
		map = JsonResolver.decodeJsonMap( response.getResponseString( ) );
		if( map != null ) {
			chapters = new Chapters( );
			chapters.jsonImport( map.getList( "list" ) );
		}
		return chapters;
	}

	/**
	 * Sends material code, chapter code and the bOnlyEnabled flag as the boolean key "onlyenabled"
	 * in one body; both codes default to empty strings when null.
	 */
	public Sheets getSheet( String strMaterialCode, String strChapterCode, boolean bOnlyEnabled ) throws Exception
	{
		String materialCode = ( strMaterialCode == null ) ? "" : strMaterialCode;
		String chapterCode = ( strChapterCode == null ) ? "" : strChapterCode;
		JsonMap map = new JsonMap( );
		map.setString( "materialcode", materialCode );
		map.setString( "chaptercode", chapterCode );
		map.setBoolean( "onlyenabled", bOnlyEnabled );
		
		String data = JsonResolver.encode( map );
		String strUrl = AppConst.HomeworkApiUrl.SHEET_URL;
		HttpResponse response = post( m_strToken, strUrl, data );
		if( response.getResponseCode( ) != 200 ) throw getException( );

		Sheets sheets = null;
		map = JsonResolver.decodeJsonMap( response.getResponseString( ) );
		if( map != null ) {
			sheets = new Sheets( );
			sheets.jsonImport( map.getList( "list" ) );
		}
		return sheets;
	}

	/**
	 * Packs every AssignHomework into its own eight-key map, in index order, and posts them
	 * together under "list" in one request, so two homeworks yield a body of the form
	 * {"list":[{...},{...}]}. An empty collection posts an empty list, and a null argument throws
	 * before any request.
	 */
	public boolean assignHomeworks( AssignHomeworks homeworks ) throws Exception
	{
		String strUrl = AppConst.HomeworkApiUrl.ASSIGN_HOMEWORK_URL;

		JsonList homeworkList = new JsonList( );
		int count = homeworks.size( );
		for( int i = 0; i < count; i++ ) {
			JsonMap map = new JsonMap( );
			AssignHomework homework = homeworks.get( i );
			map.setString( "subjectcode", homework.getSubjectCode( ) );
			map.setString( "classcode", homework.getClassCode( ) );
			// taskdate travels as a JSON number, the same encoding used for fromdate, todate and
			// taskdate in the query calls below.
			map.setNumber( "taskdate", homework.getTaskDate( ) );
			map.setString( "materialcode", homework.getMaterialCode( ) );
			map.setString( "chaptercode", homework.getChapterCode( ) );
			map.setString( "sheetid", homework.getSheetId( ) );
			map.setString( "usercode", homework.getUserCode( ) );
			map.setBoolean( "published", homework.isPublished( ) );
			homeworkList.addMap( map );
		}

		JsonMap map = new JsonMap( );
		map.setList( "list", homeworkList );

		String data = JsonResolver.encode( map );
		HttpResponse response = post( m_strToken, strUrl, data );
		if( response.getResponseCode( ) != 200 ) throw getException( );

		// Unlike the query methods, the decoded map is not null-checked, so a reply that is not a
		// JSON map ends in a NullPointerException instead of a false result.
		return JsonResolver.decodeJsonMap( response.getResponseString( ) ).getBoolean( "result" );
	}

	/**
	 * Sends the user code plus the fromdate and todate bounds as numbers, and imports the reply's
	 * "list" into AssignHomeworks.
	 */
	public AssignHomeworks getAssignHomeworks( String usercode, long fromdate, long todate ) throws Exception
	{
		String userCode = ( usercode == null ) ? "" : usercode;
		JsonMap map = new JsonMap( );
		map.setString( "usercode", userCode );
		map.setNumber( "fromdate", fromdate );
		map.setNumber( "todate", todate );

		String data = JsonResolver.encode( map );
		String strUrl = AppConst.HomeworkApiUrl.GET_ASSIGN_HOMEWORK_URL;
		HttpResponse response = post( m_strToken, strUrl, data );
		if( response.getResponseCode( ) != 200 ) throw getException( );

		AssignHomeworks homeworks = null;
		map = JsonResolver.decodeJsonMap( response.getResponseString( ) );
		if( map != null ) {
			homeworks = new AssignHomeworks( );
			homeworks.jsonImport( map.getList( "list" ) );
		}
		return homeworks;
	}

	/**
	 * Every id is added as a string, in array order, under "list". An empty array posts an empty
	 * list, and a null array throws when its length is read.
	 */
	public boolean deleteHomework( String[] taskids ) throws Exception
	{
		String strUrl = AppConst.HomeworkApiUrl.DELETE_HOMEWORK_URL;

		JsonList taskList = new JsonList( );
		int count = taskids.length;
		for( int i = 0; i < count; i++ ) taskList.addString( taskids[ i ] );

		JsonMap map = new JsonMap( );
		map.setList( "list", taskList );

		String data = JsonResolver.encode( map );
		HttpResponse response = post( m_strToken, strUrl, data );
		if( response.getResponseCode( ) != 200 ) throw getException( );

		return JsonResolver.decodeJsonMap( response.getResponseString( ) ).getBoolean( "result" );
	}

	/**
	 * Queries by user code and taskdate, and fills ReplayClasses from the reply's "list".
	 */
	public ReplayClasses getReplayClass( String usercode, long taskdate ) throws Exception
	{
		String userCode = ( usercode == null ) ? "" : usercode;
		JsonMap map = new JsonMap( );
		map.setString( "usercode", userCode );
		map.setNumber( "taskdate", taskdate );

		String data = JsonResolver.encode( map );
		String strUrl = AppConst.HomeworkApiUrl.REPLAY_CLASS_URL;
		HttpResponse response = post( m_strToken, strUrl, data );
		if( response.getResponseCode( ) != 200 ) throw getException( );

		ReplayClasses classes = null;
		map = JsonResolver.decodeJsonMap( response.getResponseString( ) );
		if( map != null ) {
			classes = new ReplayClasses( );
			classes.jsonImport( map.getList( "list" ) );
		}
		return classes;
	}

	/**
	 * Adds materialcode to the user code and taskdate filters. Each null string becomes an empty
	 * string.
	 */
	public ReplaySheets getReplaySheet( String usercode, long taskdate, String materialcode ) throws Exception
	{
		String userCode = ( usercode == null ) ? "" : usercode;
		String materialCode = ( materialcode == null ) ? "" : materialcode;
		JsonMap map = new JsonMap( );
		map.setString( "usercode", userCode );
		map.setNumber( "taskdate", taskdate );
		map.setString( "materialcode", materialCode );

		String data = JsonResolver.encode( map );
		String strUrl = AppConst.HomeworkApiUrl.REPLAY_SHEET_URL;
		HttpResponse response = post( m_strToken, strUrl, data );
		if( response.getResponseCode( ) != 200 ) throw getException( );

		ReplaySheets sheets = null;
		map = JsonResolver.decodeJsonMap( response.getResponseString( ) );
		if( map != null ) {
			sheets = new ReplaySheets( );
			sheets.jsonImport( map.getList( "list" ) );
		}
		return sheets;
	}

	/**
	 * Posts resheetid and the numeric questype to REVEAL_URL, and returns AnswerSheets or null
	 * when the reply is not a map.
	 */
	public AnswerSheets getAnswerSheet( String resheetid, int questype ) throws Exception
	{
		String resheetId = ( resheetid == null ) ? "" : resheetid;
		JsonMap map = new JsonMap( );
		map.setString( "resheetid", resheetId );
		map.setNumber( "questype", questype );

		String data = JsonResolver.encode( map );
		String strUrl = AppConst.HomeworkApiUrl.REVEAL_URL;
		HttpResponse response = post( m_strToken, strUrl, data );
		if( response.getResponseCode( ) != 200 ) throw getException( );

		AnswerSheets sheets = null;
		map = JsonResolver.decodeJsonMap( response.getResponseString( ) );
		if( map != null ) {
			sheets = new AnswerSheets( );
			sheets.jsonImport( map.getList( "list" ) );
		}
		return sheets;
	}

	/**
	 * The body is produced by replay.jsonCompose instead of a JsonMap built here, so its keys are
	 * defined by TeacReplay. Like the other write calls, the reply's "result" is read without a
	 * null check.
	 */
	public boolean tcReplay( TeacReplay replay ) throws Exception
	{
		String strUrl = AppConst.HomeworkApiUrl.TCREPLAY_URL;
		String data = replay.jsonCompose( );
		HttpResponse response = post( m_strToken, strUrl, data );
		if( response.getResponseCode( ) != 200 ) throw getException( );

		return JsonResolver.decodeJsonMap( response.getResponseString( ) ).getBoolean( "result" );
	}
}
