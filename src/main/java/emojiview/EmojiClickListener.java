/*
 * Click handler for the emoji board's tabs: action 0 pages the pager to the tapped tab, and any
 * other action passes code 12369 to the board.
 */
package emojiview;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public final class EmojiClickListener implements View.OnClickListener
{
	public final int action;
	public final EmojiViewBoard board;

	public EmojiClickListener(EmojiViewBoard emojiViewBoard, int n)
	{
		this.action = n;
		this.board = emojiViewBoard;
	}

	@Override
	public final void onClick(View view)
	{
		switch (this.action)
		{
			case 0:
				int i = 0;
				EmojiViewBoard board = this.board;
				// Searches all tabs but the last; if the view isn't among them, nothing pages.
				while (true)
				{
					AppCompatImageView[] tabButtons = board.tabButtons;
					if (i < tabButtons.length - 1)
					{
						if (tabButtons[i] == view)
						{
							break;
						}
						i++;
					}
					else
					{
						return;
					}
				}
				// The page change animates only once init has run.
				board.pager.setCurrentItem(i, board.initialized);
				break;

			default:
				this.board.handleAction(12369);
				break;
		}
	}
}
