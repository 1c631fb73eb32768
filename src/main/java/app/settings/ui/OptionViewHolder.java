package app.settings.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Both views are null until ListOptionAdapter.onCreateViewHolder fills them right after construction.
 */
public final class OptionViewHolder extends RecyclerView.ViewHolder {
	public TextView titleView;
	public View highlightView;

	public OptionViewHolder(View itemView) {
		super(itemView);
	}
}
