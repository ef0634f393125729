/*
 * Doodle view for marking homework over a movable picture: in scroll mode, drags add to an offset
 * and redraw; in writing mode, touches are shifted by that offset into picture coordinates before
 * GraffitiPaintView handles them. onDraw translates by the same offset, so the picture and the
 * strokes move together.
 */
package com.jalvodor.active.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 作业批改用的涂鸦视图：滚动模式下手指拖动整幅画面，书写模式下在画面上涂鸦。
 */
public class GraffitiHomeworkPaintView extends GraffitiPaintView {

	private boolean m_bScroll = false;
	private boolean m_bStretchView = false;
	// 画面的偏移量
	private float m_fOffsetX = 0;
	private float m_fOffsetY = 0;
	// 滚动模式下上一个触点
	private float m_fLastX;
	private float m_fLastY;

	public GraffitiHomeworkPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isScroll() {
		return m_bScroll;
	}

	/**
	 * @param bScroll true 滚动模式，false 书写模式
	 */
	public void setScroll(boolean bScroll) {
		m_bScroll = bScroll;
	}

	/**
	 * @param bStretchView 选择的背景图是否先缩放到视图大小
	 */
	public void setStretchView(boolean bStretchView) {
		m_bStretchView = bStretchView;
	}

	/**
	 * 设置选择的图片为背景并回到原位，null 时不变。
	 */
	public void setSelectBackgroundImage(Bitmap image) {
		if (image == null)
			return;

		// Scaling needs a laid-out view; before layout the width and height are 0 and the image
		// keeps its own size.
		if (m_bStretchView && getWidth() > 0 && getHeight() > 0)
			image = Bitmap.createScaledBitmap(image, getWidth(), getHeight(), true);

		m_fOffsetX = 0;
		m_fOffsetY = 0;
		setBackgroundImage(image);
	}

	/**
	 * 滚动模式下移动画面；书写模式下把触点换算到画面坐标后交给涂鸦处理。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (m_bScroll) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				m_fLastX = event.getX();
				m_fLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				m_fOffsetX += event.getX() - m_fLastX;
				m_fOffsetY += event.getY() - m_fLastY;
				m_fLastX = event.getX();
				m_fLastY = event.getY();
				invalidate();
				break;
			}
			// In scroll mode every event is consumed, so the doodle never sees it; UP and other
			// actions end the drag without moving.
			return true;
		}

		// For example, with offset (30, -10) a touch at (100, 50) reaches the superclass as (70,
		// 60); the offset is added back afterwards so the event object is left as it came.
		event.offsetLocation(-m_fOffsetX, -m_fOffsetY);
		boolean bHandled = super.dispatchTouchEvent(event);
		event.offsetLocation(m_fOffsetX, m_fOffsetY);
		return bHandled;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(m_fOffsetX, m_fOffsetY);
		super.onDraw(canvas);
		canvas.restore();
	}
}
