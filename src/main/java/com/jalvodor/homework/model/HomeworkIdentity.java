package com.jalvodor.homework.model;

import com.jalvodor.data.Datum;
import com.jalvodor.data.JsonMap;

/**
 * The logged-in teacher: the service's answer to authorize.
 */
public class HomeworkIdentity extends Datum
{
	private String m_strToken;
	private String m_strUserCode;

	/**
	 * @throws Exception when the answer has no token
	 */
	@Override
	protected void jsonLoad(String strJson, JsonMap jsonMap) throws Exception
	{
		String strToken = jsonMap.getString("token");
		if (strToken == null || strToken.length() == 0)
			throw new Exception("登录应答中没有令牌");
		m_strToken = strToken;
		m_strUserCode = jsonMap.getString("usercode");
	}

	@Override
	protected void jsonSave(String strJson, JsonMap jsonMap)
	{
		jsonMap.setString("token", m_strToken);
		jsonMap.setString("usercode", m_strUserCode);
	}

	/**
	 * @return the token sent with every later call
	 */
	public String getToken()
	{
		return m_strToken;
	}

	public String getUserCode()
	{
		return m_strUserCode;
	}
}
