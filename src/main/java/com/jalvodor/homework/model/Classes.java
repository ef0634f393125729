package com.jalvodor.homework.model;

import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;

import java.util.ArrayList;

/**
 * School classes; sent in an Intent as an ArrayList of Class.
 */
public class Classes extends ArrayList<Class>
{
	private static final long serialVersionUID = 1L;

	/**
	 * An empty list.
	 */
	public Classes()
	{
		super();
	}

	/**
	 * @param classes the classes to copy (not null)
	 */
	public Classes(ArrayList<Class> classes)
	{
		super(classes);
	}

	/**
	 * Adds a class for each JSON object of the list (null adds none).
	 */
	public void jsonImport(JsonList jsonList)
	{
		int nCount = (jsonList == null) ? 0 : jsonList.size();
		for (int i = 0; i < nCount; i++)
		{
			JsonMap jsonMap = jsonList.getMap(i);
			if (jsonMap == null)
				continue;
			Class clazz = new Class();
			clazz.jsonImport(jsonMap);
			add(clazz);
		}
	}

	/**
	 * @return the class with that code, or null
	 */
	public Class existClass(String strClassCode)
	{
		if (strClassCode == null)
			return null;
		for (Class clazz : this)
		{
			if (strClassCode.equals(clazz.getClassCode()))
				return clazz;
		}
		return null;
	}
}
