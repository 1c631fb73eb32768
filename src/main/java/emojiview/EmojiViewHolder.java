/*
 * Plain holder that wraps each pager page, an EmojiGridView made by EmojiPagerAdapter.
 */
package emojiview;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

public final class EmojiViewHolder extends RecyclerView.ViewHolder
{
	public EmojiViewHolder(View itemView)
	{
		super(itemView);
	}
}
