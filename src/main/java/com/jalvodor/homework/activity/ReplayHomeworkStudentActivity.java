/*
 * Lists the students of each class for one replay material, marks each student by the state of
 * their answer sheet, and opens the reply screen for a sheet that is not yet approved. The task
 * date and the ReplayClass arrive as Intent extras. loadClass builds one radio button per known
 * class and loads the first class. loadStudent takes that class's students from the cached map and
 * fetches the material's sheets. HOMEWORK_UPLOAD broadcasts mark a sheet approved by the student
 * index that was passed to the reply screen.
 */
package com.jalvodor.homework.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvodor.active.baseclass.BaseActivity;
import com.jalvodor.active.config.AppConst;
import com.jalvodor.active.thread.EasyThread;
import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.homework.AsApp;
import com.jalvodor.homework.model.Classes;
import com.jalvodor.homework.model.ReplayClass;
import com.jalvodor.homework.model.ReplayClassInfo;
import com.jalvodor.homework.model.ReplayClassInfos;
import com.jalvodor.homework.model.ReplaySheet;
import com.jalvodor.homework.model.ReplaySheets;
import com.jalvodor.homework.model.Student;
import com.jalvodor.homework.model.Students;
import com.jalvodor.homework.teacher.R;
import com.jalvodor.http.utils.HttpApi;

import java.util.Map;

public class ReplayHomeworkStudentActivity extends BaseActivity
{
	private AlertDialog m_LoadingDialog;	
	private HorizontalScrollView m_HorScrollViewClass;
	
	private GridView m_GridViewStudent;
	private ListAdapter m_ListAdapter;	
		
	private BroadcastReceiver m_BroadcastReceiver;	
	
    /**
     * Read from the TASK_DATE extra, and 0 when it is absent. It is sent with the sheet request
     * and passed to the reply screen.
     */
    private long m_nTaskDate;
	private String m_strClassCode;
	/**
	 * Cached students keyed by class code. A class with no entry shows an empty grid.
	 */
	private Map<String,Students> m_MapStudents;
	/**
	 * The selected class's students. Grid positions and REPLY_SHEET_INDEX values are indexes into
	 * this list.
	 */
	private Students m_Students;
	private ReplaySheets m_ReplaySheets;
	
	/**
	 * Required: loadClass and the sheet request dereference it without a null check.
	 */
	private ReplayClass m_ReplayClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_homework_replay_student);

        init();
	}
	
	@Override
	protected void onDestroy()
	{
		if(m_BroadcastReceiver!=null){ unregisterReceiver(m_BroadcastReceiver); }
		super.onDestroy();
	}

	private void init()
	{
	    m_HorScrollViewClass = (HorizontalScrollView)findViewById(R.id.horizontalScrollViewClass);
        m_GridViewStudent = (GridView)findViewById(R.id.gridViewStudent);
        m_ListAdapter = new ListAdapter();

	    m_MapStudents = AsApp.Homework.StudentsInfo;
	    
	    Intent intent = getIntent();
	    m_nTaskDate = intent.getLongExtra(AppConst.IntentDataKey.TASK_DATE, 0);
	    m_ReplayClass = (ReplayClass)intent.getSerializableExtra(AppConst.IntentDataKey.REPLAY_CLASS);
	    
	    loadClass();
	    
	    createBroadcast();
  	    
  	    m_GridViewStudent.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    @Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
		    	// A student with no sheet has posted nothing, and an approved sheet is already
		    	// finished. Only the remaining case opens the reply screen.
		    	Student student = m_Students.get(position);
				ReplaySheet sheet = m_ReplaySheets.existStudent(student.getUserCode());
				if(sheet==null)
				{
					String info = getString(R.string.homework_reply_not_post);
					ComFunction.MsgBox(m_Context, info);							
				}
				else if(sheet.isApproved())
				{
					String info = getString(R.string.homework_reply_finished);
					ComFunction.MsgBox(m_Context, info);							
				}
				else
				{
					Intent intent = new Intent(m_Context, ReplayHomeworkActivity.class);
					intent.putExtra(AppConst.IntentDataKey.CLASS_CODE, m_strClassCode);					
					intent.putExtra(AppConst.IntentDataKey.TASK_DATE, m_nTaskDate);
					intent.putExtra(AppConst.IntentDataKey.SHEET_ID, sheet.getSheetId());	
					// The grid position is passed along so that a later HOMEWORK_UPLOAD broadcast
					// can name the student through the same index.
					intent.putExtra(AppConst.IntentDataKey.REPLY_SHEET_INDEX, position);
					intent.putExtra(AppConst.IntentDataKey.SHEET, sheet);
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
		registerReceiver(m_BroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}
	
	private void onBroadcastCallback(Intent intent)
	{
	    String action = intent.getAction();
	    String prefix = AppConst.BroadcastConfig.BROADCAST_PREFIX;
	    
	    if(action.equals(prefix + AppConst.BroadcastConfig.HOMEWORK_UPLOAD))
	    {
	    	// The default of -1 and the range check against the current student list reject
	    	// broadcasts without a usable index, as well as broadcasts arriving before students or
	    	// sheets are loaded.
	    	int nReplySheetIndex = intent.getIntExtra(AppConst.IntentDataKey.REPLY_SHEET_INDEX, -1);
	    	if(m_Students==null || m_ReplaySheets==null
	    			|| nReplySheetIndex<0 || nReplySheetIndex>=m_Students.size())
	    	{
	    		return;
	    	}
	    	Student student = m_Students.get(nReplySheetIndex);
	    	if(student!=null)
	    	{
	    		ReplaySheet sheet = m_ReplaySheets.existStudent(student.getUserCode());
	    		if(sheet!=null)
	    		{
	    			// The sheet changes in place, so notifyDataSetChanged is enough to redraw that
	    			// student with the approved background.
	    			sheet.setApproved(true);
	    		}
	    		m_ListAdapter.notifyDataSetChanged();
	    	}
	    }
	}
	
	private void loadClass()
	{
		LinearLayout layout = new LinearLayout(m_Context);
		m_HorScrollViewClass.removeAllViews();
		
		RadioGroup radioGroup = new RadioGroup(m_Context);
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		
		String strFirstClassCode = null;
		Classes classes = AsApp.Homework.ClassesInfo;
		// Each button's tag holds its index into this list, which the click handler uses to get
		// the class code back.
		ReplayClassInfos replayClassInfos = m_ReplayClass.getClasses();		
    	int count = replayClassInfos.size();
    	for(int i=0;i<count;i++)
    	{
    		ReplayClassInfo replayClassInfo = replayClassInfos.get(i);
    		// The first class code is taken from index 0 even when that class has no button
    		// because ClassesInfo lacks it.
    		if(i==0)
    		{
    			strFirstClassCode = replayClassInfo.getClassCode();
    		}
    		
    		com.jalvodor.homework.model.Class clazz = classes.existClass(replayClassInfo.getClassCode());
    		if(clazz!=null)
    		{
	    		RadioButton radioButton = createRadioButton(clazz.getClassName(), R.drawable.radio_class_selector); 
	    		radioButton.setTag(i);
	    		radioButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						RadioButton radioButton = (RadioButton)v;
						Integer index = (Integer) radioButton.getTag();
			    		
						ReplayClassInfos replayClassInfos = m_ReplayClass.getClasses();
						ReplayClassInfo replayClassInfo = replayClassInfos.get(index);
						loadStudent(replayClassInfo.getClassCode());
					}	    			
	    		});
	    			    		
	    		radioGroup.addView(radioButton);	    		
	    		
	    		// Only a button at index 0 is pre-checked. setChecked does not run the click
	    		// listener, which is why the first class is loaded separately below.
	    		if(i==0){ radioButton.setChecked(true); }    			
    		}
    	}
    	layout.addView(radioGroup);
    	m_HorScrollViewClass.addView(layout);
			    	
    	//because the radiobutton onClick event is not fired automatically when addView method is executed. 
    	if(strFirstClassCode!=null) { loadStudent(strFirstClassCode); }		
	}
	
	private void loadStudent(String strClassCode)
	{
		// Recorded before any loading so that the reply screen is opened with the class currently
		// shown.
		m_strClassCode = strClassCode;
		
		// When the map has no entry for the class, no sheets are requested, m_Students is left
		// null and the grid shows no students.
		m_Students = m_MapStudents.get(strClassCode);
		if(m_Students!=null)
		{
			String info = getString(R.string.homework_reply_load_replay_sheet);
			m_LoadingDialog = ComFunction.loadingView(this, info);
			
			new EasyThread<Object>(){
				@Override
				protected Object doBackground(){		
					Object objResult;
		        	try
		        	{		        		
		        		String usercode = AsApp.Homework.Identity.getUserCode();
		        		String materialcode = m_ReplayClass.getMaterialCode();
		        		HttpApi api = new HttpApi();				    			        		
		        		// The request depends on the user, the date and the material, not on the
		        		// selected class.
		        		objResult = api.getReplaySheet(usercode, m_nTaskDate, materialcode);
		        	}
		        	catch(Exception e)
		        	{
		        		objResult =e;
		        	}
		        	return objResult;
				}
	
				@Override
				protected void onExecuteResult(Object t){
					if(m_LoadingDialog!=null){ m_LoadingDialog.dismiss(); }
	
					// Here a null result counts as a failure, and a short message replaces the
					// error details.
					if(t==null)
					{
						String info = getString(R.string.homework_reply_load_replay_sheet_failed);
						ComFunction.MsgBox(m_Context, info);
					}
					else if(t.getClass()==ReplaySheets.class)
		        	{
		        		m_ReplaySheets = (ReplaySheets) t;
		        		// The adapter is attached only after both the students and the sheets are
		        		// set, because getView reads m_ReplaySheets.
		        		m_GridViewStudent.setAdapter(m_ListAdapter);
		        		m_ListAdapter.notifyDataSetChanged();
		        	}
		        	else
		        	{
		        		String info = getString(R.string.homework_reply_load_replay_sheet_failed);
		        		String error = ((Exception) t).toString();
		        		ComFunction.showError(m_Context, info, error);
		        	}
				}    	
		    };			
		}
		else
		{
			// Detaching the adapter keeps getCount from running on the null student list.
			m_GridViewStudent.setAdapter(null);
		}
	}
	
	private RadioButton createRadioButton(String caption, int selector)
	{
		RadioButton radioButton = new RadioButton(m_Context);
		radioButton.setText(caption);
		radioButton.setPadding(90, 0, 0, 0);            					
		radioButton.setBackgroundResource(selector);
		// The transparent button drawable hides the radio mark, so the selector background alone
		// shows which class is checked.
		radioButton.setButtonDrawable(android.R.color.transparent);
		return radioButton;
	}
	
	public class ViewHolder
	{
		private TextView TextViewStudent;
	}
	private class ListAdapter extends BaseAdapter
	{
        @Override
		public int getCount(){
			// m_Students is non-null here, since the adapter is attached only when it is set and
			// is detached otherwise.
			return m_Students.size();
		}

		@Override
		public Object getItem(int position){
			return m_Students.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			ViewHolder vh;			
			if(view==null)
	    	{
	    		view = View.inflate(m_Context, R.layout.activity_homework_replay_student_listview_item, null);
	    		vh = new ViewHolder();
	    		vh.TextViewStudent = (TextView)view.findViewById(R.id.textViewStudent);
	    		view.setTag(com.jalvodor.homework.lib.R.string.app_name, vh);
	    	}
	        else
	        {
	        	vh = (ViewHolder) view.getTag(com.jalvodor.homework.lib.R.string.app_name);
	        }
			
	        Student student = m_Students.get(position);
	        String caption = student.getUserName();
	        vh.TextViewStudent.setText(caption);
	        
	        ReplaySheet sheet = m_ReplaySheets.existStudent(student.getUserCode());
	        // No sheet gives not_answer, an approved sheet gives reply, and any other sheet gives
	        // not_reply.
	        int drawable = (sheet==null)? R.drawable.not_answer:
	        	(sheet.isApproved())? R.drawable.reply:
	        	R.drawable.not_reply;
	        vh.TextViewStudent.setBackgroundResource(drawable);
	        
			return view;
		}    	
	}
}
