/*
 * Shows the homework the current user has assigned for one selected day in a grid, and lets the
 * user change the day, assign new homework to several classes and delete an entry by long press.
 * Every day change goes through setAssignDate, which shows the date and calls loadAssignHomeworks
 * for that single day. New homework arrives from AssignHomeworkAddActivity through
 * onActivityResult, goes to assignHomework and, on success, reloads the day. Each network call
 * runs in an EasyThread's doBackground and hands back one Object: the result, a message string or
 * the caught exception, which onExecuteResult tells apart. The selected day, the loaded list and
 * the loading dialog are shared by all of these steps.
 */
package com.jalvodor.homework.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvodor.active.baseclass.BaseActivity;
import com.jalvodor.active.config.AppConst;
import com.jalvodor.active.thread.EasyThread;
import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.common.DateUtility;
import com.jalvodor.homework.AsApp;
import com.jalvodor.homework.model.AssignHomework;
import com.jalvodor.homework.model.AssignHomeworks;
import com.jalvodor.homework.model.Chapter;
import com.jalvodor.homework.model.Classes;
import com.jalvodor.homework.model.Sheet;
import com.jalvodor.homework.model.Subject;
import com.jalvodor.homework.model.Subjects;
import com.jalvodor.homework.model.Teachive;
import com.jalvodor.homework.teacher.R;
import com.jalvodor.http.utils.HttpApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AssignHomeworkActivity extends BaseActivity {

	/**
	 * Request code for the add screen; onActivityResult only acts on results that carry this code.
	 */
	private static final int REQUEST_ASSIGN_ADD = 1;
	/**
	 * The selected day. init sets it to 00:00:00, and later changes touch only the date fields, so
	 * it stays at that time and its Unix time serves as the day key for both loading and
	 * assigning.
	 */
	private Calendar m_SeleCalendar;
	
	private TextView m_TextViewDate;
	
	private GridView m_GridViewHomework;
	private ListAdapter m_ListAdapter;
	
	/**
	 * Replaced by each successful load and shrunk by each successful delete; the adapter reads it
	 * live, so changes show after notifyDataSetChanged.
	 */
	private AssignHomeworks m_AssignHomeworks;
	/**
	 * One field shared by every operation: each new request overwrites it, and the callback
	 * dismisses whichever dialog it holds at that point.
	 */
	private AlertDialog m_LoadingDialog; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_homework_assign);
		
		init();
	}
	
	private void init() {
		
		m_TextViewDate = (TextView)findViewById(R.id.textViewDate);
		m_GridViewHomework = (GridView)findViewById(R.id.gridViewHomework);
		
		m_SeleCalendar = Calendar.getInstance();
		
		// The date is shown before the time is cleared, which does not change the displayed day.
		m_TextViewDate.setText(DateUtility.format(m_SeleCalendar.getTime(), "yyyy年MM月dd日"));
		
		int y = m_SeleCalendar.get(Calendar.YEAR);
		int m = m_SeleCalendar.get(Calendar.MONTH);
		int d = m_SeleCalendar.get(Calendar.DATE);
		
		// Clears the hour, minute and second so the time marks the start of the day, e.g. 14:30:15
		// becomes 00:00:00 on the same date.
		m_SeleCalendar.set(y, m, d, 0, 0, 0);
		
		long nTaskDate = DateUtility.getUnixTime(m_SeleCalendar.getTime());
		
		// The same value is passed as both bounds, so the request covers the single selected day.
		loadAssignHomeworks(nTaskDate, nTaskDate);
		
		m_ListAdapter = new ListAdapter();
		AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
				
				// Each option's index in this string array is the item number passed to onClick;
				// index 0 deletes the pressed row.
				CharSequence[] items = getResources().getStringArray(R.array.HomeworkAssign);
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							deleteHomework(position);
							break;
						case 1:
							break;
						case 2:
							break;
						default:
							break;
						}
						
					}
				};
				builder.setItems(items, clickListener);
				builder.show();
				
				// Returning false leaves the long click unconsumed by this listener.
				return false;
			}

			
		};
		
		m_GridViewHomework.setOnItemLongClickListener(longClickListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == REQUEST_ASSIGN_ADD && 
			resultCode == AssignHomeworkAddActivity.RESULT_OK) {
			// Each extra is read with the key the add screen stores it under; the class list is
			// wrapped in a Classes so that assignHomework can iterate it.
			Teachive teachive = (Teachive)data.getSerializableExtra(AppConst.IntentDataKey.ASSIGN_TEACHIVE);
			Classes classes = new Classes((ArrayList<com.jalvodor.homework.model.Class>)data.getSerializableExtra(AppConst.IntentDataKey.ASSIGN_CLASS));
			Chapter chapter = (Chapter)data.getSerializableExtra(AppConst.IntentDataKey.ASSIGN_CHAPTER);
			Sheet sheet = (Sheet)data.getSerializableExtra(AppConst.IntentDataKey.ASSIGN_SHEET);
			
			assignHomework(teachive, classes, chapter, sheet);
		}
	}
	
	/**
	 * Deletes the row at index on the server and, when the call reports success, removes the same
	 * index from the local list. The background step returns null for success, a message string
	 * when the service says no, or the exception.
	 */
	private void deleteHomework(final int index) {
		
		String info = getString(R.string.homework_assign_deleteing);
		m_LoadingDialog = ComFunction.loadingView(this, info);
		
		AssignHomework homework = m_AssignHomeworks.get(index);
		
		final String[] taskids = { homework.getTaskId() };
		
		new EasyThread<Object>() {

			@Override
			protected Object doBackground() {
				
				Object o;
				try {
					HttpApi api = new HttpApi();
					boolean result = api.deleteHomework(taskids);
					o = result ? null : 
						getString(R.string.homework_assign_delete_failed); 
				} catch (Exception e) {
					o = e;
				}
				
				return o;
			}

			@Override
			protected void onExecuteResult(Object t) {
				
				if (m_LoadingDialog != null) m_LoadingDialog.dismiss();
				
				String info;
				// null is success, a non-exception is the failure message, and anything else is an
				// Exception shown with its text.
				if (t == null || !(t instanceof Exception)) {
					if (t == null) {
						m_AssignHomeworks.remove(index);
						m_ListAdapter.notifyDataSetChanged();
						
						info = getString(R.string.homework_assign_delete_successed);
						ComFunction.MsgBox(m_Context, info);
					} else {
						ComFunction.MsgBox(m_Context, (String)t);
					}
				} else {
					info = getString(R.string.homework_assign_delete_failed);
					String error = ((Exception)t).toString();
					ComFunction.showError(m_Context, info, error);
				}
			}
			
		};
	}
	
	/**
	 * Builds one AssignHomework per selected class, all with the same subject, material, chapter,
	 * sheet, user and day, and sends them in a single call; for 3 classes, 3 records go out
	 * together.
	 */
	private void assignHomework(final Teachive teachive, final Classes classes, 
								final Chapter chapter, final Sheet sheet) {
		
		String info = getString(R.string.homework_assign_post);
		m_LoadingDialog = ComFunction.loadingView(this, info);
		
		new EasyThread<Object>() {

			@Override
			protected Object doBackground() {
				
				Object o;
				try {
					String strSubjectCode = teachive.getSubjectCode();
					// Reads the selected day at run time, so the date shown when the request
					// starts is the one assigned.
					long nTaskDate = DateUtility.getUnixTime( m_SeleCalendar.getTime());
					String strMaterialCode = teachive.getMaterialCode();
					String strMaterialName = teachive.getMaterialName();
					String strChapterCode = chapter.getChapterCode();
					String strChapterName = chapter.getChapterName();
					String strSheetId = sheet.getSheetId();
					String strSheetName = sheet.getSheetName();
					String strUserCode = AsApp.Homework.Identity.getUserCode();
					
					AssignHomeworks homeworks = new AssignHomeworks();
					// The list is the success result; it is swapped for a message string only if
					// the service returns false.
					o = homeworks;
					
					for (int i = 0, count = classes.size(); i < count; ++i) {
						
						com.jalvodor.homework.model.Class clazz = classes.get(i);
						
						AssignHomework homework = new AssignHomework();
						homework.setSubjectCode(strSubjectCode);
						homework.setClassCode(clazz.getClassCode());
						homework.setTaskDate(nTaskDate);
						homework.setMaterialCode(strMaterialCode);
						homework.setMaterialName(strMaterialName);
						homework.setChapterCode(strChapterCode);
						homework.setChapterName(strChapterName);
						homework.setSheetId(strSheetId);
						homework.setSheetName(strSheetName);
						homework.setUserCode(strUserCode);
						homework.setPublished(true);
						
						homeworks.add(homework);
					}
					
					HttpApi api = new HttpApi();
					boolean result = api.assignHomeworks(homeworks);
					if (!result)
						o = getString(R.string.homework_assign_failed);
					
				} catch (Exception e) {
					o = e;
				}
				
				return o;
			}

			@Override
			protected void onExecuteResult(Object t) {
				
				if (m_LoadingDialog != null) m_LoadingDialog.dismiss();
				
				String info;
				if (t == null || !(t instanceof Exception)) {
					// Success is any result that is neither an exception nor a String, here the
					// AssignHomeworks list.
					if (t == null || t.getClass() != String.class){
						// Reloads the day, so every row carries the task id the service gave it.
						setAssignDate();
						
						info = getString(R.string.homework_assign_successed);
						ComFunction.MsgBox(m_Context, info);
					} else {
						ComFunction.MsgBox(m_Context, (String)t);
					}
				} else {
					info = getString(R.string.homework_assign_failed);
					String error = ((Exception)t).toString();
					ComFunction.showError(m_Context, info, error);
				}
			}
			
		};
	}
	
	/**
	 * Loads the user's assignments between two day keys. On success the grid adapter is attached
	 * and refreshed; otherwise the result is shown as an error.
	 */
	private void loadAssignHomeworks(final long fromdate, final long todate) {
		
		String info = getString(R.string.homework_assign_load_assign_homework_info);
		m_LoadingDialog = ComFunction.loadingView(this, info);
		
		new EasyThread<Object>() {

			@Override
			protected Object doBackground() {
				
				Object o;
				
				try {
					HttpApi api = new HttpApi();
					o = api.getAssignHomeworks(AsApp.Homework.Identity.getUserCode(),
											fromdate, todate);
				} catch (Exception e) {
					o = e;
				}
				
				return o;
			}

			@Override
			protected void onExecuteResult(Object t) {
				
				if (m_LoadingDialog != null) m_LoadingDialog.dismiss();
				
				// Any result that is not an AssignHomeworks is treated as the caught exception.
				if (t.getClass() != AssignHomeworks.class) {
					
					String info = getString(R.string.homework_assign_load_assign_homework_failed);
					String error = ((Exception)t).toString();
					ComFunction.showError(m_Context, info, error);
					
				} else {
					
					m_AssignHomeworks = (AssignHomeworks)t;
					
					// The adapter is attached only here, after m_AssignHomeworks has been set, so
					// getCount never runs before the list is loaded.
					m_GridViewHomework.setAdapter(m_ListAdapter);
					
					m_ListAdapter.notifyDataSetChanged();
				}
			}
			
		};
	}
	
	/**
	 * Common step after any change to the selected day: refreshes the label and reloads that day's
	 * list.
	 */
	private void setAssignDate() {
		Date dtDate = m_SeleCalendar.getTime();
		
		String strDate = DateUtility.format(dtDate, "yyyy年MM月dd日");
		m_TextViewDate.setText(strDate);
		
		long date = DateUtility.getUnixTime(dtDate);
		
		loadAssignHomeworks(date, date);
	}
	
	public void onAssignDateDec(View v) {
		
		// Calendar is lenient by default, so day 0 rolls back, e.g. 1 March becomes the last day
		// of February.
		int day = m_SeleCalendar.get(Calendar.DATE) - 1;
		m_SeleCalendar.set(Calendar.DATE, day);
		
		setAssignDate();
	}
	
	public void onAssignDateInc(View v) {
		
		// Overflow rolls forward the same way, e.g. 31 January plus one becomes 1 February.
		int day = m_SeleCalendar.get(Calendar.DATE) + 1;
		m_SeleCalendar.set(Calendar.DATE, day);
		
		setAssignDate();
	}
	
	/**
	 * Opens a date picker that starts on the selected day.
	 */
	public void onSelectDateClick(View v) {
		
		int y = m_SeleCalendar.get(Calendar.YEAR);
		int m = m_SeleCalendar.get(Calendar.MONTH);
		int d = m_SeleCalendar.get(Calendar.DATE);
		
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					
					// onDateSet may be delivered more than once per dialog
					boolean bFirst = true;
					
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						
						// The flag belongs to this listener instance, so each newly opened dialog
						// gets its own first delivery.
						if (bFirst) {
							bFirst = false;
							
							// Only year, month and day are set; the hour, minute and second stay
							// at the cleared values.
							m_SeleCalendar.set(year, monthOfYear, dayOfMonth);
							setAssignDate();
						}
					}
				}, y, m, d);

		// Hides the calendar view so that only the picker fields are shown.
		dialog.getDatePicker().setCalendarViewShown(false);
		
		dialog.show(); 
	}
	
	/**
	 * Adapts m_AssignHomeworks to the grid; item ids are the positions, which match the index that
	 * deleteHomework removes.
	 */
	private class ListAdapter extends BaseAdapter {

		public int getCount() {
			return m_AssignHomeworks.size();
		}

		public Object getItem(int position) {
			return m_AssignHomeworks.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views. The holder is stored under a resource id key, as setTag(int, Object)
		 * requires, and every field is rewritten for each row so that no text from a reused row is
		 * left behind.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			AssignHomework item = m_AssignHomeworks.get(position);
			
			ViewHolder vh;
			if (convertView == null) {
				
				convertView = View.inflate(m_Context, 
						R.layout.activity_homework_assign_homework_listview_item, null);
				
				vh = new ViewHolder();
				
				vh.TextViewCourse = (TextView)convertView.findViewById(R.id.textViewCourse);
				vh.TextViewMaterial = (TextView)convertView.findViewById(R.id.textViewMaterial);
				vh.TextViewChapter = (TextView)convertView.findViewById(R.id.textViewChapter);
				vh.TextViewClass = (TextView)convertView.findViewById(R.id.textViewClass);
				vh.textViewSheet = (TextView)convertView.findViewById(R.id.textViewSheet);
				
				convertView.setTag(com.jalvodor.homework.lib.R.string.app_name, vh);
				
			} else {
				
				vh = (ViewHolder)convertView.getTag(com.jalvodor.homework.lib.R.string.app_name); 
			}
			
			String caption;
			
			// The subject and class names are looked up by code in app-wide tables; a code with no
			// match shows an empty caption.
			Subjects subjects = AsApp.Homework.SubjectsInfo; 
			Subject sub = subjects.existSubjectCode(item.getSubjectCode());
			caption = sub == null ? "" : sub.getSubjectName();
			
			vh.TextViewCourse.setText(caption);
			caption = item.getMaterialName();
			vh.TextViewMaterial.setText(caption);
			
			Classes classes = AsApp.Homework.ClassesInfo;
			com.jalvodor.homework.model.Class clazz = classes.existClass(item.getClassCode());
			caption = clazz == null ? "" : clazz.getClassName();
			vh.TextViewClass.setText(caption);
			
			caption = item.getChapterName();
			vh.TextViewChapter.setText(caption);
			
			caption = item.getSheetName();
			vh.textViewSheet.setText(caption);
			
			return convertView;
		}
	}
	
	/**
	 * Starts the add screen; its result comes back through onActivityResult under
	 * REQUEST_ASSIGN_ADD.
	 */
	public void onAssignAddClick(View v) {
		Intent intent = new Intent(m_Context, AssignHomeworkAddActivity.class);
		startActivityForResult(intent, REQUEST_ASSIGN_ADD);
	}
	
	/**
	 * Caches the row's five text views so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		
		private TextView TextViewCourse;
		private TextView TextViewMaterial;
		private TextView TextViewChapter;
		private TextView TextViewClass;
		private TextView textViewSheet;
	}
}
