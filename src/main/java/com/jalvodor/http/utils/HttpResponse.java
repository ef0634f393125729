package com.jalvodor.http.utils;

/**
 * A service's answer: HTTP status and body.
 */
public class HttpResponse
{
	private final int m_nResponseCode;
	private final String m_strResponseString;
	private final byte[] m_ResponseContent;

	HttpResponse(int nResponseCode, String strResponseString, byte[] responseContent)
	{
		m_nResponseCode = nResponseCode;
		m_strResponseString = strResponseString;
		m_ResponseContent = responseContent;
	}

	public int getResponseCode()
	{
		return m_nResponseCode;
	}

	/**
	 * @return the body decoded as UTF-8
	 */
	public String getResponseString()
	{
		return m_strResponseString;
	}

	public byte[] getResponseContent()
	{
		return m_ResponseContent;
	}
}
