package com.jalvodor.homework.model;

/**
 * Submitted sheets.
 */
public class ReplaySheets extends ModelList<ReplaySheet>
{
	private static final long serialVersionUID = 1L;

	@Override
	protected ReplaySheet newItem()
	{
		return new ReplaySheet();
	}

	/**
	 * @return the first sheet that student submitted, or null
	 */
	public ReplaySheet existStudent(String strUserCode)
	{
		if (strUserCode == null)
			return null;
		for (ReplaySheet sheet : this)
		{
			if (strUserCode.equals(sheet.getReplier()))
				return sheet;
		}
		return null;
	}
}
