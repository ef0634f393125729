package com.jalvodor.homework.model;

/**
 * The service's subjects.
 */
public class Subjects extends ModelList<Subject>
{
	private static final long serialVersionUID = 1L;

	@Override
	protected Subject newItem()
	{
		return new Subject();
	}

	/**
	 * @return the subject with that code, or null
	 */
	public Subject existSubjectCode(String strSubjectCode)
	{
		if (strSubjectCode == null)
			return null;
		for (Subject subject : this)
		{
			if (strSubjectCode.equals(subject.getSubjectCode()))
				return subject;
		}
		return null;
	}
}
