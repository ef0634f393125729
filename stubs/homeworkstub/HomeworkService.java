/*
 * A small working stand-in for the school homework service, for running and testing the app
 * here. It serves the service calls the app makes (AppConst.HomeworkApiUrl) on 127.0.0.1
 * (com.sun.net.httpserver), keeps its data in memory, loaded at start from stubs/seed.json (or
 * the file named by the system property homeworkstub.seed), and answers every call from the
 * request and that data. It also
 * serves the update check's version file and package, which the app reaches through the JVM's
 * http.proxyHost / http.proxyPort settings.
 */
package homeworkstub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import homeworkstub.HomeworkState.Failure;

public class HomeworkService {

	private static final String VERSION_PATH = "activeclass/version.html";

	private final HttpServer m_Server;
	private final ExecutorService m_Executor;
	private final HomeworkState m_State;

	private HomeworkService(HttpServer oServer, HomeworkState oState) {
		m_Server = oServer;
		m_State = oState;
		m_Executor = Executors.newCachedThreadPool();
		m_Server.createContext("/", this::handle);
		m_Server.setExecutor(m_Executor);
		m_Server.start();
	}

	/** Loads the seed and serves on 127.0.0.1 at the port (0 = a free one). */
	public static HomeworkService start(int nPort) {
		String strSeed = System.getProperty("homeworkstub.seed", "stubs/seed.json");
		try {
			JSONObject oSeed = new JSONObject(new String(Files.readAllBytes(Paths.get(strSeed)), StandardCharsets.UTF_8));
			HomeworkState oState = new HomeworkState(oSeed);
			return new HomeworkService(HttpServer.create(new InetSocketAddress("127.0.0.1", nPort), 0), oState);
		} catch (IOException exp) {
			throw new UncheckedIOException(exp);
		} catch (JSONException exp) {
			throw new IllegalStateException("bad seed file " + strSeed + ": " + exp.getMessage(), exp);
		}
	}

	public int getPort() {
		return m_Server.getAddress().getPort();
	}

	/** The server address for the app's settings: "http://127.0.0.1:<port>/". */
	public String getAddress() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		m_Server.stop(0);
		m_Executor.shutdownNow();
	}

	/** args[0] = port (default 8090); serves until the process ends. */
	public static void main(String[] args) {
		HomeworkService oService = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("homework stub at " + oService.getAddress());
	}

	private void handle(HttpExchange oExchange) throws IOException {
		try {
			answer(oExchange);
		} catch (Failure exp) {
			sendError(oExchange, exp.m_nCode, exp.getMessage());
		} catch (JSONException exp) {
			sendError(oExchange, 400, "请求内容有误：" + exp.getMessage());
		} catch (RuntimeException exp) {
			sendError(oExchange, 500, "服务器内部错误：" + exp);
		} finally {
			oExchange.close();
		}
	}

	private void answer(HttpExchange oExchange) throws IOException, JSONException {
		// a proxied request carries an absolute URL: route by its path only
		String strPath = oExchange.getRequestURI().getPath();
		strPath = strPath.startsWith("/") ? strPath.substring(1) : strPath;
		String strMethod = oExchange.getRequestMethod();
		if (strPath.equals(VERSION_PATH) || strPath.equals(m_State.packagePath())) {
			if (!strMethod.equals("GET")) throw new Failure(405, "只支持GET");
			if (strPath.equals(VERSION_PATH)) sendJson(oExchange, m_State.version());
			else send(oExchange, 200, "application/octet-stream", m_State.packageBytes());
			return;
		}
		if (!strPath.startsWith("service/")) throw new Failure(404, "路径不存在：" + strPath);
		if (!strMethod.equals("POST")) throw new Failure(405, "只支持POST");
		if (!strPath.equals("service/user/authorize.aspx") && m_State.userOf(oExchange.getRequestHeaders().getFirst("token")) == null)
			throw new Failure(401, "未登录或登录已失效");
		// an empty body (subjects, clazzes) counts as {}
		String strBody = new String(oExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		JSONObject oRequest = new JSONObject(strBody.isEmpty() ? "{}" : strBody);
		if (strPath.equals("service/file/download.aspx")) send(oExchange, 200, "application/octet-stream", m_State.download(oRequest));
		else sendJson(oExchange, call(strPath, oRequest));
	}

	/** The answer of a service call (download excepted). */
	private JSONObject call(String strPath, JSONObject r) throws JSONException {
		HomeworkState s = m_State;
		switch (strPath) {
		case "service/user/authorize.aspx": return s.authorize(r);
		case "service/base/subjects.aspx": return s.subjects();
		case "service/base/clazzes.aspx": return s.classes();
		case "service/base/students.aspx": return s.students(r);
		case "service/base/chapters.aspx": return s.chapters(r);
		case "service/base/sheets.aspx": return s.sheets(r);
		case "service/agenda/teachive.aspx": return s.teachives(r);
		case "service/agenda/assign.aspx": return s.assign(r);
		case "service/agenda/engage.aspx": return s.engage(r);
		case "service/agenda/remove.aspx": return s.remove(r);
		case "service/opinion/replayclass.aspx": return s.replayClass(r);
		case "service/opinion/replaysheet.aspx": return s.replaySheet(r);
		case "service/answer/reveal.aspx": return s.reveal(r);
		case "service/opinion/tcreplay.aspx": return s.tcReplay(r);
		case "service/file/uprequest.aspx": return s.upRequest(r);
		case "service/file/upcontent.aspx": return s.upContent(r);
		case "service/file/upfinish.aspx": return s.upFinish(r);
		default: throw new Failure(404, "路径不存在：" + strPath);
		}
	}

	private static void sendJson(HttpExchange oExchange, JSONObject oAnswer) throws IOException {
		send(oExchange, 200, "application/json; charset=UTF-8", oAnswer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A failure: the status and {"errcode": status, "errinfo": text}. */
	private static void sendError(HttpExchange oExchange, int nCode, String strInfo) throws IOException {
		String strBody = "{\"errcode\":" + nCode + ",\"errinfo\":" + JSONObject.quote(strInfo) + "}";
		send(oExchange, nCode, "application/json; charset=UTF-8", strBody.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange oExchange, int nCode, String strType, byte[] arrBody) throws IOException {
		oExchange.getResponseHeaders().set("Content-Type", strType);
		oExchange.sendResponseHeaders(nCode, arrBody.length == 0 ? -1 : arrBody.length);
		oExchange.getResponseBody().write(arrBody);
	}
}
