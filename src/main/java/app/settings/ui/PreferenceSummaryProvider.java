/*
 * Summary provider that shows the entry label matching a CustomListPreference's current value.
 */
package app.settings.ui;

import androidx.preference.Preference;

import com.lorvovan.android.preference.CustomListPreference;

public final class PreferenceSummaryProvider implements Preference.SummaryProvider<Preference> {
	public final Preference preference;

	public PreferenceSummaryProvider(Preference preference) {
		this.preference = preference;
	}

	@Override
	public CharSequence provideSummary(Preference preference) {
		// Any preference other than the one given at construction gets an empty summary.
		if (preference != (CustomListPreference)this.preference) {
			return "";
		}
		String value = ((CustomListPreference)preference).getValue();
		((CustomListPreference)preference).value = value;
		int index = ((CustomListPreference)preference).indexOfValue(value);
		// For example, a value at index 2 shows entries[2]; an unknown value or null entries give
		// empty text.
		return index >= 0 && ((CustomListPreference)preference).entries != null ?
				((CustomListPreference)preference).entries[index] : "";
	}
}
