package com.jalvodor.data;

/**
 * A store of text values by key.
 */
public interface IKvRepertory
{
	/**
	 * @return the stored value, or strDefault when there is none
	 */
	String readString(String strKey, String strDefault);

	void writeString(String strKey, String strValue);
}
