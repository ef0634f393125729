package com.jalvodor.homework.model;

/**
 * The sheets of a chapter.
 */
public class Sheets extends ModelList<Sheet>
{
	private static final long serialVersionUID = 1L;

	@Override
	protected Sheet newItem()
	{
		return new Sheet();
	}
}
