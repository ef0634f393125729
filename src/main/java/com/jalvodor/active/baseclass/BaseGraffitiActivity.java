/*
 * Runs a drawing screen around a GraffitiHomeworkPaintView with buttons for color, pen width,
 * undo, clear, inserted text, a picture source and posting. init binds the views, which must
 * already be inflated, and sets the picture named by the intent extra as the background. The click
 * handlers open dialogs, and the dialog views call back into onColorSelect, onTextSize and the
 * onInsertText methods, which push the chosen values into the paint view. A camera or gallery
 * picture returns through onActivityResult and becomes the selectable background. m_bEnabled gates
 * each toolbar handler and stays false once onButtonPostClick has run.
 */
package com.jalvodor.active.baseclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.jalvodor.active.config.AppConst;
import com.jalvodor.active.graffiti.GraffitiHomeworkPaintView;
import com.jalvodor.active.utils.CameraUtils;
import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.homework.AsApp;
import com.jalvodor.homework.teacher.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BaseGraffitiActivity extends BaseActivity {
	/**
	 * Holds the last pen width picked in the width dialog and the last stroke color picked through
	 * onColorSelect.
	 */
	protected int m_nWidth;
	protected int m_nColor;
	/**
	 * Set true by init and false by onButtonPostClick. Nothing in this class sets it back to true,
	 * so after posting every toolbar click does nothing.
	 */
	protected boolean m_bEnabled;

	protected String m_strFileName;
	/**
	 * Holds the path of the last camera or gallery picture, which onActivityResult sets.
	 */
	protected String m_strSelectFileName;
	/**
	 * Set by CameraUtils.selectPicFromCamera in the picture dialog and read by onActivityResult
	 * for REQUEST_CAMERA, so it has to be assigned before that result arrives.
	 */
	protected File m_CameraImage;

	protected GraffitiHomeworkPaintView m_PaintView;
	protected Button m_ButtonColor;
	protected Button m_ButtonChangeWidth;
	protected Button m_ButtonUndo;
	protected Button m_ButtonClear;
	protected Button m_ButtonInsertText;
	protected Button m_ButtonSnap;
	protected Button m_ButtonPost;
	
	/**
	 * Holds the text size chosen in the insert-text dialog, in pixels. It reaches the paint view
	 * only on OK, and because init sets it only once, an earlier choice carries over between
	 * dialogs.
	 */
	private int m_nInsertTextSize;
	/**
	 * Keeps the most recently shown dialog so that the handlers its views call can dismiss it or
	 * search its view tree.
	 */
	private AlertDialog m_DialogColorSelect;
	private AlertDialog m_DialogInsertText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * findViewById only finds views in the current content view, so the layout must be set before
	 * this runs.
	 */
	protected void init() {
		m_bEnabled = true;

		m_PaintView = (GraffitiHomeworkPaintView)findViewById(R.id.paintView);
		m_ButtonColor = (Button)findViewById(R.id.btn_change_color);
		m_ButtonChangeWidth = (Button)findViewById(R.id.btn_change_width);
		m_ButtonUndo = (Button)findViewById(R.id.btn_undo);
		m_ButtonClear = (Button)findViewById(R.id.btn_clear);
		m_ButtonInsertText = (Button)findViewById(R.id.btn_insert_text);
		m_ButtonSnap = (Button)findViewById(R.id.btn_snap);
		m_ButtonPost = (Button)findViewById(R.id.btn_post);
		m_nInsertTextSize = AppConst.GraffitiConfig.INSERT_TEXT_NORMAL;
		
		m_PaintView.setEnabled(true);
		// In a subclass this call dispatches to the subclass override, which may run before that
		// subclass has bound its own fields.
		setControlEnabled(true);
		
		m_strFileName = getIntent().getStringExtra(AppConst.IntentDataKey.IMAGE_FILENAME);
		// If the extra is missing or the file does not exist, the paint view keeps no background.
		if (m_strFileName != null) {
			File data = new File(m_strFileName);
			if (data.exists())
			{
				Bitmap bitmap = BitmapFactory.decodeFile(m_strFileName);
				m_PaintView.setBackgroundImage(bitmap);

				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						m_PaintView.postInvalidate();
					}
				};
				// new Handler() binds to the calling thread's looper, so the repaint request runs
				// on that thread 100 ms after init.
				new Handler().postDelayed(runnable, 100);
			}
		}	
	}

	/**
	 * Every button is null-checked, so a layout that lacks any of them still works. This changes
	 * only the widgets and leaves m_bEnabled as it is.
	 */
	protected void setControlEnabled(boolean bEnabled) {
		if (m_ButtonColor != null)
			m_ButtonColor.setEnabled(bEnabled);
		if (m_ButtonChangeWidth != null)
			m_ButtonChangeWidth.setEnabled(bEnabled);
		if (m_ButtonUndo != null)
			m_ButtonUndo.setEnabled(bEnabled);
		if (m_ButtonClear != null)
			m_ButtonClear.setEnabled(bEnabled);
		if (m_ButtonInsertText != null)
			m_ButtonInsertText.setEnabled(bEnabled);
		if (m_ButtonSnap != null)
			m_ButtonSnap.setEnabled(bEnabled);
		if (m_ButtonPost != null)
			m_ButtonPost.setEnabled(bEnabled);
	}

	/**
	 * An empty hook that runs after a new pen width has been applied to the paint view, for
	 * subclasses to override.
	 */
	protected void onButtonPenWidthListener(int nWidth) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bitmap bitmap = null;
		switch (requestCode) {
			case CameraUtils.REQUEST_CAMERA: // 照相
				if (resultCode == Activity.RESULT_OK) {
					// The path is recorded before decoding. Media-scanning the new file is left to
					// CameraUtils.updateFile.
					m_strSelectFileName = m_CameraImage.getAbsolutePath();
					CameraUtils.updateFile(this, m_CameraImage);
					bitmap = BitmapFactory.decodeFile(m_CameraImage.getAbsolutePath());
				} else
					return;
				break;
	
			case CameraUtils.REQUEST_PICTURE: {
				// picker was cancelled or returned nothing
				if (resultCode != Activity.RESULT_OK || data == null)
					return;
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
	
				// The path is kept for later use, but the bitmap is decoded from the content
				// stream, so the picture loads even when the path cannot be resolved.
				m_strSelectFileName = ComFunction.getAbsolutePath(this, uri);
	
				// Try-with-resources closes the stream on both success and error.
				try (InputStream in = cr.openInputStream(uri)) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					// the picture cannot be read: the background stays as it is
					e.printStackTrace();
					return;
				}
	
				break;
			}
		}
	
		// BitmapFactory returns null when the data cannot be decoded, and that value is passed on
		// unchanged.
		m_PaintView.setScroll(true);
		m_PaintView.setSelectBackgroundImage(bitmap);
		m_PaintView.postInvalidate();
	}

	/**
	 * onColorSelect dismisses the dialog stored here, so it must be shown through this method
	 * first.
	 */
	public void onButtonColorClick(View v) {
		if (m_bEnabled) {
			View ColorSelectView = LayoutInflater.from(this).inflate(R.layout.activity_color_select, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.graffiti_select_color));
			builder.setView(ColorSelectView);
			m_DialogColorSelect = builder.show();
		}
	}

	public void onButtonPenWidthClick(View v) {
		if (m_bEnabled) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.graffiti_set_width));

			// The list index maps to a width. The array is final because the click listener
			// captures it.
			final int[] widthKey = { AppConst.GraffitiConfig.PEN_WIDTH_FINE, AppConst.GraffitiConfig.PEN_WIDTH_NORMAL, AppConst.GraffitiConfig.PEN_WIDTH_THICK };
			String[] widthValue = { getResources().getString(R.string.graffiti_button_fine),
					getResources().getString(R.string.graffiti_button_normal),
					getResources().getString(R.string.graffiti_button_thick) };
			// The float width is truncated before matching. For example, 3.7 becomes 3. The
			// matching entry gets a bullet, and a width that matches none of the three constants
			// marks "fine".
			switch ((int)m_PaintView.getPenWidth()) {
			case AppConst.GraffitiConfig.PEN_WIDTH_FINE:
				widthValue[0] += " \u25cf";
				break;
			case AppConst.GraffitiConfig.PEN_WIDTH_NORMAL:
				widthValue[1] += " \u25cf";
				break;
			case AppConst.GraffitiConfig.PEN_WIDTH_THICK:
				widthValue[2] += " \u25cf";
				break;
			default:
				widthValue[0] += " \u25cf";
				break;
			}

			builder.setItems(widthValue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the list index 0 to 2, the same order as widthKey.
					m_nWidth = widthKey[which];
					m_PaintView.setPenWidth(m_nWidth);
					
					onButtonPenWidthListener(m_nWidth);
				}
			});
			builder.show();
		}
	}

	public void onButtonUndoClick(View v) {
		if (m_bEnabled) {
			m_PaintView.undo();
		}
	}

	public void onButtonClearClick(View v) {
		if (m_bEnabled) {
			m_PaintView.clear();
		}
	}

	/**
	 * Builds the insert-text dialog, prefilled with the paint view's current text, size and color.
	 */
	public void onButtonInsertTextClick(View v) {
		if (m_bEnabled) {
			View InsertTextView = LayoutInflater.from(this).inflate(R.layout.activity_insert_text, null);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(InsertTextView);

			RadioButton radioTextSmall = (RadioButton)InsertTextView.findViewById(R.id.radioTextSmall);
			// Each radio is drawn at its own size in pixels. getTextSize then returns that pixel
			// value, which is compared with the paint view's current size, so only the matching
			// radio starts checked. If none matches, none is checked.
			radioTextSmall.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConst.GraffitiConfig.INSERT_TEXT_SMALL);
			if (m_PaintView.getInsertTextSize() == (int)radioTextSmall.getTextSize()) {
				radioTextSmall.setChecked(true);
			}
			RadioButton radioTextNormal = (RadioButton)InsertTextView.findViewById(R.id.radioTextNormal);
			radioTextNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConst.GraffitiConfig.INSERT_TEXT_NORMAL);
			if (m_PaintView.getInsertTextSize() == (int)radioTextNormal.getTextSize()) {
				radioTextNormal.setChecked(true);
			}
			RadioButton radioTextBig = (RadioButton)InsertTextView.findViewById(R.id.radioTextBig);
			radioTextBig.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConst.GraffitiConfig.INSERT_TEXT_BIG);
			if (m_PaintView.getInsertTextSize() == (int)radioTextBig.getTextSize()) {
				radioTextBig.setChecked(true);
			}
			RadioButton radioTextLarger = (RadioButton)InsertTextView.findViewById(R.id.radioTextLarger);
			radioTextLarger.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConst.GraffitiConfig.INSERT_TEXT_LARGER);
			if (m_PaintView.getInsertTextSize() == (int)radioTextLarger.getTextSize()) {
				radioTextLarger.setChecked(true);
			}

			// Only children whose class is exactly Button take part, and each needs a
			// ColorDrawable background. The first swatch whose color equals the current text color
			// gets the bullet.
			LinearLayout linearLayout = (LinearLayout)InsertTextView.findViewById(R.id.layoutTextColor);
			int count = linearLayout.getChildCount();
			for(int i = 0; i < count; i ++) {
				View view = linearLayout.getChildAt(i);
				if (view.getClass() == Button.class) {
					Button button = (Button)view;
					if (m_PaintView.getInsertTextColor() == ((ColorDrawable)button.getBackground()).getColor()) {
						button.setText("\u25cf");
						break;
					}
				}
			}

			EditText editText = (EditText)InsertTextView.findViewById(R.id.editText);
			editText.setText(m_PaintView.getInsertText());
			
			// The dialog is resized after show to 70% of the screen in each direction. For
			// example, 1080x1920 gives 756x1344.
			m_DialogInsertText = builder.show();
			Point point = AsApp.ScreenSize;
			int dialog_width = (int)(point.x * 0.7);
			int dialog_height = (int)(point.y * 0.7);
			
			m_DialogInsertText.getWindow().setLayout(dialog_width, dialog_height);
		}
	}
	
	/**
	 * Entry 0 opens the camera and entry 1 the gallery. onActivityResult expects their results
	 * under REQUEST_CAMERA and REQUEST_PICTURE.
	 */
	public void onButtonSnapClick(View v) {
		if (m_bEnabled) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: // 照相
						m_CameraImage = CameraUtils.selectPicFromCamera(BaseGraffitiActivity.this);
						break;
					case 1: // 本地相片
						CameraUtils.selectPicFromSdCard(BaseGraffitiActivity.this);
						break;
					default:
						break;
					}
				}
			});
			builder.show();
		}
	}

	/**
	 * Once m_bEnabled is false, later clicks skip this branch, so posting is one-way here.
	 */
	public void onButtonPostClick(View v) {
		if (m_bEnabled) {
			m_bEnabled = false;
			
			setControlEnabled(false);
		}
	}

	/**
	 * v must be a Button with a ColorDrawable background. The color applies at once, and
	 * m_DialogColorSelect must be showing.
	 */
	public void onColorSelect(View v) {		
		Button button = (Button)v;
		m_nColor = ((ColorDrawable)button.getBackground()).getColor();
		m_PaintView.setColor(m_nColor);
		m_DialogColorSelect.dismiss();
	}

	/**
	 * Because onButtonInsertTextClick set each radio's size to its constant, this stores that
	 * constant truncated to int. It takes effect only in onInsertTextOKClick.
	 */
	public void onTextSize(View v) {
		RadioButton radioButton = (RadioButton)v;
		m_nInsertTextSize = (int)radioButton.getTextSize();
	}
	
	/**
	 * Clears the bullet from every swatch, then marks v. The color goes to the paint view
	 * immediately, so Cancel does not undo it.
	 */
	public void onInsertTextColorSelect(View v) {		
		LinearLayout linearLayout = (LinearLayout)m_DialogInsertText.findViewById(R.id.layoutTextColor);
		int count = linearLayout.getChildCount();
		for(int i = 0; i < count; i ++) {
			View view = linearLayout.getChildAt(i);
			if (view.getClass() == Button.class) {
				Button button = (Button)view;
				button.setText("");
			}
		}

		Button button = (Button)v;
		button.setText("\u25cf");
		
		int color = ((ColorDrawable)button.getBackground()).getColor();
		m_PaintView.setInsertTextColor(color);
	}

	/**
	 * Commits the text and the pending size, requests a redraw, asks for the soft keyboard to be
	 * hidden and closes the dialog.
	 */
	public void onInsertTextOKClick(View v) {		
		EditText editText = (EditText)m_DialogInsertText.findViewById(R.id.editText);
		m_PaintView.setInsertText(editText.getText().toString());
		m_PaintView.setInsertTextSize(m_nInsertTextSize);
		m_PaintView.postInvalidate();
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		m_DialogInsertText.dismiss();
	}

	/**
	 * Discards only the edited text and size, because a text color picked in the dialog has
	 * already been applied.
	 */
	public void onInsertTextCancelClick(View v) {		
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		m_DialogInsertText.dismiss();
	}

}
