package com.jalvodor.homework.model;

/**
 * The teacher's homework of a day, grouped by subject and material.
 */
public class ReplayClasses extends ModelList<ReplayClass>
{
	private static final long serialVersionUID = 1L;

	@Override
	protected ReplayClass newItem()
	{
		return new ReplayClass();
	}
}
