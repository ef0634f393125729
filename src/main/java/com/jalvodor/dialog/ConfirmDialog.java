package com.jalvodor.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A yes / no question. Yes calls onOkClick; no, and leaving the dialog with the back key, call
 * onCancelClick.
 */
public abstract class ConfirmDialog
{
	private final Context m_Context;

	public ConfirmDialog(Context context)
	{
		m_Context = context;
	}

	protected abstract void onOkClick();

	protected abstract void onCancelClick();

	/**
	 * Shows the question without a title.
	 */
	public void show(String strMessage, String strYes, String strNo)
	{
		show(strMessage, null, strYes, strNo);
	}

	/**
	 * @param strTitle the title, none when null
	 */
	public void show(String strMessage, String strTitle, String strYes, String strNo)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		if (strTitle != null)
			builder.setTitle(strTitle);
		builder.setMessage(strMessage);
		builder.setPositiveButton(strYes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				onOkClick();
			}
		});
		builder.setNegativeButton(strNo, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				onCancelClick();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				onCancelClick();
			}
		});
		builder.show();
	}
}
