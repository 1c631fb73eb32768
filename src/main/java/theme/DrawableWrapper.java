package theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public final class DrawableWrapper {
	/**
	 * The colour the context's theme sets for attr, or the colour resource fallback when the theme
	 * does not set it (or sets it to 0).
	 */
	public static int getThemeColor(Context context, int attr, int fallback) {
		TypedValue value = new TypedValue();
		int color = 0;
		if (context.getTheme().resolveAttribute(attr, value, true)) {
			color = value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
		}
		return color != 0 ? color : ContextCompat.getColor(context, fallback);
	}

	/**
	 * The colour that a colour resource holds, read without a theme.
	 */
	public static int resolveDrawable(Resources resources, int id) {
		return resources.getColor(id, null);
	}

	public static int getColor(Resources resources, int id) {
		return resources.getColor(id, null);
	}

	public static Drawable wrap(Drawable drawable) {
		return DrawableCompat.wrap(drawable);
	}
}
