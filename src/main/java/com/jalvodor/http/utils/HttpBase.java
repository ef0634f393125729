package com.jalvodor.http.utils;

import com.jalvodor.data.JsonMap;
import com.jalvodor.data.JsonResolver;
import com.jalvodor.net.WebHttpClient;

import java.nio.charset.StandardCharsets;

/**
 * Calls the homework service: POST of JSON text to the server's address plus a relative path,
 * the token (when there is one) in the header "token".
 */
public class HttpBase
{
	private static final String CONTENT_TYPE = "application/json";
	private static final String CHARSET = "UTF-8";

	/**
	 * Ends with "/"; null when no server was given.
	 */
	private final String m_strServer;
	/**
	 * The last answer whose status was not 200.
	 */
	private HttpResponse m_FailedResponse;

	/**
	 * @param server the service's base address; a missing trailing "/" is added. A null or empty
	 *        address is only refused when posting.
	 */
	public HttpBase(String server)
	{
		if (server == null || server.length() == 0)
			m_strServer = null;
		else
			m_strServer = server.endsWith("/") ? server : server + "/";
	}

	/**
	 * Posts without a token.
	 */
	protected HttpResponse post(String url, String data) throws Exception
	{
		return post(null, url, data);
	}

	/**
	 * @param token sent as header "token"; none when null
	 * @param url the path relative to the server's address
	 * @param data the JSON text sent (null sends an empty body)
	 * @return the answer, whatever its status
	 * @throws Exception when no server is set or the exchange fails
	 */
	protected HttpResponse post(String token, String url, String data) throws Exception
	{
		if (m_strServer == null)
			throw new Exception("未设置服务器地址");

		WebHttpClient client = new WebHttpClient(CONTENT_TYPE, CHARSET);
		client.setHttpMethod("POST");
		client.setAddress(m_strServer + url);
		if (token != null)
			client.setHeader("token", token);
		String strData = (data == null) ? "" : data;
		client.setRequestContent(strData.getBytes(StandardCharsets.UTF_8));
		client.execute();

		HttpResponse response = new HttpResponse(client.getResponseCode(),
				client.getResponseString(), client.getResponseContent());
		if (response.getResponseCode() != 200)
			m_FailedResponse = response;
		return response;
	}

	/**
	 * @return the error of the last answer that was not 200: the service's errinfo and errcode
	 *         when its body has them, else the HTTP status
	 */
	protected Exception getException()
	{
		if (m_FailedResponse == null)
			return new Exception("服务没有返回错误");

		int nResponseCode = m_FailedResponse.getResponseCode();
		JsonMap map = JsonResolver.decodeJsonMap(m_FailedResponse.getResponseString());
		String strErrInfo = (map == null) ? null : map.getString("errinfo");
		Number errCode = (map == null) ? null : map.getNumber("errcode", null);

		if (strErrInfo != null && errCode != null)
			return new Exception(String.format("%s（错误码：%d）", strErrInfo, errCode.intValue()));
		if (strErrInfo != null)
			return new Exception(strErrInfo);
		if (errCode != null)
			return new Exception(String.format("服务请求失败（错误码：%d）", errCode.intValue()));
		return new Exception(String.format("服务请求失败（HTTP %d）", nResponseCode));
	}
}
