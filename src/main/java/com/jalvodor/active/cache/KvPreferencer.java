/*
 * Stores string values in a private SharedPreferences group named at construction; reads fall back
 * to the given default, and each write is committed before the call returns.
 */
package com.jalvodor.active.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvodor.data.IKvRepertory;

/**
 * 基于 SharedPreferences 的键值存储。
 */
public class KvPreferencer implements IKvRepertory {

	private SharedPreferences m_Preferences;

	/**
	 * @param context 上下文
	 * @param strName SharedPreferences 组别名
	 */
	public KvPreferencer(Context context, String strName) {
		m_Preferences = context.getSharedPreferences(strName, Context.MODE_PRIVATE);
	}

	@Override
	public String readString(String strKey, String strDefault) {
		return m_Preferences.getString(strKey, strDefault);
	}

	/**
	 * 立即写入（commit）。
	 */
	@Override
	public void writeString(String strKey, String strValue) {
		// commit() writes to disk on the calling thread before returning, unlike apply().
		m_Preferences.edit().putString(strKey, strValue).commit();
	}
}
