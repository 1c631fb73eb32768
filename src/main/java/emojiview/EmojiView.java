/*
 * Base image view for one emoji, extended by EmojiItemView and EmojiPointerView. setEmoji shows
 * the emoji's drawable. When the emoji's base has variants, it also enables a long press that
 * calls the subclass's showPopup. onDraw then overlays the triangle that subclasses build with
 * buildArrow from onSizeChanged, filled with the paint they set up.
 */
package emojiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.appcompat.widget.AppCompatImageView;

import com.vanniktech.emoji.emoji.Emoji;

public abstract class EmojiView extends AppCompatImageView
{
	public final Paint paint;
	public final Path path;
	public final PointF topPoint;
	public final PointF cornerPoint;
	public final PointF sidePoint;
	public Emoji emoji;
	public boolean hasVariants;
	public EmojiViewBoard emojiViewBoard;
	
	public EmojiView(Context context)
	{
		super(context);
		this.paint = new Paint();
		this.path = new Path();
		this.topPoint = new PointF();
		this.cornerPoint = new PointF();
		this.sidePoint = new PointF();
		this.emojiViewBoard = null;
	}
	
	// Triangle in the bottom-right corner, drawn for emojis that have variants.
	public final void buildArrow(float x, float y)
	{
		// The corner sits at (x, y) and the other two points are one sixth back along each edge: x
		// = y = 60 gives (60, 50), (60, 60) and (50, 60).
		float divisor = 6.0f, sideX = x * 5.0f / divisor;
		float topY = y * 5.0f / divisor;
		this.topPoint.x = x;
		this.topPoint.y = topY;
		this.cornerPoint.x = x;
		this.cornerPoint.y = y;
		this.sidePoint.x = sideX;
		this.sidePoint.y = y;
		Path path = this.path;
		path.rewind();
		path.moveTo(this.topPoint.x, this.topPoint.y);
		path.lineTo(this.cornerPoint.x, this.cornerPoint.y);
		path.lineTo(this.sidePoint.x, this.sidePoint.y);
		path.close();
	}
	
	public EmojiViewBoard getEmojiViewBoard()
	{
		return this.emojiViewBoard;
	}
	
	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The triangle is skipped until an image is set.
		if (this.hasVariants && this.getDrawable() != null)
		{
			canvas.drawPath(this.path, this.paint);
		}
	}
	
	public abstract void showPopup ();
	
	public void setEmoji(Emoji emoji) {
		// Setting an equal emoji again does nothing, and a null emoji throws on the equals call.
		if (!emoji.equals(this.emoji)) {
			this.emoji = emoji;
			Emoji root = emoji.getBase();
			this.hasVariants = !root.getVariants().isEmpty();
			this.setOnLongClickListener(this.hasVariants ? new EmojiLongClickListener(this) : null);
			Context context = this.getContext();
			this.setImageDrawable(this.emoji.getDrawable(context));
		}
	}

	public void setEmojiViewBoard(EmojiViewBoard emojiViewBoard) {
		this.emojiViewBoard = emojiViewBoard;
	}
}
