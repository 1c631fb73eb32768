package emojiview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EmojiViewHolder extends RecyclerView.ViewHolder
{
	/**
	 * A holder with no extra state. Its item view is an EmojiGridView.
	 */
	public EmojiViewHolder(View itemView)
	{
		super(itemView);
	}
}
