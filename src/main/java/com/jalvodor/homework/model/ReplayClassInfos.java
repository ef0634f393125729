package com.jalvodor.homework.model;

/**
 * The classes of a replay class.
 */
public class ReplayClassInfos extends ModelList<ReplayClassInfo>
{
	private static final long serialVersionUID = 1L;

	@Override
	protected ReplayClassInfo newItem()
	{
		return new ReplayClassInfo();
	}
}
