/*
 * Draws its children shifted down by a vertical offset the user drags, clamped between 0 and
 * hight. onTouchEvent feeds an inner gesture listener. Its onDown claims only touches at or below
 * the current offset, its onScroll moves the offset and redraws, and dispatchDraw applies the
 * offset. On lift, a last downward step of more than 5 pixels snaps the offset to hight. Both
 * offset fields are static, so every instance shares them.
 */
package com.tortemex.campus.chb.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.tortemex.campus.R;

public class GesView extends RelativeLayout{
	private static final String	TAG	= GesView.class.getSimpleName();
	private GestureDetector		mGestureDetector;

	public GesView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, new InnerGestureDetector());
	}

	public GesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new InnerGestureDetector());
		scrollOffSet=hight;
		setWillNotDraw(false);
	}

	public GesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(context, new InnerGestureDetector());
	}
	/**
	 * Only the two-argument constructor resets this to hight.
	 */
	public static int scrollOffSet = 800;
	public static int hight = 0;
	private int onTouchHeight = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (onTouchHeight<-5) {
				scrollOffSet=hight;
				setBackgroundResource(R.drawable.background_photo_message1);
			}
			
			break;

		default:
			break;
		}
		return mGestureDetector.onTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 移动画布，然后把画布内容画下来
		canvas.translate(0, scrollOffSet);
		super.dispatchDraw(canvas);
	}

	class InnerGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			if (e.getY()<scrollOffSet) {
				return false;
			}
			setBackgroundResource(R.drawable.bg_gesture_touch_true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {//ACTION_MOVE
			// distanceY is positive when the finger moves up, so dragging down grows the offset.
			// The int compound assignment truncates, e.g. 300 - 2.7 gives 297.
			scrollOffSet+=-distanceY;
			onTouchHeight=(int)(distanceY);
			if (scrollOffSet <0) {
				scrollOffSet=0;
			}
			if (scrollOffSet>hight) {
				scrollOffSet=hight;
			}
			invalidate();//刷新
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	}
}
