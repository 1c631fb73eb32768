/*
 * Adapter for the options of a CustomListPreference dialog. Each row shows entries[position]; the
 * row at index selected gets a rounded highlight and the highlighted text color, and other rows
 * get neither. Rows also alternate two background colors. Taps go to an OptionItemClickListener
 * created with each holder, which updates selected and refreshes the list.
 */
package app.settings.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvovan.android.R;
import com.lorvovan.android.preference.CustomListPreference;

import androidx.core.content.ContextCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ListOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public final CustomListPreference preference;
	public final CharSequence[] entries;

	/**
	 * -1 marks no selection, since no position ever equals it.
	 */
	public int selected = -1;
	/**
	 * Read when each holder is created, so it has to be set before the list creates rows or their
	 * click listeners keep null.
	 */
	public PreferenceSummaryProvider listener;

	public ListOptionAdapter(CustomListPreference preference, CharSequence[] entries) {
		this.preference = preference;
		this.entries = entries;
	}

	@Override
	public final int getItemCount() {
		return entries.length;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		OptionViewHolder h = (OptionViewHolder)holder;
		h.titleView.setText(entries[position]);
		boolean selected = position == this.selected;
		h.itemView.setSelected(selected);
		if (position == this.selected) {
			// One highlight drawable is shared through a static weak reference and is rebuilt with
			// the selected color and 16 px corners whenever it has been collected.
			Reference ref = CustomListPreference.sharedDialogRef;
			Drawable d = ref == null ? null : (Drawable)ref.get();
			if (d == null) {
				Context context = preference.getContext();
				int color = ContextCompat.getColor(context, R.color.pref_list_item_selected);
				GradientDrawable drawable = new GradientDrawable();
				d = drawable;
				drawable.setColor(color); // background color
				drawable.setCornerRadius(16.0f);
				CustomListPreference.sharedDialogRef = new WeakReference<>(d);
			}
			h.highlightView.setBackground(d);
			h.titleView.setTextColor(ContextCompat.getColor(preference.getContext(), R.color.pref_list_item_highlighted_text));
		} else {
			h.highlightView.setBackground(null);
			h.titleView.setTextColor(ContextCompat.getColor(preference.getContext(), R.color.pref_list_item_regular_text));
		}
		// alternated row color
		if (position % 2 == 0) {
			((View)h.highlightView.getParent()).setBackgroundColor(ContextCompat.getColor(preference.getContext(), R.color.pref_list_background_lighter));
		} else {
			((View)h.highlightView.getParent()).setBackgroundColor(ContextCompat.getColor(preference.getContext(), R.color.pref_list_background_darker));
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
		View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.list_option_item, recyclerView, false);
		// The listener captured here stays fixed for this holder's click handler; changing the
		// field later only affects holders created afterwards.
		PreferenceSummaryProvider listener = this.listener;
		OptionViewHolder holder = new OptionViewHolder(view);
		// The holder's views are looked up once here, so binding does no view searches.
		holder.titleView = view.findViewById(android.R.id.text1);
		holder.highlightView = view.findViewById(R.id.highlight_background);
		view.setOnClickListener(new OptionItemClickListener(holder, listener));
		return holder;
	}
}
