package com.jalvodor.homework.model;

/**
 * The courses the teacher gives.
 */
public class Teachives extends ModelList<Teachive>
{
	private static final long serialVersionUID = 1L;

	@Override
	protected Teachive newItem()
	{
		return new Teachive();
	}
}
