/*
 * Handles a tap on a list option row. It maps the row's position to the preference's entry value
 * and marks that row selected in the adapter. It stores and persists the value when needed, then
 * dismisses and forgets the dialog.
 */
package app.settings.ui;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.lorvovan.android.preference.CustomListPreference;

public final class OptionItemClickListener implements View.OnClickListener {
	public final OptionViewHolder holder;
	public final PreferenceSummaryProvider listener;

	public OptionItemClickListener(OptionViewHolder holder, PreferenceSummaryProvider listener) {
		this.holder = holder;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int position = this.holder.getBindingAdapterPosition();
		// -1 is RecyclerView.NO_POSITION, for example a row whose binding is pending or removed;
		// such taps are ignored.
		if (position == -1) {
			return;
		}
		CustomListPreference preference = (CustomListPreference)listener.preference;
		// entryValues is indexed by the same position as entries, so the two arrays must line up.
		String value = preference.entryValues[position].toString();
		preference.adapter.selected = position;
		preference.adapter.notifyDataSetChanged();
		boolean changed = !TextUtils.equals(preference.value, value);
		// The value is stored when it changed or was never set. The follow-up call runs only when
		// it changed and preference.persistValue returned true.
		if (changed || !preference.valueSet) {
			preference.value = value;
			preference.valueSet = true;
			boolean newlySelected = preference.persistValue(value);
			if (changed && newlySelected) {
				preference.notifyValueChanged();
			}
		}
		Dialog dialog = preference.dialogRef == null ? null : (Dialog)preference.dialogRef.get();
		if (dialog != null) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was already gone, so the next preference click builds a
		// fresh one.
		preference.dialogRef = null;
	}
}
