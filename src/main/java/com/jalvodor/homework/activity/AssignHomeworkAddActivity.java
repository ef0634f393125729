/*
 * Lets a teacher build a homework assignment by choosing a course, one or more classes, a chapter
 * and a sheet, then hands the choices back to the calling activity. Courses are built at start
 * from teaching records already held in AsApp.Homework. Picking a course rebuilds the class row
 * from that cached data and fetches chapters over HTTP. Picking a chapter fetches its sheets; each
 * fetch runs on an EasyThread behind a loading dialog. Choices are kept in the m_ fields, and a
 * new upstream choice clears the ones below it before onOKClick validates them and packs them into
 * an Intent.
 */
package com.jalvodor.homework.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvodor.active.baseclass.BaseActivity;
import com.jalvodor.active.config.AppConst;
import com.jalvodor.active.thread.EasyThread;
import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.homework.AsApp;
import com.jalvodor.homework.model.Chapter;
import com.jalvodor.homework.model.Chapters;
import com.jalvodor.homework.model.Classes;
import com.jalvodor.homework.model.Sheet;
import com.jalvodor.homework.model.Sheets;
import com.jalvodor.homework.model.Subject;
import com.jalvodor.homework.model.Subjects;
import com.jalvodor.homework.model.Teachive;
import com.jalvodor.homework.model.Teachives;
import com.jalvodor.homework.teacher.R;
import com.jalvodor.http.utils.HttpApi;

import java.util.ArrayList;

/**
 * 功能：布置作业
 */
public class AssignHomeworkAddActivity extends BaseActivity {
	
	/**
	 * Within this class RESULT_OK hides Activity.RESULT_OK, which is -1, so the caller has to
	 * compare the returned code with these values, 1 and 2.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 2;
	
	/**
	 * Each scroll view holds one selection row. A row is rebuilt by removing all its views and
	 * adding a new LinearLayout.
	 */
	private HorizontalScrollView m_HorScrollViewCourse;
	private HorizontalScrollView m_HorScrollViewClass;
	private HorizontalScrollView m_HorScrollViewChapter;
	private HorizontalScrollView m_HorScrollViewSheet;
	/**
	 * Shared by loadChapter and loadSheet. Each call replaces it, and the fetch callback dismisses
	 * whatever dialog the field holds when the result arrives.
	 */
	private AlertDialog m_LoadingDialog;
	
	/**
	 * The first three come from AsApp.Homework in init; m_Chapters and m_Sheets are replaced by
	 * every successful fetch, and click handlers index into them by tag.
	 */
	private Classes m_Classes;
	private Subjects m_Subjects;
	private Teachives m_Teachives;
	private Chapters m_Chapters;
	private Sheets m_Sheets;
	
	/**
	 * Current choices. m_Sheet stays null until a sheet button is clicked, and onOKClick refuses
	 * to finish while it is null.
	 */
	private Teachive m_Teachive;
	private Chapter m_Chapter;
	private Sheet m_Sheet;
	
	/**
	 * Positions, within m_Teachive.getClassCodes(), of the checked classes, in the order they were
	 * checked; these are not positions in m_Classes.
	 */
	private ArrayList<Integer> m_arrClassIndex;
	/**
	 * Material code of the chosen course; loadSheet reads it when its request runs, together with
	 * the chapter code.
	 */
	private String m_strMaterialCode;
	
	/**
	 * 创建Activity视图。
	 */
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_assign_add);
		init();
    }
	
	/**
	 * 窗口初始化。
	 */
	private void init() {
		m_Sheet = null;
		m_arrClassIndex = new ArrayList<Integer>();
		
		// These shared lists must already be filled before the activity starts, because
		// loadSubject reads m_Teachives and m_Subjects without a null check.
		m_Classes = AsApp.Homework.ClassesInfo;
		m_Subjects = AsApp.Homework.SubjectsInfo;
		m_Teachives = AsApp.Homework.TeachivesInfo;
		
		m_HorScrollViewCourse = (HorizontalScrollView)findViewById(R.id.horizontalScrollViewCourse);
		m_HorScrollViewClass = (HorizontalScrollView)findViewById(R.id.horizontalScrollViewClass);
		m_HorScrollViewChapter = (HorizontalScrollView)findViewById(R.id.horizontalScrollViewChapter);
		m_HorScrollViewSheet = (HorizontalScrollView)findViewById(R.id.horizontalScrollViewSheet);
		
		loadSubject();
	}
	
	/**
	 * 创建一个单选按钮控件。
	 * @param strText 标题
	 * @param nSelector 背景图片ID
	 */
	private RadioButton createRadioButton(String strText, int nSelector) {
		// Width is in pixels. The transparent button drawable hides the radio circle, so the
		// selector background is the only sign that the button is checked.
		RadioButton oRadioButton = new RadioButton(m_Context);
		oRadioButton.setText(strText);
		oRadioButton.setGravity(Gravity.CENTER);
		oRadioButton.setPadding(0, 0, 10, 5);
		oRadioButton.setBackgroundResource(nSelector);
		oRadioButton.setButtonDrawable(android.R.color.transparent);
		oRadioButton.setWidth(240);
		return oRadioButton;
	}
	
	/**
	 * 创建一个多选按钮控件。
	 * @param strText 标题
	 * @param nSelector 背景图片ID
	 */
	private CheckBox createCheckButton(String strText, int nSelector) {
		// Same styling as createRadioButton but narrower, at 140 pixels and with no padding, for
		// class names.
		CheckBox oCheckBox = new CheckBox(m_Context);
		oCheckBox.setText(strText);
		oCheckBox.setGravity(Gravity.CENTER);
		oCheckBox.setWidth(140);
		oCheckBox.setBackgroundResource(nSelector);
		oCheckBox.setButtonDrawable(android.R.color.transparent);
		return oCheckBox;
	}
	
	/**
	 * 加载课程。
	 */
	private void loadSubject() {
		LinearLayout oLinearLayout = new LinearLayout(m_Context);
		RadioGroup oRadioGroup = new RadioGroup(m_Context);
		oRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		
		// Records whose subject code is not found in m_Subjects get no button. The tag still
		// stores the record's own position n, so with records 0, 1, 2 where 1 is skipped, the
		// second button carries tag 2 and a click reads m_Teachives.get(2).
		int nTeachiveCount = m_Teachives.size();
		for (int n=0; n<nTeachiveCount; n++) {
			Teachive oTeachive = m_Teachives.get(n);
			Subject oSubject = m_Subjects.existSubjectCode(oTeachive.getSubjectCode());
			
			if (oSubject == null) {
				continue;
			}
			
			// The subject name and the material name are shown as two blocks separated by a blank
			// line.
			String strText = String.format("%s\n\n%s", oSubject.getSubjectName(), oTeachive.getMaterialName());
			RadioButton oRadioButton = createRadioButton(strText, R.drawable.radio_course_selector);
			oRadioButton.setTag(Integer.valueOf(n));
			oRadioButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RadioButton oRadioButton = (RadioButton)v;
					Integer index = (Integer)oRadioButton.getTag();
					
					// A new course makes the earlier sheet and class choices meaningless, so they
					// are cleared first. The chapter row is only replaced when the chapter fetch
					// returns.
					m_HorScrollViewSheet.removeAllViews();
					m_arrClassIndex.clear();
					m_Sheet = null;
					m_Teachive = m_Teachives.get(index);
					m_strMaterialCode = m_Teachive.getMaterialCode();
					
					loadChapter(m_strMaterialCode);
					loadClass(m_strMaterialCode);
				}
			});
			
			oRadioGroup.addView(oRadioButton);
		}
		
		oLinearLayout.addView(oRadioGroup);
		m_HorScrollViewCourse.addView(oLinearLayout);
	}
	
	/**
	 * 加载班级。
	 * @param strMaterialCode 教材代码
	 */
	private void loadClass(String strMaterialCode) {
		LinearLayout oLinearLayout = new LinearLayout(m_Context);
		m_HorScrollViewClass.removeAllViews();
		
		// Tags use the position in the full class code list, not the button count. For codes [A,
		// B, C] where B is unknown, A gets tag 0 and C gets tag 2, so onOKClick's get(nIndex)
		// finds the same code again.
		ArrayList<String> arrClassCode = m_Teachive.getClassCodes();
		int nCount = arrClassCode.size();
		for (int n=0; n<nCount; n++) {
			String strClassCode = arrClassCode.get(n);
			com.jalvodor.homework.model.Class oClass = m_Classes.existClass(strClassCode);
			
			if (oClass == null) {
				continue;
			}
			
			CheckBox oCheckBox = createCheckButton(oClass.getClassName(), R.drawable.check_class_selector);
			oCheckBox.setTag(Integer.valueOf(n));
			oCheckBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox oCheckBox = (CheckBox)v;
					Integer index = (Integer)oCheckBox.getTag();
					
					// The class is looked up again at click time from the tag, so a class that can
					// no longer be found shows a message and leaves the checked list unchanged.
					ArrayList<String> arrClassCode = m_Teachive.getClassCodes();
					String strClassCode = arrClassCode.get(index);
					com.jalvodor.homework.model.Class oClass = m_Classes.existClass(strClassCode);
					
					if (oClass == null) {
						String strMessage = getString(R.string.homework_assign_class_not_exists);
						ComFunction.MsgBox(m_Context, strMessage);
						return;
					}
					
					if (oCheckBox.isChecked()) {
						m_arrClassIndex.add(index);
					} else {
						// remove(int) removes by position, so only the first entry equal to this
						// index is dropped; for the list [2, 0], unchecking tag 0 leaves [2].
						int nCount = m_arrClassIndex.size();
						for (int n=0; n<nCount; n++) {
							if (m_arrClassIndex.get(n).intValue() == index.intValue()) {
								m_arrClassIndex.remove(n);
								break;
							}
						}
					}
				}
			});
			
			oLinearLayout.addView(oCheckBox);
		}
		
		m_HorScrollViewClass.addView(oLinearLayout);
	}
	
	/**
	 * 加载教材的章节。
	 * @param strMaterialCode 教材代码
	 */
	private void loadChapter(String strMaterialCode) {
		// The dialog is shown at once, and the request runs in the EasyThread below.
		String strLoadingInfo = getString(R.string.homework_assign_load_chapter_info);
		m_LoadingDialog = ComFunction.loadingView(this, strLoadingInfo);
			
		new EasyThread<Object>() {
			@Override
			protected Object doBackground() {
				// Failures are returned as the result instead of thrown, so onExecuteResult tells
				// success from failure by the result's class.
				try {
					HttpApi oHttpApi = new HttpApi();
					return oHttpApi.getChapters(strMaterialCode);
				} catch(Exception exp) {
					return exp;
				}
			}
			
			@Override
			protected void onExecuteResult(Object oResult) {
				if (m_LoadingDialog != null) {
					m_LoadingDialog.dismiss();
				}
				// Only an object of exactly the Chapters class builds the row; any other result is
				// cast to Exception for the error dialog.
				if (oResult.getClass() == Chapters.class) {
					m_HorScrollViewChapter.removeAllViews();
					
					LinearLayout oLinearLayout = new LinearLayout(m_Context);
					RadioGroup oRadioGroup = new RadioGroup(m_Context);
					oRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
					m_Chapters = (Chapters)oResult;
					
					int nCount = m_Chapters.size();
					for (int n=0; n<nCount; n++) {
						Chapter oChapter = m_Chapters.get(n);							
						RadioButton oRadioButton = createRadioButton(oChapter.getChapterName(), R.drawable.radio_chapter_selector);
						oRadioButton.setTag(Integer.valueOf(n));
						oRadioButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								RadioButton oRadioButton = (RadioButton)v;
								Integer index = (Integer)oRadioButton.getTag();
								
								// A different chapter discards the sheet choice before its sheets
								// are fetched.
								m_Sheet = null;
								m_Chapter = m_Chapters.get(index);
								loadSheet(m_Chapter.getChapterCode());
							}
						});
						
						oRadioGroup.addView(oRadioButton);
					}
					
					oLinearLayout.addView(oRadioGroup);
					m_HorScrollViewChapter.addView(oLinearLayout);
				} else {
					m_HorScrollViewChapter.removeAllViews();
					String strInfo = getString(R.string.homework_assign_load_chapter_failed);
					String strError = ((Exception)oResult).toString();
					ComFunction.showError(m_Context, strInfo, strError);
				}
			}
		};
	}
	
	/**
	 * 加载章节的试卷。
	 * @param strChapterCode 章节代码
	 */
	private void loadSheet(String strChapterCode) {
		String strLoadingInfo = getString(R.string.homework_assign_load_sheet_info);
		m_LoadingDialog = ComFunction.loadingView(this, strLoadingInfo);
			
		new EasyThread<Object>() {
			@Override
			protected Object doBackground() {
				try {
					HttpApi oHttpApi = new HttpApi();
					return oHttpApi.getSheet(m_strMaterialCode, strChapterCode, true);
				} catch(Exception exp) {
					return exp;
				}
			}
			
			@Override
			protected void onExecuteResult(Object oResult) {
				if (m_LoadingDialog != null) {
					m_LoadingDialog.dismiss();
				}
				// A null result or an empty Sheets list clears the row and shows the empty-sheet
				// message, so the next branch only ever sees a non-empty list.
				if (oResult == null || oResult instanceof Sheets && ((Sheets)oResult).isEmpty()) {
					m_HorScrollViewSheet.removeAllViews();
					String strInfo = getString(R.string.homework_assign_sheet_empty);
					ComFunction.MsgBox(m_Context, strInfo);
				} else if (oResult.getClass() == Sheets.class) {
					m_HorScrollViewSheet.removeAllViews();
					
					LinearLayout oLinearLayout = new LinearLayout(m_Context);
					RadioGroup oRadioGroup = new RadioGroup(m_Context);
					oRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
					m_Sheets = (Sheets)oResult;
					
					int nCount = m_Sheets.size();
					for (int n=0; n<nCount; n++) {
						Sheet oSheet = m_Sheets.get(n);							
						RadioButton oRadioButton = createRadioButton(oSheet.getSheetName(), R.drawable.radio_sheet_selector);
						oRadioButton.setTag(Integer.valueOf(n));
						oRadioButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								RadioButton oRadioButton = (RadioButton)v;
								Integer index = (Integer)oRadioButton.getTag();															
								m_Sheet = m_Sheets.get(index);
							}
						});
						
						oRadioGroup.addView(oRadioButton);
					}
					
					oLinearLayout.addView(oRadioGroup);
					m_HorScrollViewSheet.addView(oLinearLayout);
				} else {
					m_HorScrollViewSheet.removeAllViews();
					String strInfo = getString(R.string.homework_assign_load_sheet_failed);
					String strError = ((Exception)oResult).toString();
					ComFunction.showError(m_Context, strInfo, strError);
				}
			}
		};
	}
	
	/**
	 * 确定按钮事件。
	 * @param v 按钮对象
	 */
	public void onOKClick(View v) {
		// Classes are checked before the sheet, so with neither chosen only the class prompt is
		// shown.
		if (m_arrClassIndex.size() == 0) {
			String strMessage = getString(R.string.homework_assign_class_select);
			ComFunction.MsgBox(m_Context, strMessage);
			return;
		}
		
		if (m_Sheet == null) {
			String strMessage = getString(R.string.homework_assign_sheet_select);
			ComFunction.MsgBox(m_Context, strMessage);
			return;
		}
		
		// Indices are resolved against the current teaching record's class codes in checked order;
		// a class that can no longer be found is left out without a message.
		Classes oClasses = new Classes();
		int nCount = m_arrClassIndex.size();
		for (int n=0; n<nCount; n++) {
			int nIndex = m_arrClassIndex.get(n);
			ArrayList<String> arrClassCode = m_Teachive.getClassCodes();
			String strClassCode = arrClassCode.get(nIndex);
			com.jalvodor.homework.model.Class oClass = m_Classes.existClass(strClassCode);
			
			if (oClass != null) {
				oClasses.add(oClass);
			}
		}
		
		// The teaching record, chosen classes, chapter and sheet travel under the four ASSIGN_
		// keys; the chapter is whichever chapter was clicked last.
		Intent oIntent = new Intent();
		oIntent.putExtra(AppConst.IntentDataKey.ASSIGN_TEACHIVE, m_Teachive);
		oIntent.putExtra(AppConst.IntentDataKey.ASSIGN_CLASS, oClasses);
		oIntent.putExtra(AppConst.IntentDataKey.ASSIGN_CHAPTER, m_Chapter);
		oIntent.putExtra(AppConst.IntentDataKey.ASSIGN_SHEET, m_Sheet);
		
		setResult(RESULT_OK, oIntent);
		finish();
	}
	
	/**
	 * 取消按钮事件。
	 * @param v 按钮对象
	 */
	public void onCancelClick(View v) {
		// Cancel returns an empty Intent with RESULT_CANCEL, which is 2, and no choices.
		Intent oIntent = new Intent();
		setResult(RESULT_CANCEL, oIntent);
		finish();
	}
}
