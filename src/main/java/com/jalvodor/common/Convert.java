package com.jalvodor.common;

/**
 * Text conversions with a fallback value.
 */
public class Convert
{
	/**
	 * @return the decimal integer in strText (blanks around it allowed), or nDefault when strText
	 *         is null or no integer
	 */
	public static int toInteger(String strText, int nDefault)
	{
		if (strText == null)
			return nDefault;
		try
		{
			return Integer.parseInt(strText.trim());
		}
		catch (NumberFormatException exp)
		{
			return nDefault;
		}
	}
}
