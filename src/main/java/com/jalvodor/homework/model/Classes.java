package com.jalvodor.homework.model;

import java.util.ArrayList;

/**
 * School classes; sent in an Intent as an ArrayList of Class.
 */
public class Classes extends ModelList<Class>
{
	private static final long serialVersionUID = 1L;

	/**
	 * An empty list.
	 */
	public Classes()
	{
	}

	/**
	 * @param classes the classes to copy (not null)
	 */
	public Classes(ArrayList<Class> classes)
	{
		addAll(classes);
	}

	@Override
	protected Class newItem()
	{
		return new Class();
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
