/*
 * One entry of the variant popup that EmojiViewBoard builds. setupView sizes it to a shared square
 * default, pads it, gives it a background drawable and paints its corner triangle in the divider
 * color. Its measured size is always that default, and its showPopup does nothing, so an entry
 * opens no further popup.
 */
package emojiview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvovan.android.R;
import com.vanniktech.emoji.emoji.Emoji;

import theme.DrawableWrapper;

public final class EmojiItemView extends EmojiView
{
	/**
	 * Shared by every item and read from resources once, on the first setupView; height always
	 * equals width.
	 */
	public static int defaultWidth = 0;
	public static int defaultHeight = 0;
	public EmojiView sourceView;
	public Emoji emoji2;
	
	public EmojiItemView(Context context)
	{
		super(context);
	}
	
	@Override
	public final void showPopup()
	{
	}
	
	public final void setupView()
	{
		Context context = this.getContext();
		Context context2 = this.getContext();
		if (defaultWidth == 0) {
			int n = defaultWidth = this.getResources().getDimensionPixelSize(2131165330);
			defaultHeight = n;
		}
		this.setScaleType(ImageView . ScaleType.FIT_CENTER);
		this.setFrame(0, 0, defaultWidth, defaultHeight);
		Paint paint = this.paint;
		paint.setColor(DrawableWrapper.getThemeColor(context2, R.attr.emojiDivider, 2131099789));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		this.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		// This is 2 dp in pixels, truncated, so density 2.625 gives 5 px.
		int n2 = (int)TypedValue . applyDimension(1, 2.0f, context.getResources().getDisplayMetrics());
		this.setPadding(n2, n2, n2, n2);
		Drawable drawable = context.getResources().getDrawable(2131231113, null);
		this.setBackgroundResource(0);
		this.setBackground(drawable);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.setMeasuredDimension(EmojiItemView.defaultWidth, EmojiItemView.defaultHeight);
	}
	
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		this.buildArrow(w, h);
	}
}
