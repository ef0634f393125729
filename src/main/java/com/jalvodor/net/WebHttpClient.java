package com.jalvodor.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP exchange on HttpURLConnection (so the JVM's proxy settings apply). The answer's body is
 * kept whatever its status.
 */
public class WebHttpClient
{
	private static final int TIMEOUT = 15 * 1000;

	private final String m_strContentType;
	private final Charset m_Charset;
	private final Map<String, String> m_Headers = new LinkedHashMap<String, String>();
	private String m_strHttpMethod = "GET";
	private URL m_Url;
	private byte[] m_RequestContent;
	private int m_nResponseCode;
	private byte[] m_ResponseContent;

	/**
	 * The answer is decoded as UTF-8.
	 */
	public WebHttpClient(String strContentType)
	{
		this(strContentType, "UTF-8");
	}

	/**
	 * @param strContentType the request's Content-Type
	 * @param strCharset the charset getResponseString decodes with
	 */
	public WebHttpClient(String strContentType, String strCharset)
	{
		m_strContentType = strContentType;
		m_Charset = Charset.forName(strCharset);
	}

	public void setHttpMethod(String strHttpMethod)
	{
		m_strHttpMethod = strHttpMethod;
	}

	/**
	 * @throws Exception when the text is no valid URL
	 */
	public void setAddress(String strUrl) throws Exception
	{
		m_Url = new URL(strUrl);
	}

	/**
	 * Adds a request header (a later value for the same name replaces the earlier one).
	 */
	public void setHeader(String strName, String strValue)
	{
		m_Headers.put(strName, strValue);
	}

	/**
	 * @param content the request body; null sends none
	 */
	public void setRequestContent(byte[] content)
	{
		m_RequestContent = content;
	}

	/**
	 * Sends the request and reads the answer (for a status of 400 or more, its error body).
	 * @throws Exception when no address is set or the exchange fails
	 */
	public void execute() throws Exception
	{
		m_nResponseCode = 0;
		m_ResponseContent = null;
		if (m_Url == null)
			throw new Exception("未设置请求地址");

		HttpURLConnection connection = (HttpURLConnection)m_Url.openConnection();
		try
		{
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setUseCaches(false);
			connection.setRequestMethod(m_strHttpMethod);
			if (m_strContentType != null)
				connection.setRequestProperty("Content-Type", m_strContentType);
			for (Map.Entry<String, String> header : m_Headers.entrySet())
				connection.setRequestProperty(header.getKey(), header.getValue());

			// Not in streaming mode: there, the JDK keeps no error body of a 401 answer.
			if (m_RequestContent != null)
			{
				connection.setDoOutput(true);
				OutputStream output = connection.getOutputStream();
				try
				{
					output.write(m_RequestContent);
				}
				finally
				{
					output.close();
				}
			}

			int nResponseCode = connection.getResponseCode();
			InputStream input = (nResponseCode >= 400) ? connection.getErrorStream() : connection.getInputStream();
			m_ResponseContent = readAll(input);
			m_nResponseCode = nResponseCode;
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * @return the stream's bytes (none for a null stream), the stream closed
	 */
	private static byte[] readAll(InputStream input) throws Exception
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if (input == null)
			return output.toByteArray();
		try
		{
			byte[] buffer = new byte[8192];
			int nRead;
			while ((nRead = input.read(buffer)) != -1)
				output.write(buffer, 0, nRead);
		}
		finally
		{
			input.close();
		}
		return output.toByteArray();
	}

	/**
	 * @return the HTTP status of the last execute, 0 when it failed
	 */
	public int getResponseCode()
	{
		return m_nResponseCode;
	}

	/**
	 * @return the answer's body as text, or null when there is no answer
	 */
	public String getResponseString()
	{
		return (m_ResponseContent == null) ? null : new String(m_ResponseContent, m_Charset);
	}

	/**
	 * @return the answer's body, or null when there is no answer
	 */
	public byte[] getResponseContent()
	{
		return m_ResponseContent;
	}
}
