/*
 * A custom Android view that lets the user draw freehand strokes over a background color, an
 * optional fitted background image and optional wrapped text, then exports the picture as JPEG.
 * Touch events feed GraffitiData: a press opens a new action, and moves and the lift add points to
 * it. Each redraw in onDraw paints the background, replays every stored stroke, then draws the
 * text. The background image is fitted and placed only on the first draw after it is set. Export
 * methods render the whole view through draw() into a new bitmap.
 */
package com.jalvodor.active.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvodor.active.config.AppConst;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class GraffitiPaintView extends View {
	/**
	 * Receives GraffitiData.getDrawPath() each time a finger lifts, after the stroke's final point
	 * is recorded.
	 */
	public interface GraffitiListener {
		public void onDrawPath(List<Point> regionPoints);
	}

	private class OnTouchListenerImpl implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean bHandled = true;

			// Returning false while disabled leaves the event unconsumed, so no stroke is
			// recorded.
			if (!m_bEnabled) {
				bHandled = false;

			} else {
				// The new action captures the pen color and width at press time, so setColor or
				// setPenWidth during a stroke only affect the next one.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_GraffitiData.addAction(m_nPenColor, m_fWidth);
					m_GraffitiData.startPoint(event.getX(), event.getY());

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					m_GraffitiData.addPoint(event.getX(), event.getY());

					postInvalidate();

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_GraffitiData.addPoint(event.getX(), event.getY());

					postInvalidate();

					if (m_GraffitiListener != null) {
						m_GraffitiListener.onDrawPath(m_GraffitiData
								.getDrawPath());
					}
				}
			}
			return bHandled;
		}
	}

	private int m_nBackgroundColor;
	private int m_nPenColor;
	private float m_fWidth;

	private int m_nHorizontalAlign;
	private int m_nVerticalAlign;

	private String m_strInsertText = null;
	private int m_nInsertTextSize;
	private int m_nInsertTextColor;

	private Bitmap m_BackgroundImage;
	private Paint m_BackgroundPaint;
	private Rect m_CanvasRect;
	private Rect m_BackImageRect;
	/**
	 * True until the current background image has been rescaled; setBackgroundImage sets it back
	 * to true.
	 */
	private boolean m_bFirstRun;

	private GraffitiData m_GraffitiData;

	private GraffitiListener m_GraffitiListener;
	private boolean m_bEnabled;

	public GraffitiPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnTouchListener(new OnTouchListenerImpl());

		setDrawingCacheEnabled(true);

		m_GraffitiData = new GraffitiData();

		m_nBackgroundColor = AppConst.GraffitiConfig.BACKGROUND_DEFAULT_COLOR;
		super.setBackgroundColor(m_nBackgroundColor);
		m_nPenColor = AppConst.GraffitiConfig.PEN_DEFAULT_COLOR;
		m_fWidth = AppConst.GraffitiConfig.PEN_WIDTH_NORMAL;

		m_nVerticalAlign = AppConst.GraffitiConfig.VERTICAL_MIDDLE;
		m_nHorizontalAlign = AppConst.GraffitiConfig.HORIZONTAL_CENTER;

		m_BackImageRect = new Rect(0, 0, 0, 0);
		m_CanvasRect = new Rect(0, 0, 0, 0);
		m_bFirstRun = true;

		m_bEnabled = true;

		m_nInsertTextSize = AppConst.GraffitiConfig.INSERT_TEXT_NORMAL;
		m_nInsertTextColor = Color.BLACK;
	}

	/**
	 * The background bitmap is recycled here, so a bitmap obtained from getBackgroundImage must
	 * not be used after the view detaches.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (m_BackgroundImage != null && m_BackgroundImage.isRecycled() == false) {
			m_BackgroundImage.recycle();
			m_BackgroundImage = null;
		}

		super.onDetachedFromWindow();
	}

	/**
	 * Fits the background image inside the view minus a 10% margin per side without enlarging it,
	 * keeping its aspect ratio with integer division. For a 1000x800 view the box is 800x640; a
	 * 400x600 image keeps height 600 and width 400, centered at left 300, top 100; a 2000x1000
	 * image becomes 800x400. Requires a non-null m_BackgroundImage.
	 */
	private void CalcCanvasSize() {
		int extraHorSpace = getWidth() / 10;
		int extraVerSpace = getHeight() / 10;
		int standWidth = getWidth() - extraHorSpace * 2;
		int standHeight = getHeight() - extraVerSpace * 2;
		int width;
		int height;

		width = m_BackgroundImage.getWidth();
		height = m_BackgroundImage.getHeight();

		if (height >= width) {
			height = standHeight;
			if (height > m_BackgroundImage.getHeight()) {
				height = m_BackgroundImage.getHeight();
			}

			width = (height * m_BackgroundImage.getWidth())
					/ m_BackgroundImage.getHeight();

			if (width > standWidth) {
				width = standWidth;
				height = (width * m_BackgroundImage.getHeight())
						/ m_BackgroundImage.getWidth();
			}
		} else {
			width = standWidth;
			if (width > m_BackgroundImage.getWidth()) {
				width = m_BackgroundImage.getWidth();
			}

			height = (m_BackgroundImage.getHeight() * width)
					/ m_BackgroundImage.getWidth();

			if (height > standHeight) {
				height = standHeight;
				width = (height * m_BackgroundImage.getWidth())
						/ m_BackgroundImage.getHeight();
			}
		}

		m_BackImageRect.top = (getHeight() - height) / 2;
		m_BackImageRect.left = (getWidth() - width) / 2;
		m_BackImageRect.right = m_BackImageRect.left + width;
		m_BackImageRect.bottom = m_BackImageRect.top + height;

		// Left/right and top/bottom alignment override the centered position, keeping the same
		// width and height.
		switch (m_nHorizontalAlign) {
		case AppConst.GraffitiConfig.HORIZONTAL_LEFT:
			m_BackImageRect.left = extraHorSpace;
			m_BackImageRect.right = extraHorSpace + width;
			break;
		case AppConst.GraffitiConfig.HORIZONTAL_CENTER:
			break;
		case AppConst.GraffitiConfig.HORIZONTAL_RIGHT:
			// Uses m_CanvasRect, which drawBackground sizes before it calls into this method.
			m_BackImageRect.left = m_CanvasRect.right - width - extraHorSpace;
			m_BackImageRect.right = m_CanvasRect.right - extraHorSpace;
			break;
		}

		switch (m_nVerticalAlign) {
		case AppConst.GraffitiConfig.VERTICAL_TOP:
			m_BackImageRect.top = extraVerSpace;
			m_BackImageRect.bottom = extraVerSpace + height;
			break;
		case AppConst.GraffitiConfig.VERTICAL_MIDDLE:
			break;
		case AppConst.GraffitiConfig.VERTICAL_BOTTOM:
			m_BackImageRect.top = m_CanvasRect.bottom - height - extraVerSpace;
			m_BackImageRect.bottom = m_CanvasRect.bottom - extraVerSpace;
			break;
		}
	}

	/**
	 * Scales the image to exactly the rectangle from CalcCanvasSize unless the image is smaller
	 * than it in both dimensions, in which case the original bitmap is returned unchanged.
	 */
	private Bitmap generateImage(Bitmap image) {
		float oldWidth = image.getWidth();
		float oldHeight = image.getHeight();

		CalcCanvasSize();

		if (oldWidth < m_BackImageRect.width()
				&& oldHeight < m_BackImageRect.height()) {
			// do nothing
		} else {
			Matrix matr = new Matrix();
			matr.postScale(m_BackImageRect.width() / oldWidth,
					m_BackImageRect.height() / oldHeight);

			image = Bitmap.createBitmap(image, 0, 0, (int) oldWidth,
					(int) oldHeight, matr, true);
		}

		return image;
	}

	/**
	 * Returns null when bitmap creation throws, for example when the view has not been laid out
	 * and has zero size.
	 */
	private Bitmap getCanvasImageBitmap() {
		Bitmap bitmap = null;
		Canvas canvas;

		try {
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
		} catch (Exception ex) {
			return bitmap;
		}

		canvas = new Canvas(bitmap);

		draw(canvas);

		return bitmap;
	}

	/**
	 * Null input gives null output; otherwise the bitmap is encoded as JPEG at GRAFFITI_QUALITY,
	 * which drops any transparency.
	 */
	private byte[] getImageData(Bitmap bitmap) {
		byte[] data;

		if (bitmap == null) {
			data = null;
		} else {
			int nQuality = AppConst.GraffitiConfig.GRAFFITI_QUALITY;
			ByteArrayOutputStream bos;

			// convert the result into byte arrays
			bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, nQuality, bos);
			data = bos.toByteArray();
			try {
				bos.flush();
				bos.close();
			} catch (IOException eIO) {
				// do nothing
			}
		}
		return data;
	}

	private void drawBackground(Canvas canvas) {

		// The canvas rectangle and background paint are set up once, the first time the rectangle
		// is still empty, from the view's size at that draw.
		if (m_CanvasRect.width() == 0 && m_CanvasRect.height() == 0) {
			m_CanvasRect.right = getWidth();
			m_CanvasRect.bottom = getHeight();

			m_BackgroundPaint = new Paint();
			m_BackgroundPaint.setColor(m_nBackgroundColor);
		}

		if (m_BackgroundPaint != null) {
			canvas.drawRect(m_CanvasRect, m_BackgroundPaint);
		}

		if (m_BackgroundImage != null) {
			// Fitting is deferred to drawing, where getWidth and getHeight hold the laid-out size
			// that CalcCanvasSize needs.
			if (m_bFirstRun) {
				m_bFirstRun = false;
				m_BackgroundImage = generateImage(m_BackgroundImage);
			}

			canvas.drawBitmap(m_BackgroundImage, m_BackImageRect.left,
					m_BackImageRect.top, null);
		}
	}

	private void drawGraffiti(Canvas canvas) {
		int nCount;
		Path path;
		Paint paint;

		nCount = m_GraffitiData.actionCount();
		// Strokes are replayed in stored order, so later strokes paint over earlier ones.
		for (int i = 0; i < nCount; i++) {
			path = m_GraffitiData.getPath(i);
			paint = m_GraffitiData.getPaint(i);
			if (path != null && paint != null) {
				canvas.drawPath(path, paint);
			}
		}
	}

	/**
	 * Text wraps to the canvas width minus 40 and starts 20 pixels below the image, but no lower
	 * than three quarters of the canvas height. With an 800-high canvas and image bottom 700, nY
	 * is 720, clamped to 600.
	 */
	private void drawText(Canvas canvas) {
		if (m_strInsertText != null) {
			int nMargin = 20;
			TextPaint textPaint;
			StaticLayout staticLayout;
			int nWidth = m_CanvasRect.width() - 40;
			int nX = m_CanvasRect.left + nMargin;
			int nY = m_BackImageRect.bottom + nMargin;

			if (nY > (m_CanvasRect.height() * 3 / 4)) {
				nY = (m_CanvasRect.height() * 3 / 4);
			}

			textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(m_nInsertTextSize);
			textPaint.setColor(m_nInsertTextColor);
			staticLayout = new StaticLayout(m_strInsertText, textPaint, nWidth,
					Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			// The translation is applied after the background and strokes are drawn, so it shifts
			// only the text layout.
			canvas.translate(nX, nY);
			staticLayout.draw(canvas);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Order sets layering: background at the bottom, strokes over it, text on top.
		drawBackground(canvas);
		drawGraffiti(canvas);
		drawText(canvas);

		super.onDraw(canvas);
	}

	/**
	 * Ignored while disabled, like clear.
	 */
	public void undo() {
		if (m_bEnabled) {
			m_GraffitiData.undo();
			postInvalidate();
		}
	}

	public void clear() {
		if (m_bEnabled) {
			m_GraffitiData.clear();
			postInvalidate();
		}
	}

	public void setGraffitiListener(GraffitiListener graffitiListener) {
		m_GraffitiListener = graffitiListener;
	}

	public int getColor() {
		return m_nPenColor;
	}

	/**
	 * Takes effect at the next press, since each action stores its own color.
	 */
	public void setColor(int nColor) {
		m_nPenColor = nColor;
	}

	public float getPenWidth() {
		return m_fWidth;
	}

	public void setPenWidth(float width) {
		m_fWidth = width;
	}

	public Bitmap getBackgroundImage() {
		return m_BackgroundImage;
	}

	/**
	 * Does not redraw by itself; the next draw rescales this image and replaces the field with the
	 * scaled result.
	 */
	public void setBackgroundImage(Bitmap image) {
		m_bFirstRun = true;
		m_BackgroundImage = image;
	}

	public int getVerticalAlign() {
		return m_nVerticalAlign;
	}

	/**
	 * Alignment is read only inside CalcCanvasSize, which runs only when the image is next fitted,
	 * so a change shows after setBackgroundImage is called again.
	 */
	public void setVerticalAlign(int VerticalAlign) {
		m_nVerticalAlign = VerticalAlign;
	}

	public int getHorizontalAlign() {
		return m_nHorizontalAlign;
	}

	public void setHorizontalAlign(int HorizontalAlign) {
		m_nHorizontalAlign = HorizontalAlign;
	}

	public String getInsertText() {
		return m_strInsertText;
	}

	public void setInsertText(String strText) {
		m_strInsertText = strText;
	}

	public int getInsertTextSize() {
		return m_nInsertTextSize;
	}

	public void setInsertTextSize(int nTextSize) {
		m_nInsertTextSize = nTextSize;
	}

	public int getInsertTextColor() {
		return m_nInsertTextColor;
	}

	public void setInsertTextColor(int nInsertTextColor) {
		m_nInsertTextColor = nInsertTextColor;
	}

	public GraffitiData getDrawGraffiti() {
		return m_GraffitiData;
	}

	/**
	 * The touch handler and draw code read this field, so new strokes and redraws use the
	 * replacement data.
	 */
	public void setDrawGraffiti(GraffitiData GraffitiData) {
		m_GraffitiData = GraffitiData;
	}

	@Override
	public boolean isEnabled() {
		return m_bEnabled;
	}

	/**
	 * Only this flag is changed; touch handling, undo and clear check it.
	 */
	@Override
	public void setEnabled(boolean bEnabled) {
		m_bEnabled = bEnabled;
	}

	/**
	 * Returns false only when the file cannot be opened; the compression result and any flush or
	 * close failure are ignored, and true is returned.
	 */
	public boolean saveDrawToFile(String strFileName) {
		Bitmap saveImage;
		Canvas canvas;

		saveImage = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(saveImage);
		draw(canvas);

		int nQuality = AppConst.GraffitiConfig.GRAFFITI_QUALITY;
		File file = new File(strFileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			return false;
		}

		saveImage.compress(Bitmap.CompressFormat.JPEG, nQuality, out);

		try {
			out.flush();
			out.close();
		} catch (Exception ex) {
			// do nothing
		}

		return true;
	}

	public byte[] getDrawData() {
		Bitmap bitmap;

		bitmap = getCanvasImageBitmap();

		return getImageData(bitmap);
	}

	/**
	 * Stretches to exactly nWidth by nHeight regardless of aspect ratio; a 1000x800 view saved at
	 * 500x500 uses scale factors 0.5 and 0.625.
	 */
	public byte[] getDrawData(int nWidth, int nHeight) {
		Bitmap bitmap;

		bitmap = getCanvasImageBitmap();
		if (bitmap == null) {
			return null;
		}

		float oldWidth = bitmap.getWidth();
		float oldHeight = bitmap.getHeight();

		Matrix matr = new Matrix();
		matr.postScale(nWidth / oldWidth, nHeight / oldHeight);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) oldWidth,
				(int) oldHeight, matr, true);

		return getImageData(bitmap);
	}
}
