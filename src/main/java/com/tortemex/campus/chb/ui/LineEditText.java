/*
 * An EditText that also draws a one-pixel underline along its bottom row, at y = height - 1, in
 * the nick_line_color resource.
 */
package com.tortemex.campus.chb.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.tortemex.campus.R;

public class LineEditText extends EditText {
	// we need this constructor for LayoutInflater
	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.nick_line_color));
	}
	/**
	 * Field initializers run before the constructor body, so mPaint already exists when the
	 * constructor configures it.
	 */
	private Paint mPaint = new Paint(); 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, mPaint);
	}

}
