/*
 * Smooth scroller with two modes. Mode 0 centers the target view in the list and finishes almost
 * at once. Any other mode keeps the default snap and distance rules at a slower fixed speed.
 */
package app.settings.ui;

import androidx.recyclerview.widget.LinearSmoothScroller;

import android.content.Context;
import android.util.DisplayMetrics;

public final class CenterSmoothScroller extends LinearSmoothScroller {
	public final int mode;

	public CenterSmoothScroller(Context context, int mode) {
		super(context);
		this.mode = mode;
	}

	@Override
	public int getVerticalSnapPreference() {
		if (mode == 0) {
			return -1;
		}
		return super.getVerticalSnapPreference();
	}

	@Override
	public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
		switch (mode) {
		case 0:
			// Offset between the two midpoints; for example, view 100..200 in box 0..600 gives 300
			// - 150 = 150.
			int viewMid = (viewEnd - viewStart) / 2 + viewStart;
			int boxMid = (boxEnd - boxStart) / 2 + boxStart;
			return boxMid - viewMid;
		default:
			return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
		}
	}

	@Override
	public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
		if (mode == 0) {
			// Milliseconds per pixel: 1e-9 over density is close to zero time, while mode 1 at 400
			// dpi gives 0.25 ms, so 1000 px take about 250 ms.
			return 1e-09f / displayMetrics.densityDpi;
		} else {
			return 100.0f / displayMetrics.densityDpi;
		}
	}

	@Override
	public int getHorizontalSnapPreference() {
		if (mode == 0) {
			return -1;
		}
		return super.getHorizontalSnapPreference();
	}
}
