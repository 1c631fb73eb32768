/*
 * A TextView that either draws its text normally or, when textMode is false and a drawable is set,
 * draws only that drawable. The drawable is drawn at its intrinsic size, centered in the view and
 * shifted down by verticalOffset pixels.
 */
package com.lorvovan.android.latinBaseKeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

@SuppressLint("AppCompatCustomView")
public class CustomCenteredView extends TextView {
    public int verticalOffset = 0;
    public boolean textMode = true;
    public Drawable drawable;

    public CustomCenteredView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        this.setPaintFlags(1223);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void setImageResource(@DrawableRes int resId) {
        this.drawable = this.getContext().getDrawable(resId);
        this.invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (this.textMode || this.drawable == null) {
            super.onDraw(canvas);
        } else {
            int width = this.getWidth();
            int height = this.getHeight();
            int centerX = width / 2;
            int centerY = height / 2;
            // Halves are taken with integer division before doubling, so odd sizes lose a pixel.
            // For example, a 25-pixel-wide drawable in a 100-pixel view gets half 12, left 38 and
            // right 62, and is drawn 24 wide.
            int halfDrawableWidth = this.drawable.getIntrinsicWidth() / 2;
            int halfDrawableHeight = this.drawable.getIntrinsicHeight() / 2;
            int left = centerX - halfDrawableWidth;
            int top = centerY - halfDrawableHeight + this.verticalOffset;
            int right = left + halfDrawableWidth * 2;
            int bottom = top + halfDrawableHeight * 2;

            this.drawable.setBounds(left, top, right, bottom);
            this.drawable.draw(canvas);
        }
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        this.invalidate();
    }

    /**
     * Stores the offset without invalidate, so the change shows on the next redraw.
     */
    public void setImageDrawableVOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }
}
