/*
 * Part of the stand-in for the school homework service (see HomeworkService): its in-memory data,
 * loaded from the seed file, and the answer to each service call.
 */
package homeworkstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stub's data, loaded from the seed and kept in memory, and the answer of each service call.
 * Every call is synchronized, so the HTTP threads may use it at once.
 */
class HomeworkState {

	/** A failed call: the HTTP status, and errcode/errinfo of the answer. */
	static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int m_nCode;

		Failure(int nCode, String strInfo) {
			super(strInfo);
			m_nCode = nCode;
		}
	}

	/** An upload between uprequest and upfinish. */
	private static class Upload { long m_lSize; ByteArrayOutputStream m_Content = new ByteArrayOutputStream(); }

	private static final long DAY = 86400;

	private final Map<String, JSONObject> m_mapTeachers = new LinkedHashMap<>();
	private final JSONArray m_arrSubjects;
	private final Map<String, JSONObject> m_mapMaterials = new LinkedHashMap<>();
	private final Map<String, JSONObject> m_mapClasses = new LinkedHashMap<>();
	private final JSONArray m_arrTeachives;
	private final Map<String, JSONObject> m_mapTasks = new LinkedHashMap<>();
	private final Map<String, JSONObject> m_mapSheets = new LinkedHashMap<>();
	private final Map<String, JSONObject> m_mapReplays = new HashMap<>();
	private final Map<String, byte[]> m_mapFiles = new HashMap<>();
	private final Map<String, Upload> m_mapUploads = new HashMap<>();
	private final Map<String, String> m_mapTokens = new HashMap<>();
	private final JSONObject m_Update;
	private final String m_strPackagePath;
	private final byte[] m_arrPackage;
	private int m_nSeq = 1000;

	HomeworkState(JSONObject oSeed) throws JSONException, IOException {
		for (JSONObject o : each(oSeed.getJSONArray("teachers"))) m_mapTeachers.put(o.getString("usercode"), o);
		m_arrSubjects = oSeed.getJSONArray("subjects");
		for (JSONObject o : each(oSeed.getJSONArray("materials"))) m_mapMaterials.put(o.getString("materialcode"), o);
		for (JSONObject o : each(oSeed.getJSONArray("classes"))) m_mapClasses.put(o.getString("classcode"), o);
		m_arrTeachives = oSeed.getJSONArray("teachives");
		for (JSONObject o : each(oSeed.getJSONArray("homework"))) {
			long lDay = LocalDate.now().plusDays(o.optInt("day")).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			JSONObject oTask = makeTask(o, lDay, o.getString("taskid"));
			if (oTask == null) throw new IllegalStateException("seed homework has unknown codes: " + o);
			m_mapTasks.put(oTask.getString("taskid"), oTask);
		}
		for (JSONObject o : each(oSeed.getJSONArray("answersheets"))) {
			m_mapSheets.put(o.getString("resheetid"), o);
			int n = 0;
			for (JSONObject q : each(o.getJSONArray("questions"))) {
				n++;
				makeFile(str(q, "imageid"), "Q" + n, false);
				makeFile(str(q, "rcimageid"), "A" + n, false);
				makeFile(str(q, "mediaid"), null, true);
				makeFile(str(q, "remediaid"), null, true);
			}
		}
		m_Update = oSeed.getJSONObject("update");
		m_strPackagePath = m_Update.getString("path");
		m_arrPackage = HomeworkFiles.updatePackage(m_Update.getString("version_teacher"));
	}

	private void makeFile(String strId, String strLabel, boolean bAudio) throws IOException {
		if (strId.length() > 0) m_mapFiles.put(strId, bAudio ? HomeworkFiles.wav(strId) : HomeworkFiles.jpeg(strId, strLabel));
	}

	// ---- helpers

	/** The objects of a JSON array. */
	private static Iterable<JSONObject> each(JSONArray arr) throws JSONException {
		JSONObject[] arrObjects = new JSONObject[arr == null ? 0 : arr.length()];
		for (int i = 0; i < arrObjects.length; i++) arrObjects[i] = arr.getJSONObject(i);
		return Arrays.asList(arrObjects);
	}

	/** A string value; "" when missing or JSON null. */
	private static String str(JSONObject o, String strKey) {
		return o.isNull(strKey) ? "" : o.optString(strKey);
	}

	/** A new object with the given keys copied from o. */
	private static JSONObject pick(JSONObject o, String... arrKeys) throws JSONException {
		JSONObject oNew = new JSONObject();
		for (String strKey : arrKeys) oNew.put(strKey, o.opt(strKey));
		return oNew;
	}

	private static JSONObject find(JSONArray arr, String strKey, String strValue) throws JSONException {
		for (JSONObject o : each(arr)) if (strValue.equals(str(o, strKey))) return o;
		return null;
	}

	private static JSONObject list(JSONArray arr) throws JSONException {
		return new JSONObject().put("list", arr);
	}

	private static JSONObject result(boolean bResult) throws JSONException {
		return new JSONObject().put("result", bResult);
	}

	/** A new id with the prefix that no map given holds yet. */
	private String newId(String strPrefix, Map<?, ?>... arrMaps) {
		while (true) {
			String strId = strPrefix + (++m_nSeq);
			boolean bUsed = false;
			for (Map<?, ?> map : arrMaps) bUsed |= map.containsKey(strId);
			if (!bUsed) return strId;
		}
	}

	/** An engage record for h with names looked up, or null when a code is unknown or the sheet disabled. */
	private JSONObject makeTask(JSONObject h, long lTaskDate, String strTaskId) throws JSONException {
		JSONObject oMaterial = m_mapMaterials.get(str(h, "materialcode"));
		if (oMaterial == null || !oMaterial.getString("subjectcode").equals(str(h, "subjectcode"))
				|| !m_mapClasses.containsKey(str(h, "classcode")) || !m_mapTeachers.containsKey(str(h, "usercode"))) return null;
		JSONObject oChapter = find(oMaterial.getJSONArray("chapters"), "chaptercode", str(h, "chaptercode"));
		JSONObject oSheet = oChapter == null ? null : find(oChapter.getJSONArray("sheets"), "sheetid", str(h, "sheetid"));
		if (oSheet == null || !oSheet.optBoolean("enabled")) return null;
		JSONObject oTask = new JSONObject().put("taskid", strTaskId);
		oTask.put("subjectcode", str(h, "subjectcode")).put("classcode", str(h, "classcode")).put("taskdate", lTaskDate);
		oTask.put("materialcode", oMaterial.getString("materialcode")).put("materialname", oMaterial.getString("materialname"));
		oTask.put("chaptercode", oChapter.getString("chaptercode")).put("chaptername", oChapter.getString("chaptername"));
		oTask.put("sheetid", oSheet.getString("sheetid")).put("sheetname", oSheet.getString("sheetname"));
		return oTask.put("usercode", str(h, "usercode")).put("published", h.optBoolean("published"));
	}

	/** The teacher's homework of the day that starts at lTaskDate. */
	private Iterable<JSONObject> dayTasks(String strUserCode, long lTaskDate) throws JSONException {
		JSONArray arr = new JSONArray();
		for (JSONObject o : m_mapTasks.values()) {
			long lDate = o.getLong("taskdate");
			if (strUserCode.equals(o.getString("usercode")) && lDate >= lTaskDate && lDate < lTaskDate + DAY) arr.put(o);
		}
		return each(arr);
	}

	/** The submitted answer sheets of a homework. */
	private Iterable<JSONObject> taskSheets(String strTaskId) throws JSONException {
		JSONArray arr = new JSONArray();
		for (JSONObject o : m_mapSheets.values()) if (strTaskId.equals(o.getString("taskid"))) arr.put(o);
		return each(arr);
	}

	/** A question's score: the stored one when subjective, else its worth when the answer is right. */
	private static double score(JSONObject q) {
		int nType = q.optInt("questype");
		if (nType == 0) return q.optDouble("score", 0);
		String strSolution = str(q, "solution"), strAnswer = str(q, "reupshot");
		if (nType == 3) {
			char[] arrSolution = strSolution.toCharArray(), arrAnswer = strAnswer.toCharArray();
			Arrays.sort(arrSolution);
			Arrays.sort(arrAnswer);
			return Arrays.equals(arrSolution, arrAnswer) ? q.optDouble("worth", 0) : 0;
		}
		return strSolution.equals(strAnswer) ? q.optDouble("worth", 0) : 0;
	}

	private static double objectiveScore(JSONObject oSheet) throws JSONException {
		double dTotal = 0;
		for (JSONObject q : each(oSheet.getJSONArray("questions"))) if (q.optInt("questype") != 0) dTotal += score(q);
		return dTotal;
	}

	// ---- identity

	synchronized JSONObject authorize(JSONObject r) throws JSONException {
		JSONObject oTeacher = m_mapTeachers.get(str(r, "usercode"));
		if (oTeacher == null || !oTeacher.getString("password").equals(str(r, "password"))
				|| !oTeacher.getString("usertype").equals(str(r, "usertype"))) throw new Failure(401, "用户名或密码错误");
		String strToken = UUID.randomUUID().toString().replace("-", "");
		m_mapTokens.put(strToken, oTeacher.getString("usercode"));
		return new JSONObject().put("token", strToken).put("usercode", oTeacher.getString("usercode"))
				.put("username", oTeacher.getString("username"));
	}

	/** The user code of a token, or null when the token is unknown. */
	synchronized String userOf(String strToken) {
		return strToken == null ? null : m_mapTokens.get(strToken);
	}

	// ---- base data

	synchronized JSONObject subjects() throws JSONException {
		JSONArray arr = new JSONArray();
		for (JSONObject o : each(m_arrSubjects)) arr.put(pick(o, "subjectcode", "subjectname"));
		return list(arr);
	}

	synchronized JSONObject classes() throws JSONException {
		JSONArray arr = new JSONArray();
		for (JSONObject o : m_mapClasses.values()) arr.put(pick(o, "classcode", "classname"));
		return list(arr);
	}

	synchronized JSONObject students(JSONObject r) throws JSONException {
		JSONArray arr = new JSONArray();
		JSONObject oClass = m_mapClasses.get(str(r, "classcode"));
		if (oClass != null) for (JSONObject o : each(oClass.getJSONArray("students")))
			arr.put(pick(o, "usercode", "username").put("classcode", oClass.getString("classcode")));
		return list(arr);
	}

	synchronized JSONObject chapters(JSONObject r) throws JSONException {
		JSONArray arr = new JSONArray();
		JSONObject oMaterial = m_mapMaterials.get(str(r, "materialcode"));
		if (oMaterial != null) for (JSONObject o : each(oMaterial.getJSONArray("chapters")))
			arr.put(pick(o, "chaptercode", "chaptername").put("materialcode", oMaterial.getString("materialcode")));
		return list(arr);
	}

	/** The sheets of a material's chapter (chaptercode "" = all chapters). */
	synchronized JSONObject sheets(JSONObject r) throws JSONException {
		JSONArray arr = new JSONArray();
		JSONObject oMaterial = m_mapMaterials.get(str(r, "materialcode"));
		String strChapter = str(r, "chaptercode");
		if (oMaterial != null) for (JSONObject c : each(oMaterial.getJSONArray("chapters"))) {
			if (strChapter.length() > 0 && !strChapter.equals(c.getString("chaptercode"))) continue;
			for (JSONObject o : each(c.getJSONArray("sheets"))) {
				if (r.optBoolean("onlyenabled") && !o.optBoolean("enabled")) continue;
				arr.put(pick(o, "sheetid", "sheetname").put("chaptercode", c.getString("chaptercode"))
						.put("materialcode", oMaterial.getString("materialcode")).put("enabled", o.optBoolean("enabled")));
			}
		}
		return list(arr);
	}

	synchronized JSONObject teachives(JSONObject r) throws JSONException {
		JSONArray arr = new JSONArray();
		for (JSONObject o : each(m_arrTeachives)) {
			if (!str(r, "usercode").equals(o.getString("usercode"))) continue;
			JSONObject oMaterial = m_mapMaterials.get(o.getString("materialcode"));
			arr.put(new JSONObject().put("subjectcode", oMaterial.getString("subjectcode"))
					.put("materialcode", oMaterial.getString("materialcode")).put("materialname", oMaterial.getString("materialname"))
					.put("classcodes", new JSONArray(o.getJSONArray("classcodes").toString())));
		}
		return list(arr);
	}

	// ---- agenda

	/** Stores every homework of the list with a new task id; nothing is stored when one has an unknown code. */
	synchronized JSONObject assign(JSONObject r) throws JSONException {
		JSONArray arrTasks = new JSONArray();
		for (JSONObject h : each(r.optJSONArray("list"))) {
			JSONObject oTask = makeTask(h, h.optLong("taskdate"), "");
			if (oTask == null) return result(false);
			arrTasks.put(oTask);
		}
		for (JSONObject oTask : each(arrTasks)) {
			String strTaskId = newId("K", m_mapTasks);
			m_mapTasks.put(strTaskId, oTask.put("taskid", strTaskId));
		}
		return result(r.optJSONArray("list") != null);
	}

	synchronized JSONObject engage(JSONObject r) throws JSONException {
		JSONArray arr = new JSONArray();
		long lFrom = r.optLong("fromdate"), lTo = r.optLong("todate");
		for (JSONObject o : m_mapTasks.values()) {
			long lDate = o.getLong("taskdate");
			if (str(r, "usercode").equals(o.getString("usercode")) && lDate >= lFrom && lDate <= lTo) arr.put(new JSONObject(o.toString()));
		}
		return list(arr);
	}

	/** Removes the listed homework when every id exists; otherwise removes none. */
	synchronized JSONObject remove(JSONObject r) throws JSONException {
		JSONArray arr = r.optJSONArray("list");
		if (arr == null) return result(false);
		for (int i = 0; i < arr.length(); i++) if (!m_mapTasks.containsKey(arr.optString(i))) return result(false);
		for (int i = 0; i < arr.length(); i++) m_mapTasks.remove(arr.optString(i));
		return result(true);
	}

	// ---- opinion

	/** The teacher's homework of the day grouped by subject and material, with each class's submitted and approved counts. */
	synchronized JSONObject replayClass(JSONObject r) throws JSONException {
		Map<String, JSONObject> mapGroups = new LinkedHashMap<>();
		for (JSONObject t : dayTasks(str(r, "usercode"), r.optLong("taskdate"))) {
			String strGroup = t.getString("subjectcode") + "/" + t.getString("materialcode");
			if (!mapGroups.containsKey(strGroup))
				mapGroups.put(strGroup, pick(t, "subjectcode", "materialcode", "materialname").put("classes", new JSONArray()));
			JSONArray arrClasses = mapGroups.get(strGroup).getJSONArray("classes");
			JSONObject oCounts = find(arrClasses, "classcode", t.getString("classcode"));
			if (oCounts == null) {
				oCounts = pick(t, "classcode").put("replys", 0).put("corrects", 0);
				arrClasses.put(oCounts);
			}
			for (JSONObject s : taskSheets(t.getString("taskid"))) {
				oCounts.put("replys", oCounts.getInt("replys") + 1);
				if (s.optBoolean("approved")) oCounts.put("corrects", oCounts.getInt("corrects") + 1);
			}
		}
		return list(new JSONArray(mapGroups.values()));
	}

	/** The sheets submitted for the teacher's homework of the day (materialcode "" = all). */
	synchronized JSONObject replaySheet(JSONObject r) throws JSONException {
		JSONArray arr = new JSONArray();
		String strMaterial = str(r, "materialcode");
		for (JSONObject t : dayTasks(str(r, "usercode"), r.optLong("taskdate"))) {
			if (strMaterial.length() > 0 && !strMaterial.equals(t.getString("materialcode"))) continue;
			for (JSONObject s : taskSheets(t.getString("taskid"))) {
				arr.put(new JSONObject().put("sheetid", s.getString("resheetid")).put("replier", s.getString("replier"))
						.put("approved", s.optBoolean("approved")).put("subjectcode", t.getString("subjectcode"))
						.put("classcode", t.getString("classcode")).put("materialcode", t.getString("materialcode"))
						.put("limittime", s.optInt("limittime")).put("answertime", s.optInt("answertime"))
						.put("objectivescore", objectiveScore(s)));
			}
		}
		return list(arr);
	}

	/** A sheet's questions of one type (questype -1 = all). */
	synchronized JSONObject reveal(JSONObject r) throws JSONException {
		JSONObject oSheet = m_mapSheets.get(str(r, "resheetid"));
		if (oSheet == null) throw new Failure(404, "答题卡不存在：" + str(r, "resheetid"));
		int nType = r.optInt("questype", -1);
		JSONArray arr = new JSONArray();
		for (JSONObject q : each(oSheet.getJSONArray("questions"))) {
			if (nType != -1 && nType != q.optInt("questype")) continue;
			arr.put(pick(q, "requestionid", "questype", "worth", "solution", "reupshot", "imageid", "rcimageid",
					"mediaid", "remediaid", "duration").put("score", score(q)));
		}
		return list(arr);
	}

	/** Stores a correction, takes over its scores and marks the sheet approved. */
	synchronized JSONObject tcReplay(JSONObject r) throws JSONException {
		JSONObject oSheet = m_mapSheets.get(str(r, "resheetid"));
		if (oSheet == null) return result(false);
		for (JSONObject o : each(r.optJSONArray("subjectives"))) {
			for (String strKey : new String[] { "coimageid", "comediaid" }) {
				if (str(o, strKey).length() > 0 && !m_mapFiles.containsKey(str(o, strKey))) return result(false);
			}
		}
		for (JSONObject o : each(r.optJSONArray("subjectives"))) {
			JSONObject q = find(oSheet.getJSONArray("questions"), "requestionid", str(o, "requestionid"));
			if (q != null && q.optInt("questype") == 0) q.put("score", o.optDouble("score", 0));
		}
		m_mapReplays.put(oSheet.getString("resheetid"), r);
		oSheet.put("approved", true);
		return result(true);
	}

	// ---- files

	/** A stored file's bytes. */
	synchronized byte[] download(JSONObject r) throws JSONException {
		byte[] arrContent = m_mapFiles.get(str(r, "fileid"));
		if (arrContent == null) throw new Failure(404, "文件不存在：" + str(r, "fileid"));
		return arrContent;
	}

	synchronized JSONObject upRequest(JSONObject r) throws JSONException {
		if (!m_mapSheets.containsKey(str(r, "resheetid"))) throw new Failure(404, "答题卡不存在：" + str(r, "resheetid"));
		Upload oUpload = new Upload();
		oUpload.m_lSize = r.optLong("filesize");
		String strFileId = newId("F", m_mapFiles, m_mapUploads);
		m_mapUploads.put(strFileId, oUpload);
		return new JSONObject().put("fileid", strFileId);
	}

	/** Appends a base64 piece to an upload. */
	synchronized JSONObject upContent(JSONObject r) throws JSONException {
		Upload oUpload = m_mapUploads.get(str(r, "fileid"));
		if (oUpload == null) throw new Failure(404, "上传不存在：" + str(r, "fileid"));
		try {
			oUpload.m_Content.writeBytes(Base64.getMimeDecoder().decode(str(r, "content")));
		} catch (IllegalArgumentException exp) {
			return result(false);
		}
		return result(true);
	}

	/** Stores an upload as a file when all its bytes came (the filesize of uprequest, if given). */
	synchronized JSONObject upFinish(JSONObject r) throws JSONException {
		String strFileId = str(r, "fileid");
		Upload oUpload = m_mapUploads.get(strFileId);
		if (oUpload == null) throw new Failure(404, "上传不存在：" + strFileId);
		boolean bComplete = oUpload.m_lSize <= 0 || oUpload.m_lSize == oUpload.m_Content.size();
		if (bComplete) {
			m_mapUploads.remove(strFileId);
			m_mapFiles.put(strFileId, oUpload.m_Content.toByteArray());
		}
		return result(bComplete).put("fileid", strFileId);
	}

	// ---- update

	synchronized JSONObject version() throws JSONException {
		return pick(m_Update, "version_teacher").put("downloadurl_teacher", m_Update.getString("host") + m_Update.getString("path"))
				.put("message_teacher", m_Update.getString("message_teacher"));
	}

	String packagePath() {
		return m_strPackagePath;
	}

	byte[] packageBytes() {
		return m_arrPackage.clone();
	}
}
