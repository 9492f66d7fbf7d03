/*
 * A TextView that shrinks its text to fit its padded area. A text or size change sets needsResize,
 * and the next onDraw calls resizeText. It starts from the stored text size capped by maxTextSize
 * and steps down 2 pixels at a time toward minTextSize while the text is too wide or tall. If
 * ellipsizing is on and the text still overflows at the minimum, it trims the end and appends
 * "...". textSize keeps the size last given to setTextSize, in pixels, so each resize starts from
 * it rather than from the shrunken paint size.
 */
package com.braroria.convertr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class AutoScaleTextView extends TextView {
	
	/**
	 * One canvas shared by all instances, used only as a drawing target while measuring.
	 */
	private static final Canvas offScreenCanvas = new Canvas();
	/**
	 * In pixels and 0 until set; a max of 0 means no cap, and a min of 0 lets text shrink to size
	 * 0.
	 */
	private float maxTextSize, minTextSize;
	private boolean needsResize = false;
	/**
	 * Kept in step with setLineSpacing so measurements use the same spacing as the display.
	 */
	private float lineSpacingAdd = 0.0f, lineSpacingMult = 1.0f;
	private float textSize = 18.0f;
	
	public AutoScaleTextView(Context context) {
		this(context, null);
	}

	public AutoScaleTextView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}
	
	public AutoScaleTextView(
			Context context, 
			AttributeSet attributeSet, 
			int defStyle) {
		
		super(context, attributeSet, defStyle);
	}
	
	public float getMaxTextSize() {
		return maxTextSize;
	}
	
	public float getMinTextSize() {
		return minTextSize;
	}
	
	/**
	 * Sets the paint to the trial size as a side effect and returns the height of the text laid
	 * out at the given width.
	 */
	private int getTextHeight(
			CharSequence source, 
			TextPaint paint, 
			int width, 
			float textSize) {
		
		paint.setTextSize(textSize);
		
		StaticLayout layout = new StaticLayout(
				source, paint, width, 
				Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, 
				lineSpacingAdd, false);
		
		layout.draw(offScreenCanvas);
		
		return layout.getHeight();
	}
	
	@Override
	public float getTextSize() {
		// Returns the stored base size in pixels, not the size on the paint after shrinking.
		return textSize;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (needsResize) {
			
			resizeText();
		}
		
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		if (w != oldw || h != oldh) {
			
			needsResize = true;
		}
	}
	
	@Override
	protected void onTextChanged(
			final CharSequence text, 
			final int start, 
			final int before, 
			final int after) {
		
		needsResize = true;
	}
	
	public void resetTextSize() {
		
		// Restores the stored base size, undoing any shrinking.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
	
	public void resizeText() {
		
		int availableHeightPixels = getHeight() - getPaddingTop() - getPaddingBottom();
		int availableWidthPixels = getWidth() - getPaddingLeft() - getPaddingRight();
		CharSequence text = getText();
		
		// With no text or no room it returns without clearing needsResize, so the next draw tries
		// again.
		if (text == null || text.length() == 0 || 
				availableHeightPixels <= 0 || availableWidthPixels <= 0) {
			
			return;
		}
		
		TextPaint tp = getPaint();
		
		tp.setTextSize(textSize);
		
		// With textSize 18, max 0 and min 10, the loop tries 16, 14 and 12 and stops at 10.
		float curTextSize = maxTextSize > 0 ? Math.min(textSize, maxTextSize) : textSize;
		
		int textHeight = getTextHeight(text, tp, availableWidthPixels, curTextSize);
		
		float desiredWidth = StaticLayout.getDesiredWidth(text, tp);
		
		// shrink the text step by step until it fits or the minimum size is reached
		while (
				((desiredWidth > availableWidthPixels) || textHeight > availableHeightPixels) && 
				curTextSize > minTextSize) {
			
			// Math.max clamps the last step to exactly minTextSize, which the equality test below
			// depends on; 11 steps to 10, not 9.
			curTextSize = Math.max(curTextSize - 2.0f, minTextSize);
			
			textHeight = getTextHeight(text, tp, availableWidthPixels, curTextSize);
			
			tp.setTextSize(curTextSize);
			
			desiredWidth = StaticLayout.getDesiredWidth(text, tp);
		}
		
		// Truncation happens only at the minimum size, while the text still overflows, and when an
		// ellipsize mode is set.
		if (curTextSize == minTextSize && 
				(desiredWidth > availableWidthPixels || textHeight > availableHeightPixels) && 
				getEllipsize() != null) {
			
			desiredWidth = StaticLayout.getDesiredWidth(text, tp);
			
			String ellipsis = "...";
			float ellipsisWidth = tp.measureText(ellipsis);
			int indexOfEnd = text.length();
			
			// Trailing characters are removed one at a time until the text plus "..." fits the
			// width, or only "..." is left.
			while (indexOfEnd > 0 && availableWidthPixels < desiredWidth + ellipsisWidth) {
				
				desiredWidth = tp.measureText(text.subSequence(0, --indexOfEnd).toString());
			}
			
			setText(text.subSequence(0, indexOfEnd) + ellipsis);
		}
		
		getPaint().setTextSize(curTextSize);
		
		setLineSpacing(lineSpacingAdd, lineSpacingMult);
		
		// setText above calls onTextChanged and sets the flag again, so clearing it last keeps the
		// trimmed text from being resized on the next draw.
		needsResize = false;
	}
	
	@Override
	public void setLineSpacing(float add, float mult) {
		
		super.setLineSpacing(add, mult);
		
		lineSpacingAdd = add;
		lineSpacingMult = mult;
	}
	
	/**
	 * Value in pixels, compared against the stored size.
	 */
	public void setMaxTextSize(float maxTextSize) {
		
		this.maxTextSize = maxTextSize;
		
		requestLayout();
		invalidate();
	}
	
	public void setMinTextSize(float minTextSize) {
		
		this.minTextSize = minTextSize;
		
		requestLayout();
		invalidate();
	}
	
	public void setAutoScaleText(CharSequence text) {
		
		setVisibility(View.GONE);
		setText(text);
		setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setTextSize(float size) {
		
		super.setTextSize(size);
		
		// super.getTextSize returns pixels whatever unit was passed, so textSize matches the pixel
		// unit used by resetTextSize.
		textSize = super.getTextSize();
	}
	
	@Override
	public void setTextSize(int unit, float size) {
		
		super.setTextSize(unit, size);
		
		textSize = super.getTextSize();
	}
}
