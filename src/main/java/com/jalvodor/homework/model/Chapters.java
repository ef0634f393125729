package com.jalvodor.homework.model;

/**
 * The chapters of a material.
 */
public class Chapters extends ModelList<Chapter>
{
	private static final long serialVersionUID = 1L;

	@Override
	protected Chapter newItem()
	{
		return new Chapter();
	}
}
