package emojiview;

import android.content.Context;
import android.content.SharedPreferences;

import com.vanniktech.emoji.emoji.Emoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The emojis picked last, newest first, at most 40. They are kept in SharedPreferences as
 * "unicode;firstUsed;lastUsed" entries joined by '~' and restored through EmojiManager's map.
 * globalVersion is shared by every board of the process and raised on each change: a board whose
 * version differs holds stale entries.
 */
public final class RecentEmojis {
	public static volatile int globalVersion;
	public final List<EmojiUsage> entries;
	public final SharedPreferences preferences;
	public volatile int version;
	public long lastUpdate;

	public RecentEmojis(Context context) {
		this.entries = Collections.synchronizedList(new ArrayList<EmojiUsage>());
		this.preferences = context.getApplicationContext().getSharedPreferences("emoji-recents", Context.MODE_PRIVATE);
	}

	/**
	 * Loads the stored entries when none are cached.
	 */
	public final ArrayList<Emoji> getRecents() {
		synchronized (this.entries) {
			if (this.entries.isEmpty()) {
				this.version = globalVersion;
				this.lastUpdate = System.currentTimeMillis();
				String stored = this.preferences.getString("recents", "");
				for (String item : stored.split("~")) {
					String[] parts = item.split(";");
					if (parts.length != 3) {
						continue;
					}
					Emoji emoji = (Emoji)EmojiManager.getInstance().emojiMap.get(parts[0]);
					// Emojis the installed provider no longer has are skipped.
					if (emoji != null) {
						this.entries.add(new EmojiUsage(emoji, Long.parseLong(parts[1]), Long.parseLong(parts[2]), this.lastUpdate));
					}
				}
			}
			ArrayList<Emoji> recents = new ArrayList<>(this.entries.size());
			for (EmojiUsage usage : this.entries) {
				recents.add(usage.emoji);
			}
			return recents;
		}
	}

	/**
	 * Moves the emoji to the front (or adds it there), stores the list and raises the version.
	 */
	public final void addEmoji(Emoji emoji) {
		synchronized (this.entries) {
			// Entries another board has changed since they were loaded are reloaded first, so
			// storing this list loses none of its changes.
			if (this.version != globalVersion) {
				this.entries.clear();
			}
			getRecents();
			long now = System.currentTimeMillis();
			long firstUsed = now;
			for (int i = 0; i < this.entries.size(); i++) {
				if (this.entries.get(i).emoji.equals(emoji)) {
					firstUsed = this.entries.remove(i).firstUsed;
					break;
				}
			}
			this.entries.add(0, new EmojiUsage(emoji, firstUsed, now, now));
			while (this.entries.size() > 40) {
				this.entries.remove(this.entries.size() - 1);
			}
			StringBuilder builder = new StringBuilder();
			for (EmojiUsage usage : this.entries) {
				if (builder.length() > 0) {
					builder.append('~');
				}
				builder.append(usage.emoji.getUnicode()).append(';').append(usage.firstUsed).append(';').append(usage.lastUsed);
			}
			this.preferences.edit().putString("recents", builder.toString()).apply();
			synchronized (RecentEmojis.class) {
				this.version = ++globalVersion;
			}
		}
	}
}
