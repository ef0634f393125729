package com.jalvodor.homework.model;

import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;

import java.util.ArrayList;

/**
 * A list of items read from a JSON list of the service.
 */
public abstract class ModelList<T extends ModelItem> extends ArrayList<T>
{
	private static final long serialVersionUID = 1L;

	/**
	 * @return a new, empty item
	 */
	protected abstract T newItem();

	/**
	 * Adds an item for each JSON object of the list (null adds none).
	 */
	public void jsonImport(JsonList jsonList)
	{
		int nCount = (jsonList == null) ? 0 : jsonList.size();
		for (int i = 0; i < nCount; i++)
		{
			JsonMap jsonMap = jsonList.getMap(i);
			if (jsonMap == null)
				continue;
			T item = newItem();
			item.jsonImport(jsonMap);
			add(item);
		}
	}
}
