package com.jalvodor.homework.model;

/**
 * The students of a class.
 */
public class Students extends ModelList<Student>
{
	private static final long serialVersionUID = 1L;

	@Override
	protected Student newItem()
	{
		return new Student();
	}
}
