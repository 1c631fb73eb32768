/*
 * Grid page of the emoji pager that shows one emoji array through an EmojiAdapter, installed by
 * EmojiPagerAdapter via bindEmojis. The grid bound to recents has needsRefresh set, and refresh
 * then reloads its adapter from the board's RecentEmojis when the recents changed. On detach the
 * widget drops its adapter, and on attach it gets it back from the adapter field. Touch
 * interception keeps the gesture in the grid rather than its parents whenever the grid can scroll.
 */
package emojiview;

import com.vanniktech.emoji.emoji.Emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.WeakHashMap;

import grid.EmojiAdapter;

public final class EmojiGridView extends GridView
{
	public EmojiAdapter adapter;
	public EmojiViewBoard board;
	/**
	 * True only for the grid bound to recents, and refresh does nothing without it.
	 */
	public boolean needsRefresh;
	
	public EmojiGridView(Context context)
	{
		super(context);
	}
	
	public final void bindEmojis(EmojiViewBoard board, Emoji[] emojis)
	{
		this.board = board;
		int emojiSize = this.getContext().getResources().getDimensionPixelSize(2131165330);
		// Column width is the emoji size plus this reduced padding on both sides: a 40 px emoji
		// and an 8 px dimension give padding 7 and columns of 54 px.
		int padding = this.getContext().getResources().getDimensionPixelSize(2131165329) - 1;
		this.setColumnWidth(padding * 2 + emojiSize);
		this.setHorizontalSpacing(0);
		this.setVerticalSpacing(0);
		this.setPadding(padding, padding, padding, padding);
		// -1 lets GridView fit as many columns as the width allows.
		this.setNumColumns(-1);
		this.setStretchMode(2);
		this.setClipToPadding(false);
		this.setVerticalScrollBarEnabled(false);
		this.setDescendantFocusability(393216);
		this.setNestedScrollingEnabled(true);
		this.setAdapter(this.adapter = new EmojiAdapter(this.getContext(), emojis, board));
	}
	
	/**
	 * Mode 1 always reloads the adapter from recents, and mode 2 reloads only when the cached
	 * recents were stale. Other modes only drop stale entries.
	 */
	public final void refresh(int mode)
	{
		if (this.needsRefresh)
		{
			final EmojiAdapter adapter = this.adapter;
			EmojiViewBoard emojiViewBoard = this.board;
			final RecentEmojis recents = emojiViewBoard.recents;
			if (adapter != null)
			{
				if (recents != null) {
					boolean stale;
					if (RecentEmojis.globalVersion != recents.version) {
						stale = true;
					} else {
						stale = false;
					}
					// The cached recents are out of date: drop them.
					if (stale) {
						recents.entries.clear();
						recents.lastUpdate = 0L;
					}
					boolean reload = false;
					if (mode != 1) {
						if (mode == 2) {
							reload = stale;
						}
					}
					else {
						reload = true;
					}
					if (reload) {
						final ArrayList objects = recents.getRecents();
						adapter.clear();
						adapter.addAll(objects);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (this.needsRefresh)
		{
			this.refresh(2);
		}
		// onDetachedFromWindow cleared the widget's adapter, so it is set again from the kept
		// field.
		final EmojiAdapter adapter = this.adapter;
		if (adapter != null)
		{
			this.setAdapter(adapter);
		}
	}
	
	@Override
	public final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		this.setAdapter(null);
	}
	
	@Override
	public final void onDraw(Canvas canvas)
	{
		if (this.adapter == null)
		{
			return;
		}
		super.onDraw(canvas);
	}
	
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent motionEvent)
	{
		boolean flag = super.onInterceptTouchEvent(motionEvent);
		if (flag)
		{
			EmojiViewBoard emojiViewBoard = this.board;
			// When the grid intercepts, and the board asks for it or the grid can scroll either
			// way, parents are told to stay out of the rest of the gesture.
			if ((emojiViewBoard != null ? emojiViewBoard.interceptTouches : false) || canScrollVertically (-1) || canScrollVertically (1) )
			{
				this.getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		}
		return flag;
	}
	
	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent)
	{
		return super.onTouchEvent(motionEvent);
	}
}
