/*
 * Checks TrialActivity's two input fields and its emoji board. Each field filters the text it
 * accepts, and the board's last tab deletes in whichever field has focus. An emoji picked on the
 * board is saved to RecentEmojis, where a second activity reads it back.
 */
package com.lorvovan.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.vanniktech.emoji.emoji.Emoji;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import emojiview.RecentEmojis;

@RunWith(RobolectricTestRunner.class)
public class TrialActivityTest {

    @Test
    public void fieldsTakeOnlyTheirCharactersAndTheEmojiBackspaceDeletesInTheFocusedOne() {
        TrialActivity activity = Robolectric.buildActivity(TrialActivity.class).setup().get();
        EditText cangjie = activity.findViewById(R.id.cangjie_input);
        EditText chinese = activity.findViewById(R.id.full_chars_input);

        cangjie.setText("ab1中");
        cangjie.append("!");
        // The appended "!" is refused while the earlier text stays; the Chinese field likewise
        // keeps "中文" and drops the whole "a中" append, not just its letter.
        assertEquals("ab1中", cangjie.getText().toString());
        chinese.setText("中文");
        chinese.append("a中");
        assertEquals("中文", chinese.getText().toString());

        chinese.requestFocus();
        // With the cursor after both characters of "中文", one backspace removes the second, leaving
        // "中".
        chinese.setSelection(2);
        // Robolectric's activity reports the focus its shadow is given.
        shadowOf(activity).setCurrentFocus(chinese);
        ViewGroup tabs = activity.findViewById(R.id.emoji_board_tabs);
        // The backspace is taken to be the tab strip's last child, so adding a tab after it would
        // break this lookup.
        View backspace = tabs.getChildAt(tabs.getChildCount() - 1);
        ImeHost.tap(backspace);
        assertEquals("中", chinese.getText().toString());
    }

    @Test
    public void aPickedEmojiIsKeptInTheRecentsThatEveryBoardShows() {
        TrialActivity first = Robolectric.buildActivity(TrialActivity.class).setup().get();
        ViewPager2 pager = first.findViewById(R.id.emoji_board_pager);
        // A ViewPager2's only child is its internal RecyclerView, from which the grid of the
        // current page is fetched by position.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        ViewGroup grid = (ViewGroup) pages.getLayoutManager().findViewByPosition(pager.getCurrentItem());
        grid.getChildAt(0).performClick();
        // The pause gives the pick time to be stored before a new activity reads the recents.
        ImeHost.settle(300);

        TrialActivity second = Robolectric.buildActivity(TrialActivity.class).setup().get();
        ArrayList<Emoji> recents = new RecentEmojis(second).getRecents();
        // Exactly one entry shows the second activity sees the first one's pick; this relies on
        // recents starting empty in each test.
        assertEquals(1, recents.size());
        assertEquals("\uD83D\uDE00", recents.get(0).getUnicode());
    }
}
