/*
 * Emoji cell whose long press weakly registers itself and its emoji with the board, then asks the
 * board to open the variant popup with code 24642. It is taller than wide by extraHeight, and its
 * variant triangle is inset by half of arrowSize.
 */
package emojiview;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public final class EmojiPointerView extends EmojiView
{
	public int extraHeight;
	public int bottomOffset;
	public int arrowSize;
	
	public EmojiPointerView(Context context)
	{
		super(context);
	}
	
	@Override
	public final void showPopup() {
		EmojiViewBoard viewBoard = this.getEmojiViewBoard();
		viewBoard.emojiViewRef = new WeakReference<>(this);
		viewBoard.emojiRef = new WeakReference<>(this.emoji);
		viewBoard.handleAction(24642);
	}
	
	@Override
	public final void onAttachedToWindow()
	{
		this.setVisibility(View.VISIBLE);
		super.onAttachedToWindow();
	}
	
	@Override
	public final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		this.cancelPendingInputEvents();
		this.setVisibility(View.GONE);
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int miw = this.getMeasuredWidth();
		// Width 90 and extraHeight 10 give height 100.
		this.setMeasuredDimension(miw, extraHeight + miw);
	}
	
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// With w 100, h 110 and arrowSize 20, the triangle's corner lands at (90, 100).
		this.buildArrow(w - this.arrowSize * 0.5f, h - this.arrowSize * 0.5f);
	}
}
