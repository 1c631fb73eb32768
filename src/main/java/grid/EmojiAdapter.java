package grid;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lorvovan.android.R;
import com.vanniktech.emoji.VariantEmojiManager;
import com.vanniktech.emoji.emoji.Emoji;

import java.util.ArrayList;
import java.util.Arrays;

import app.settings.ui.PreferenceClickListener;
import emojiview.EmojiPointerView;
import emojiview.EmojiViewBoard;
import theme.DrawableWrapper;

/**
 * The cells of one emoji grid. Each cell shows the variant the board's tracker remembers for its
 * emoji, and a tap hands the cell's emoji to the board (PreferenceClickListener kind 1).
 */
public final class EmojiAdapter extends ArrayAdapter<Emoji> {
	public final EmojiViewBoard board;

	public EmojiAdapter(Context context, Emoji[] emojis, EmojiViewBoard board) {
		// A modifiable list, because refresh clears and refills it.
		super(context, 0, new ArrayList<>(Arrays.asList(emojis)));
		this.board = board;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiPointerView cell = (EmojiPointerView)convertView;
		if (cell == null) {
			Context context = getContext();
			cell = new EmojiPointerView(context);
			// 2 dp of padding, as the popup items have.
			int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, context.getResources().getDisplayMetrics());
			cell.setPadding(padding, padding, padding, padding);
			cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
			cell.setBackgroundResource(2131231113);
			// The variant arrow has the divider colour.
			Paint paint = cell.paint;
			paint.setColor(DrawableWrapper.getThemeColor(context, R.attr.emojiDivider, 2131099789));
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			cell.setEmojiViewBoard(this.board);
			cell.setOnClickListener(new PreferenceClickListener(1, cell));
		}
		Emoji emoji = getItem(position);
		VariantEmojiManager tracker = this.board.tracker;
		// The tracker is also written on the board's background thread.
		synchronized (tracker) {
			emoji = tracker.getVariant(emoji);
		}
		cell.setEmoji(emoji);
		return cell;
	}
}
