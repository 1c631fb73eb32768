package emojiview;

import support.ViewHolderRef;

import android.view.View;

public final class EmojiViewHolder extends ViewHolderRef
{
	/**
	 * A holder with no extra state. Its item view is an EmojiGridView.
	 */
	public EmojiViewHolder(View itemView)
	{
		super(itemView);
	}
}
