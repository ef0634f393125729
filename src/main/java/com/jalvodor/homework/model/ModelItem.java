package com.jalvodor.homework.model;

import com.jalvodor.data.JsonMap;

/**
 * An item that reads itself from one JSON object of a service list.
 */
public interface ModelItem
{
	void jsonImport(JsonMap jsonMap);
}
