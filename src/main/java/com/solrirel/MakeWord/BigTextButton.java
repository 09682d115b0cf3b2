/*
 * Grows or shrinks the button's text to the largest size that fits inside its padding.
 * onSizeChanged calls resize, and callers must call it again after setText, because nothing here
 * refits the text when it changes.
 */
package com.solrirel.MakeWord;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * A button whose text is as big as fits inside it.
 */
public class BigTextButton extends Button {

	public BigTextButton(Context context) {
		super(context);
	}

	public BigTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resize();
	}

	/**
	 * Fits the text size to the button; called after setText. Before the button is laid out it
	 * waits for onSizeChanged.
	 */
	public void resize() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0)
			return;
		Paint paint = new Paint(getPaint());
		paint.setTextSize(height);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Scales by the height over the font's line span: at 100 px with a 120 px span from ascent
		// to descent, this gives about 83 px.
		float size = height * height / (fm.descent - fm.ascent);
		CharSequence text = getText();
		if (getTransformationMethod() != null)
			text = getTransformationMethod().getTransformation(text, this);
		// Measured at size height, the width grows in step with the size, so
		// height*width/textWidth exactly fills the width; empty text keeps the fit by height.
		float textWidth = paint.measureText(text, 0, text.length());
		if (textWidth > 0)
			size = Math.min(size, height * width / textWidth);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
