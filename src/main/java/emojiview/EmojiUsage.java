/*
 * Usage record that pairs an emoji with two mutable timestamps and a fixed initial time, all as
 * given by the caller.
 */
package emojiview;

import com.vanniktech.emoji.emoji.Emoji;

public final class EmojiUsage
{
	public final Emoji emoji;
	public long firstUsed;
	public long lastUsed;
	public final long initialTime;
	
	public EmojiUsage(Emoji emoji, long firstUsed, long lastUsed, long initialTime)
	{
		this.emoji = emoji;
		this.firstUsed = firstUsed;
		this.lastUsed = lastUsed;
		this.initialTime = initialTime;
	}
}
