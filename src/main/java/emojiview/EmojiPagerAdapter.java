package emojiview;

import support.PageAdapter;
import support.ViewHolderRef;

import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import emoji.EmojiCategory;
import emoji.KeyAction;
import grid.EmojiAdapter;

public final class EmojiPagerAdapter extends PageAdapter
{
	public final EmojiViewBoard board;
	public final int categoryCount;
	
	public EmojiPagerAdapter(EmojiViewBoard emojiViewBoard)
	{
		this.board = emojiViewBoard;
		final EmojiManager instance = EmojiManager.getInstance();
		instance.checkInstalled();
		// One page per category, plus page 0 for recents.
		this.categoryCount = instance.categories.length + 1;
	}
	
	@Override
	public final int getItemCount()
	{
		return this.categoryCount;
	}
	
	@Override
	public final void onBindViewHolder(ViewHolderRef viewHolder, int position)
	{
		viewHolder = (EmojiViewHolder)viewHolder;
		final EmojiViewBoard board = this.board;
		// Without a board, nothing is bound.
		if (board == null)
		{
			return;
		}
		final EmojiGridView gridView = (EmojiGridView)viewHolder.itemView;
		// Page 0 shows recents. It is the only page with needsRefresh set, and the board keeps a
		// reference to its grid.
		if (position == 0) {
			final RecentEmojis recents = board.recents;
			final EmojiAdapter gridAdapter = gridView.adapter;
			// A recycled grid drops its old adapter's contents before it is bound again.
			if (gridAdapter != null) {
				gridAdapter.clear();
				gridView.adapter = null;
				gridView.needsRefresh = false;
			}
			gridView.needsRefresh = true;
			// Recents are captured at bind time. Later changes come in through refresh.
			gridView.bindEmojis(board, (KeyAction[])recents.getRecents().toArray(new KeyAction[0]));
			board.gridRef = new WeakReference<>(gridView);
		}
		else {
			final EmojiManager instance = EmojiManager.getInstance();
			instance.checkInstalled();
			// Page n shows category n-1, because page 0 is recents.
			final EmojiCategory category = instance.categories[position - 1];
			final EmojiAdapter categoryAdapter = gridView.adapter;
			if (categoryAdapter != null) {
				categoryAdapter.clear();
				gridView.adapter = null;
				gridView.needsRefresh = false;
			}
			gridView.needsRefresh = false;
			gridView.bindEmojis(board, category.getEmojis());
			board.gridRef = null;
		}
	}
	
	@Override
	public final ViewHolderRef onCreateViewHolder(int viewType, RecyclerView recyclerView) {
		final EmojiGridView emojiGridView = new EmojiGridView(recyclerView.getContext());
		emojiGridView.adapter = null;
		emojiGridView.needsRefresh = false;
		emojiGridView.board = null;
		// Every page fills the pager.
		emojiGridView.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
		return new EmojiViewHolder(emojiGridView);
	}
}
