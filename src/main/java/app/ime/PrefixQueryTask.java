/*
 * Looks up one stored candidate starting with a prefix, using topCandidateByCountStatement when
 * reverse is true and topCandidateByRecentStatement otherwise. It returns null when the statement
 * is missing, no row matches or the query throws.
 */
package app.ime;

import android.database.sqlite.SQLiteStatement;

import java.util.Locale;
import java.util.concurrent.Callable;

public final class PrefixQueryTask implements Callable<String> {
	public final CandidateHistoryStore database;
	public final String prefix;
	public final boolean reverse;

	public PrefixQueryTask(CandidateHistoryStore database, String prefix, boolean reverse) {
		this.database = database;
		this.prefix = prefix;
		this.reverse = reverse;
	}

	@Override
	public String call() {
		SQLiteStatement query;
		if (reverse) {
			query = database.topCandidateByCountStatement;
		}
		else {
			query = database.topCandidateByRecentStatement;
		}
		if (query != null) {
			// Locale.US keeps lowercasing the same on every device locale; for example, "Ab" binds
			// as "ab%".
			String lowerPrefix = prefix.toLowerCase(Locale.US);
			try {
				query.bindString(1, lowerPrefix + '%');
				return query.simpleQueryForString();
			} catch (Throwable ignored) {}
		}
		return null;
	}
}
