package com.jalvodor.homework.model;

/**
 * The questions of a submitted sheet.
 */
public class AnswerSheets extends ModelList<AnswerSheet>
{
	private static final long serialVersionUID = 1L;

	@Override
	protected AnswerSheet newItem()
	{
		return new AnswerSheet();
	}
}
