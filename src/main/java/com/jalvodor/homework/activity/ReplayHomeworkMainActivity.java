/*
 * Shows, for a chosen day, a grid of the teacher's homework materials with the total reply and
 * correct counts of each, and opens the per-student screen for one of them. init fetches the day's
 * ReplayClasses, and the previous/next buttons and the date picker reload it through setReplayDate
 * and loadReplayClass. The ListAdapter reads m_ReplayClasses and sums each entry's classes with
 * calcReplayCount. A tapped entry is stored in m_ReplayClass, and HOMEWORK_UPLOAD broadcasts raise
 * the correct count of the matching class in that entry.
 */
package com.jalvodor.homework.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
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
import com.jalvodor.homework.model.ReplayClass;
import com.jalvodor.homework.model.ReplayClassInfo;
import com.jalvodor.homework.model.ReplayClassInfos;
import com.jalvodor.homework.model.ReplayClasses;
import com.jalvodor.homework.model.Subject;
import com.jalvodor.homework.model.Subjects;
import com.jalvodor.homework.teacher.R;
import com.jalvodor.http.utils.HttpApi;

import java.util.Calendar;
import java.util.Date;

public class ReplayHomeworkMainActivity extends BaseActivity
{
	private AlertDialog m_LoadingDialog;	
    private GridView m_GridViewMaterial;
	private ListAdapter m_ListAdapter;
	private TextView m_TextViewDate;
	
	private BroadcastReceiver m_BroadcastReceiver;	
	
    /**
     * Holds the selected day for the screen, the date picker and the click handler. Its time of
     * day is fixed once in init and kept afterwards, because the date buttons and the picker
     * change only the date fields.
     */
    private Calendar m_SeleCalendar;
	/**
	 * Replaced on each load. The adapter reads it in getCount and getView, so it must be set
	 * before the adapter is attached to the grid.
	 */
	private ReplayClasses m_ReplayClasses;
	/**
	 * The entry last tapped in the grid, which is also the one later upload broadcasts update. It
	 * stays null until the first tap, and the broadcast handler checks for that.
	 */
	private ReplayClass m_ReplayClass;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_homework_replay_main);

        init();
	}
	
	@Override
	protected void onDestroy()
	{
		// The receiver is only registered once init has run, so the null check covers an activity
		// destroyed before that point.
		if(m_BroadcastReceiver!=null){ unregisterReceiver(m_BroadcastReceiver); }
		super.onDestroy();
	}
	
	private void init()
	{
        m_TextViewDate = (TextView)findViewById(R.id.textViewDate);
        m_GridViewMaterial = (GridView)findViewById(R.id.gridViewMaterial);
        m_ListAdapter = new ListAdapter();
	    
	    m_SeleCalendar = Calendar.getInstance();        
	    m_TextViewDate.setText(DateUtility.format(m_SeleCalendar.getTime(), "yyyy年MM月dd日"));
	    
	    // Hour, minute and second are zeroed after the label is drawn, so every timestamp taken
	    // from this calendar falls at the same time on its day.
	    int y = m_SeleCalendar.get(Calendar.YEAR);
	    int m = m_SeleCalendar.get(Calendar.MONTH);
	    int d = m_SeleCalendar.get(Calendar.DAY_OF_MONTH);
	    m_SeleCalendar.set(y, m, d, 0, 0, 0);
	    long nTaskDate = DateUtility.getUnixTime(m_SeleCalendar.getTime());
   	    loadReplayClass(nTaskDate);
	    
	    createBroadcast();
	    
	    m_GridViewMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    @Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The position indexes m_ReplayClasses, the same list the adapter shows.
				m_ReplayClass = m_ReplayClasses.get(position);
				Point pt = calcReplayCount(m_ReplayClass.getClasses());				
				// y is the summed reply count. With 0 replies in every class there is nothing to
				// open, so only a message is shown.
				if(pt.y==0)
				{
					String info = getString(R.string.homework_reply_student_not_post);
					ComFunction.MsgBox(m_Context, info);							
				}
				else
				{
					// Taken again from the calendar so that a day picked after the load is what
					// gets passed on.
					long taskdate = DateUtility.getUnixTime(m_SeleCalendar.getTime());
					Intent intent = new Intent(m_Context, ReplayHomeworkStudentActivity.class);
					intent.putExtra(AppConst.IntentDataKey.TASK_DATE, taskdate);
					intent.putExtra(AppConst.IntentDataKey.REPLAY_CLASS, m_ReplayClass);
					startActivity(intent);
				}
			}						
		});		
	}

	private void createBroadcast()
	{
		m_BroadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent)
			{
				onBroadcastCallback(intent);
			}
		};
		
		String prefix = AppConst.BroadcastConfig.BROADCAST_PREFIX;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(prefix + AppConst.BroadcastConfig.HOMEWORK_UPLOAD);		
		// Only HOMEWORK_UPLOAD actions carrying the app's prefix reach onBroadcastCallback.
		registerReceiver(m_BroadcastReceiver, filter);
	}
	
	private void onBroadcastCallback(Intent intent)
	{
	    String action = intent.getAction();
	    String prefix = AppConst.BroadcastConfig.BROADCAST_PREFIX;
	    
	    if(action.equals(prefix + AppConst.BroadcastConfig.HOMEWORK_UPLOAD))
	    {
	    	String strClassCode = intent.getStringExtra(AppConst.IntentDataKey.CLASS_CODE);
	    	// Without a class code or a tapped entry there is no count to raise, so the broadcast
	    	// is ignored.
	    	if(strClassCode != null && m_ReplayClass != null)
	    	{
		    	ReplayClassInfos classInfos = m_ReplayClass.getClasses();		    	
		    	int count = classInfos.size();
		    	for(int i=0;i<count;i++)
		    	{
		    		ReplayClassInfo classInfo = classInfos.get(i);
		    		// Only the first class with a matching code is raised by one. For example, a
		    		// class at corrects 2 becomes 3. The grid is then refreshed, and getView sums
		    		// the new totals.
		    		if(strClassCode.equals(classInfo.getClassCode()))
		    		{
		    			classInfo.setCorrects(classInfo.getCorrects()+1);
		    			break;
		    		}
		    	}
		    	m_ListAdapter.notifyDataSetChanged();
	    	}
	    }
	}

	private void setReplayDate()
	{
		Date dtDate = m_SeleCalendar.getTime();
	    String strDate = DateUtility.format(dtDate, "yyyy年MM月dd日");
	    m_TextViewDate.setText(strDate);
	    
	    long nTaskDate = DateUtility.getUnixTime(dtDate);
	    loadReplayClass(nTaskDate);
	}	

	/**
	 * Sums over all of the entry's classes, with x as corrects and y as replies. For example,
	 * classes at (2 corrects, 5 replies) and (1, 3) give Point(3, 8). An empty list gives (0, 0).
	 */
	private Point calcReplayCount(ReplayClassInfos classInfos)
	{		
		int corrects=0,replys=0;
    	int count = classInfos.size();    	
    	for(int i=0;i<count;i++)
    	{
    		ReplayClassInfo classInfo = classInfos.get(i);
    		corrects += classInfo.getCorrects();
    		replys += classInfo.getReplys();
    	}	
    	Point pt = new Point(corrects, replys);
    	return pt;
	}
	
	/**
	 * Shows a loading dialog, then asks HttpApi for the user's replay classes on that timestamp.
	 * Any exception is caught and returned as the result, so onExecuteResult receives a
	 * ReplayClasses, null or an Exception.
	 */
	private void loadReplayClass(long taskdate)
	{
		String info = getString(R.string.homework_reply_load_replay_class);
		m_LoadingDialog = ComFunction.loadingView(this, info);
		
		new EasyThread<Object>(){
			@Override
			protected Object doBackground(){		
				Object objResult;
	        	try
	        	{	        	    
	        	    String usercode = AsApp.Homework.Identity.getUserCode();
	        	    
	        		HttpApi api = new HttpApi();	    			        		
	        		objResult = api.getReplayClass(usercode, taskdate);
	        	}
	        	catch(Exception e)
	        	{
	        		objResult = e;
	        	}
	        	return objResult;
			}

			@Override
			protected void onExecuteResult(Object t){
				if(m_LoadingDialog!=null){ m_LoadingDialog.dismiss(); }

				// A null result is treated as an empty list rather than an error. Any other type
				// is cast to Exception for the error dialog.
				if(t==null||t.getClass()==ReplayClasses.class)
	        	{
	        		if(t==null){ m_ReplayClasses = new ReplayClasses(); }
	        		else { m_ReplayClasses = (ReplayClasses) t; }
	        		
	        		// The adapter is attached only here, after m_ReplayClasses is set, because its
	        		// getCount would fail on a null list.
	        		m_GridViewMaterial.setAdapter(m_ListAdapter);
	        		m_ListAdapter.notifyDataSetChanged();	        		
	        	}
	        	else
	        	{
	        		String info = getString(R.string.homework_reply_load_replay_class_failed);
	        		String error = ((Exception) t).toString();
	        		ComFunction.showError(m_Context, info, error);
	        	}
			}    	
	    };
	}

	public void onReplyDateDec(View v)
	{
		// Calendar is lenient by default, so day 0 rolls back into the previous month. For
		// example, 1 March becomes the last day of February.
		int day = m_SeleCalendar.get(Calendar.DAY_OF_MONTH) - 1;
		m_SeleCalendar.set(Calendar.DAY_OF_MONTH, day);
		setReplayDate();
	}
	
	public void onReplyDateInc(View v)
	{
		// Leniency also carries an overflow forward. For example, day 32 of January becomes 1
		// February.
		int day = m_SeleCalendar.get(Calendar.DAY_OF_MONTH) + 1;
		m_SeleCalendar.set(Calendar.DAY_OF_MONTH, day);
		setReplayDate();
	}
	
	public void onSelectDateClick(View v)
	{
	    int y = m_SeleCalendar.get(Calendar.YEAR);
	    int m = m_SeleCalendar.get(Calendar.MONTH);
	    int d = m_SeleCalendar.get(Calendar.DAY_OF_MONTH);
        
	    DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
	    	boolean bFirst = true;
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int day) 
			{ 
				// bFirst makes the listener act on its first onDateSet call only, so one dialog
				// triggers at most one reload.
				if(bFirst)
				{
					bFirst=false; 
					m_SeleCalendar.set(year, month, day);
					setReplayDate();
				}
			}	    	
	    }, y, m, d);	    

	    //hide the calendar view of the date picker
	    dialog.getDatePicker().setCalendarViewShown(false);	    
	    
	    //display dialog
	    dialog.show();
	}
	
	public class ViewHolder
	{
		private TextView TextViewCourse;
		private TextView TextViewMaterial;
		private TextView TextViewReplayCount;
		private TextView TextViewCorrectCount;
	}
	private class ListAdapter extends BaseAdapter
	{
        @Override
		public int getCount(){
			// m_ReplayClasses is never null here, because the adapter is attached only after
			// loadReplayClass sets it.
			return m_ReplayClasses.size();
		}

		@Override
		public Object getItem(int position){
			return m_ReplayClasses.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@SuppressLint("DefaultLocale")
        @Override
		public View getView(int position, View view, ViewGroup parent)
		{
			ViewHolder vh;			
			if(view==null)
	    	{
	    		view = View.inflate(m_Context, R.layout.activity_homework_replay_main_listview_item, null);
	    		vh = new ViewHolder();
	    		vh.TextViewCourse = (TextView)view.findViewById(R.id.textViewCourse);	    		
	    		vh.TextViewMaterial = (TextView)view.findViewById(R.id.textViewMaterial);
	    		vh.TextViewReplayCount = (TextView)view.findViewById(R.id.textViewReplayCount);
	    		vh.TextViewCorrectCount = (TextView)view.findViewById(R.id.textViewCorrectCount);
	    		// The holder is stored under a resource-id tag key, and reused views read it back
	    		// under the same key.
	    		view.setTag(com.jalvodor.homework.lib.R.string.app_name, vh);
	    	}
	        else
	        {
	        	vh = (ViewHolder) view.getTag(com.jalvodor.homework.lib.R.string.app_name);
	        }
			
	        ReplayClass replayClass = m_ReplayClasses.get(position);
        
	        Subjects subjects = AsApp.Homework.SubjectsInfo;
	        Subject subject = subjects.existSubjectCode(replayClass.getSubjectCode());
	        // A subject code missing from the cached SubjectsInfo leaves the course label empty
	        // instead of failing.
	        String caption = (subject==null)? "" : subject.getSubjectName();
	        vh.TextViewCourse.setText(caption);
	        
	        caption = replayClass.getMaterialName();
	        vh.TextViewMaterial.setText(caption);

	        Point pt = calcReplayCount(replayClass.getClasses());	        
	        caption = getString(R.string.homework_reply_correct_count);
	        // Each count is appended to its label as HTML, so Html.fromHtml renders only the
	        // number in the highlight color.
	        caption += "<font color='#FFC500'>" + pt.x + "</font>";
	        vh.TextViewCorrectCount.setText(Html.fromHtml(caption));
	        
	        caption = getString(R.string.homework_reply_reply_count);
	        caption += "<font color='#FFC500'>" + pt.y + "</font>";
	        vh.TextViewReplayCount.setText(Html.fromHtml(caption));	        
			return view;
		}    	
	}
}
