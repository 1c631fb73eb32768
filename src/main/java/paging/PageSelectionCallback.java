package paging;

import android.graphics.PorterDuff;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager2.widget.ViewPager2;

import emojiview.EmojiGridView;
import emojiview.EmojiViewBoard;

/**
 * Highlights the tab of the selected page. Selecting page 0 reloads the recents grid.
 */
public final class PageSelectionCallback extends ViewPager2.OnPageChangeCallback {
	public final EmojiViewBoard board;

	public PageSelectionCallback(EmojiViewBoard board) {
		this.board = board;
	}

	@Override
	public final void onPageSelected(int position) {
		selectTab(position);
	}

	public final void selectTab(int index) {
		EmojiViewBoard board = this.board;
		if (index == board.lastSelected) {
			return;
		}
		if (index == 0) {
			EmojiGridView recentsGrid = board.gridRef != null ? (EmojiGridView)board.gridRef.get() : null;
			if (recentsGrid != null) {
				recentsGrid.refresh(1);
			}
		}
		AppCompatImageView[] tabs = board.tabButtons;
		// The previous tab gets the normal icon tint back; backgroundColor is the selected tint.
		if (board.lastSelected >= 0) {
			tabs[board.lastSelected].setSelected(false);
			tabs[board.lastSelected].setColorFilter(board.iconTint, PorterDuff.Mode.SRC_IN);
		}
		tabs[index].setSelected(true);
		tabs[index].setColorFilter(board.backgroundColor, PorterDuff.Mode.SRC_IN);
		board.lastSelected = index;
	}
}
