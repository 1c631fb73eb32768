/*
 * ViewPager2 adapter with one page per emoji category plus a first page for recent emojis. Each
 * page is an EmojiGridView made in onCreateViewHolder. onBindViewHolder rebinds it to recents or
 * to category position - 1, and keeps the board's gridRef on whichever grid shows recents.
 * Construction throws if EmojiManager has no provider installed.
 */
package emojiview;

import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.emoji.EmojiCategory;

import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import grid.EmojiAdapter;

public final class EmojiPagerAdapter extends RecyclerView.Adapter
{
	public final EmojiViewBoard board;
	public final int categoryCount;
	
	public EmojiPagerAdapter(EmojiViewBoard emojiViewBoard)
	{
		this.board = emojiViewBoard;
		final EmojiManager instance = EmojiManager.getInstance();
		instance.checkInstalled();
		// With 8 categories this is 9 pages, and page 0 is recents.
		this.categoryCount = instance.categories.length + 1;
	}
	
	@Override
	public final int getItemCount()
	{
		return this.categoryCount;
	}
	
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		viewHolder = (EmojiViewHolder)viewHolder;
		final EmojiViewBoard board = this.board;
		// An adapter without a board leaves pages unbound.
		if (board == null)
		{
			return;
		}
		final EmojiGridView gridView = (EmojiGridView)viewHolder.itemView;
		// On the recents page the old adapter is cleared, the grid is marked for refresh, and a
		// snapshot of the current recents is bound.
		if (position == 0) {
			final RecentEmojis recents = board.recents;
			final EmojiAdapter gridAdapter = gridView.adapter;
			if (gridAdapter != null) {
				gridAdapter.clear();
				gridView.adapter = null;
				gridView.needsRefresh = false;
			}
			gridView.needsRefresh = true;
			gridView.bindEmojis(board, recents.getRecents().toArray(new Emoji[0]));
			board.gridRef = new WeakReference<>(gridView);
		}
		else {
			final EmojiManager instance = EmojiManager.getInstance();
			instance.checkInstalled();
			// Page 1 shows category 0.
			final EmojiCategory category = instance.categories[position - 1];
			final EmojiAdapter categoryAdapter = gridView.adapter;
			if (categoryAdapter != null) {
				categoryAdapter.clear();
				gridView.adapter = null;
				gridView.needsRefresh = false;
			}
			gridView.needsRefresh = false;
			gridView.bindEmojis(board, category.getEmojis());
			// A recycled recents grid now shows a category, so the board lets go of it.
			if (board.gridRef != null && board.gridRef.get() == gridView) {
				board.gridRef = null;
			}
		}
	}
	
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
		final EmojiGridView emojiGridView = new EmojiGridView(recyclerView.getContext());
		emojiGridView.adapter = null;
		emojiGridView.needsRefresh = false;
		emojiGridView.board = null;
		// Fills the page in both directions.
		emojiGridView.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
		return new EmojiViewHolder(emojiGridView);
	}
}
