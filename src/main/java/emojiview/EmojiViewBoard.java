/*
 * Controller for the emoji keyboard panel, with subclasses supplying getCount and insertEmoji.
 * init inflates the panel into the layout held by layoutRef, builds the tab strip and the
 * ViewPager2 of EmojiPagerAdapter pages, and picks the starting page. It therefore needs
 * layoutRef, a live context and an installed EmojiManager first. handleAction is the shared entry
 * for child views. Codes 12353 and 12354 insert the chosen emoji, close the popup and post work to
 * the background thread. Code 24642 opens the variant popup for the view and emoji in emojiViewRef
 * and emojiRef, and 12369 only calls getCount.
 */
package emojiview;

import com.lorvovan.android.R;
import com.vanniktech.emoji.VariantEmojiManager;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.emoji.EmojiCategory;
import com.vanniktech.emoji.listeners.RepeatListener;

import paging.PageSelectionCallback;
import support.ImeServiceWrapper;
import app.ime.BackgroundTask;
import theme.DrawableWrapper;
import app.settings.ui.PreferenceClickListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class EmojiViewBoard {
	// One background thread serves every board, so boards built again add no threads.
	public static HandlerThread backgroundThread;
	/**
	 * Posts to the shared thread's looper, so tasks from every board run one at a time in posting
	 * order.
	 */
	public final Handler handler;
	public final WeakReference contextRef;
	/**
	 * Must point at a live LinearLayout before init, which inflates the panel into it without a
	 * null check.
	 */
	public WeakReference layoutRef;
	public int backgroundColor;
	/**
	 * Read from the theme in init before any tab is made; a value of 0 leaves tab icons untinted.
	 */
	public int iconTint;
	/**
	 * Length is categories + 2: index 0 is the recents tab, 1 to n are the categories, and the
	 * last is the repeating tab.
	 */
	public AppCompatImageView[] tabButtons;
	public EmojiPagerAdapter pagerAdapter;
	public ViewPager2 pager;
	public int lastSelected;
	public RecentEmojis recents;
	public VariantEmojiManager tracker;
	public WeakReference anchorRef;
	/**
	 * Its window holds at most the one popup opened last, and both opening and inserting dismiss
	 * that popup first.
	 */
	public ImeServiceWrapper popupHolder;
	public int position;
	/**
	 * Grid currently bound to the recents page, set and cleared by EmojiPagerAdapter.
	 */
	public WeakReference gridRef;
	/**
	 * Set by init; EmojiClickListener uses it to choose a smooth page change.
	 */
	public boolean initialized;
	public boolean interceptTouches;
	/**
	 * Both are set by EmojiPointerView.showPopup before code 24642, and the insert codes also read
	 * them.
	 */
	public WeakReference emojiViewRef;
	public WeakReference emojiRef;
	
	public EmojiViewBoard(Context context) {
		// Background work runs on the shared thread, and the handler posts to that thread's looper.
		synchronized (EmojiViewBoard.class) {
			// A new thread starts when none exists or the old one is no longer alive. The check
			// runs under the class lock, so two boards can't start two threads.
			if (backgroundThread == null || !backgroundThread.isAlive()) {
				backgroundThread = new HandlerThread("backgroundWorkOnEmojiView");
				backgroundThread.start();
			}
		}
		this.handler = new Handler(backgroundThread.getLooper());
		this.emojiViewRef = null;
		this.emojiRef = null;
		this.backgroundColor = 0;
		this.iconTint = 0;
		this.tabButtons = null;
		this.pagerAdapter = null;
		this.lastSelected = -1;
		this.recents = null;
		this.tracker = null;
		this.popupHolder = null;
		this.position = 0;
		this.gridRef = null;
		this.initialized = false;
		this.interceptTouches = false;
		this.layoutRef = null;
		this.anchorRef = null;
		this.contextRef = new WeakReference<>(context);
		
	}
	public abstract int getCount();
	public abstract int insertEmoji(Emoji emoji);
	
	/**
	 * Reads the weakly held source view and emoji once up front, and each branch that needs them
	 * returns when either is gone.
	 */
	public final void handleAction(int i) {
		EmojiView sourceView = this.emojiViewRef != null ? (EmojiView)this.emojiViewRef.get() : null;
		Emoji selected = this.emojiRef != null ? (Emoji)this.emojiRef.get() : null;
		if (i == 12353 || i == 12354) {
			if (sourceView == null || selected == null) {
				return;
			}
			insertEmoji(selected);
			// Closes an open variant popup and clears the holder, so a later 24642 has nothing
			// stale to dismiss.
			ImeServiceWrapper holder = this.popupHolder;
			if (holder != null) {
				PopupWindow openPopup = (PopupWindow)holder.window;
				if (openPopup != null) {
					openPopup.dismiss();
					holder.window = null;
				}
			}

			this.handler.post(new BackgroundTask(this, selected, this, sourceView, 1));
			return;
		}
		if (i == 12369) {
			getCount();
			return;
		}
		if (i != 24642) {
			return;
		}
		// Show the emoji's variants in a popup above the pressed view.
		if (sourceView == null || selected == null) {
			return;
		}
		final ImeServiceWrapper popupHolder = this.popupHolder;
		if (popupHolder == null) {
			return;
		}
		// Only one popup exists at a time, so an earlier one is dismissed before the next is
		// built.
		PopupWindow previousPopup = (PopupWindow)popupHolder.window;
		if (previousPopup != null) {
			previousPopup.dismiss();
			popupHolder.window = null;
		}
		View view = null;
		if (this.anchorRef != null) {
			view = (View)this.anchorRef.get();
		}
		// Without a live anchor there is no window to show the popup in, so nothing opens.
		if (view == null) {
			return;
		}
		// Every popup entry gets the source view's width.
		int width = sourceView.getWidth();
		Context context = (Context)this.contextRef.get();
		View popupView = LayoutInflater.from(context).inflate(2131492915, (ViewGroup)null);
		LinearLayout linearLayout = (LinearLayout)popupView.findViewById(2131296461);
		Emoji fromEmoji = selected.getBase();
		final ArrayList<Emoji> arrayList = new ArrayList<>(fromEmoji.getVariants());
		// The base emoji comes first, then its variants, so a base with five variants yields six
		// entries.
		arrayList.add(0, fromEmoji);
		for (final Emoji variant : arrayList) {
			final EmojiItemView emojiItemView = new EmojiItemView(context);
			emojiItemView.sourceView = null;
			emojiItemView.emoji2 = null;
			emojiItemView.setupView();
			emojiItemView.setEmojiViewBoard(this);
			// The cast holds because setupView gave the item FrameLayout params, a
			// MarginLayoutParams subclass.
			final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) emojiItemView.getLayoutParams();
			// This is 2 dp plus 0.5, rounded, so density 2 gives 4.5, which rounds to 5.
			int n = Math.round(TypedValue.applyDimension(1, 2.0f,context.getResources().getDisplayMetrics()) + 0.5f);
			layoutParams.width = width;
			layoutParams.setMargins(n, n, n, n);
			emojiItemView.setImageDrawable(variant.getDrawable(context));
			emojiItemView.sourceView = sourceView;
			emojiItemView.emoji2 = variant;
			PreferenceClickListener clickListener = new PreferenceClickListener(2, emojiItemView);
			emojiItemView.setOnClickListener(clickListener);
			linearLayout.addView(emojiItemView);
		}
		final PopupWindow popupWindow = new PopupWindow(popupView, -2, -2);
		popupHolder.window = popupWindow;
		// The popup is focusable and outside-touchable with a background drawable, so a touch
		// outside closes it.
		popupWindow.setFocusable(true);
		((PopupWindow) popupHolder.window).setOutsideTouchable(true);
		((PopupWindow) popupHolder.window).setInputMethodMode(2);
		((PopupWindow) popupHolder.window).setBackgroundDrawable((Drawable) new BitmapDrawable(context.getResources(), (Bitmap) null));
		// Measured with unspecified specs to get its natural size for placing it.
		popupView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
		View rootView = view.getRootView();
		int[] rootLocation = new int[2];
		rootView.getLocationOnScreen(rootLocation);
		Point rootPoint = new Point(rootLocation[0], rootLocation[1]);
		int[] emojiLocation = new int[2];
		sourceView.getLocationOnScreen(emojiLocation);
		Point emojiPoint = new Point(emojiLocation[0], emojiLocation[1]);
		// Converts the source's screen position into the root view's frame by subtracting the
		// root's screen position.
		Point relativePoint = new Point(emojiPoint.x - rootPoint.x, emojiPoint.y - rootPoint.y);
		// Centres the popup over the source and ends it at the source's top edge: a source at
		// (300, 500) with width 100 and a 400 by 120 popup gives (150, 380).
		Point popupPoint = new Point(relativePoint.x - popupView.getMeasuredWidth() / 2 + width / 2, relativePoint.y - popupView.getMeasuredHeight());
		((PopupWindow) popupHolder.window).showAtLocation( view, 0,  popupPoint.x,  popupPoint.y);
		// Keeps the grid's parents from taking over the ongoing gesture now that the popup is up.
		sourceView.getParent().requestDisallowInterceptTouchEvent(true);
	}
	/**
	 * Adds one equal-weight tab to the strip. The icon is mutated before tinting, so the tint
	 * stays on this tab's copy and not on other users of the same drawable.
	 */
	public final AppCompatImageView addTab(Context context, int iconRes, int descriptionRes, LinearLayout linearLayout) {
		final AppCompatImageView tab = new AppCompatImageView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1);
		layoutParams.weight = 1.0f;
		tab.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
		tab.setBackground(context.getResources().getDrawable(2131231044, null));
		tab.setPadding(4, 4, 4, 4);
		tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Drawable drawable = context.getResources().getDrawable(iconRes, null);
		if (drawable != null) {
			drawable = DrawableWrapper.wrap(drawable.mutate());
			if (this.iconTint != 0) {
				drawable.setTintMode(PorterDuff.Mode.SRC_IN);
				drawable.setTint(this.iconTint);
			}
		}
		tab.setImageDrawable(drawable);
		tab.setContentDescription(context.getString(descriptionRes));
		linearLayout.addView(tab);
		return tab;
	}
	
	public final void init(View view) {
		this.anchorRef = new WeakReference<>(view);
		final Context context = (Context)this.contextRef.get();
		this.recents = new RecentEmojis(context);
		this.tracker = new VariantEmojiManager(context);
		this.popupHolder = new ImeServiceWrapper(); 
		this.popupHolder.window = null;
		this.initialized = true;
		final LinearLayout linearLayout = (this.layoutRef != null) ? ((LinearLayout) this.layoutRef.get()) : null;
		LayoutInflater.from((this.contextRef != null) ? ((Context) this.contextRef.get()) : null).inflate(2131492916, linearLayout, true);
		linearLayout.setOrientation(1);
		linearLayout.setBackgroundColor(DrawableWrapper.getThemeColor(context, R.attr.emojiBackground, 2131099787));
		this.iconTint = DrawableWrapper.getThemeColor(context, R.attr.emojiIcons, 2131099794);
		this.backgroundColor = DrawableWrapper.getThemeColor(context, R.attr.emojiIconsSelected, 2131099795);
		this.pager = (ViewPager2) linearLayout.findViewById(2131296464);
		// Page state is not saved, so the start page chosen below decides each time.
		this.pager.setSaveEnabled(false);
		linearLayout.findViewById(2131296463).setBackgroundColor(DrawableWrapper.getThemeColor(context, R.attr.emojiDivider, 2131099789));
		final LinearLayout tabContainer = (LinearLayout) linearLayout.findViewById(2131296465);
		PageSelectionCallback pageCallback = new PageSelectionCallback(this);
		this.pager.registerOnPageChangeCallback(pageCallback);
		EmojiManager emojiManager = EmojiManager.getInstance();
		emojiManager.checkInstalled();
		EmojiCategory[] categories = emojiManager.categories;
		this.pagerAdapter = new EmojiPagerAdapter(this);
		this.tabButtons = new AppCompatImageView[categories.length + 2];
		tabButtons[0] = addTab(context, 2131231115, 2131689597, tabContainer);
		for (int n3 = 0; n3 < categories.length; ++n3) {
			tabButtons[n3 + 1] = addTab(context, categories[n3].getIcon(), categories[n3].getCategoryName(), tabContainer);
		}
		tabButtons[tabButtons.length - 1] = addTab(context, 2131231043, 2131689596, tabContainer);
		// Every tab but the last switches pages. The last sends action 1 through a touch listener
		// instead of a click.
		// It fires on touch down, then after 500 ms every 50 ms while held.
		for (int n5 = 0; n5 < this.tabButtons.length - 1; ++n5) {
			this.tabButtons[n5].setOnClickListener(new EmojiClickListener(this, 0));
		}
		this.tabButtons[this.tabButtons.length - 1].setOnTouchListener(new RepeatListener(500, 50, new EmojiClickListener(this, 1)));
		this.pager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the current one bound.
		this.pager.setOffscreenPageLimit(1);
		this.pager.setClipToPadding(false);
		this.pager.setClipChildren(false);
		// ViewPager2's first child is its internal RecyclerView, which is made to fill the height
		// and stop nested scrolling.
		View child = this.pager.getChildAt(0);
		if (child instanceof RecyclerView) {
			child.setOverScrollMode(0);
			child.setNestedScrollingEnabled(false);
			ViewGroup.LayoutParams childParams = child.getLayoutParams();
			childParams.height = -1;
			child.setLayoutParams(childParams);
		}
		int n6;
		// Counts recents from the cached entries, loading them through getRecents only when the
		// cache is empty.
		if (this.pagerAdapter.board.recents == null) {
			n6 = 0;
		} else {
			n6 = this.pagerAdapter.board.recents.entries.size();
			if (n6 <= 0) {
				n6 = this.pagerAdapter.board.recents.getRecents().size();
			}
		}
		// Start on the first category when there are no recent emojis.
		final boolean b = n6 == 0;
		this.pager.setCurrentItem(b ? 1 : 0, false);
		// The tab highlight is set directly to match the chosen page.
		pageCallback.selectTab(b ? 1 : 0);
	}
}
