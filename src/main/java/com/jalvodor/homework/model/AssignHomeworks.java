/*
 * Gives ModelList an empty AssignHomework to fill for each imported JSON object.
 */
package com.jalvodor.homework.model;

/**
 * Assigned homework.
 */
public class AssignHomeworks extends ModelList<AssignHomework>
{
	private static final long serialVersionUID = 1L;

	@Override
	protected AssignHomework newItem()
	{
		return new AssignHomework();
	}
}
