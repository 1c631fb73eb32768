/*
 * Row holder for list options; the adapter fills both views right after construction, so they are
 * null until then.
 */
package app.settings.ui;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

public final class OptionViewHolder extends RecyclerView.ViewHolder {
	public TextView titleView;
	public View highlightView;

	public OptionViewHolder(View itemView) {
		super(itemView);
	}
}
