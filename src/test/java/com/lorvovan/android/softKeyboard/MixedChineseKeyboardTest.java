package com.lorvovan.android.softKeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lorvovan.android.ImeHost;
import com.lorvovan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.ime.CandidateHistoryStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MixedChineseKeyboardTest {

    @Test
    public void cangjieCodeShowsItsCharactersAndSpaceCommitsTheFirst() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.type("hqi");
        assertEquals("hqi", host.field.getText().toString());
        assertTrue(host.candidates(), host.candidates().startsWith("hqi 竹手戈 我 "));

        host.type(" ");
        assertEquals("我", host.field.getText().toString());
        // The related phrases of the committed character are offered next.
        assertTrue(host.candidates(), host.candidates().startsWith("們 的 "));
    }

    @Test
    public void backspaceShortensTheCodeThenDeletesBeforeTheCursor() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.type("hqi");
        host.press(-5);
        assertEquals("hq", host.field.getText().toString());
        assertTrue(host.candidates(), host.candidates().contains(" 牛 "));

        host.press(-5);
        host.press(-5);
        host.type("oiar ");
        assertEquals("倉", host.field.getText().toString());
        host.press(-5);
        assertEquals("", host.field.getText().toString());
    }

    @Test
    public void pickedCandidateIsLearnedAndOfferedBeforeTheDictionary() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.type("a");
        assertTrue(host.candidates(), host.candidates().startsWith("a 日 日 曰 昌 "));
        host.tapCandidate("曰");
        assertEquals("曰", host.field.getText().toString());

        host.type("a");
        assertTrue(host.candidates(), host.candidates().startsWith("a 日 曰 日 曰 昌 "));
        Cursor learned = CandidateHistoryStore.queryCandidates(host.ime.dictionaryDb.db, "a", null, true, true);
        assertTrue(learned.moveToFirst());
        assertEquals("曰", learned.getString(1));
    }

    @Test
    public void englishKeyboardCompletesAPrefixFromTheWordList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_chinese_enabled), false).commit();
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.type("hel");
        assertTrue(host.candidates(), host.candidates().contains(" held helical "));

        host.tapCandidate("held");
        assertTrue(host.field.getText().toString(), host.field.getText().toString().startsWith("held"));
    }

    @Test
    public void quickPanelEmojiBoardCommitsAnEmojiAndItsBackspaceTabDeletes() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.longPress(-3);
        View panel = host.ime.inputViewLayout.findViewById(host.ime.smartBarViewId);
        panel.findViewById(R.id.quick_panel_emoji).performClick();
        host.quiet();

        ViewPager2 pager = panel.findViewById(R.id.emoji_board_pager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        ViewGroup grid = (ViewGroup) pages.getLayoutManager().findViewByPosition(pager.getCurrentItem());
        grid.getChildAt(0).performClick();
        host.quiet();
        assertEquals("\uD83D\uDE00", host.field.getText().toString());

        ViewGroup tabs = panel.findViewById(R.id.emoji_board_tabs);
        View backspace = tabs.getChildAt(tabs.getChildCount() - 1);
        long now = SystemClock.uptimeMillis();
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        host.quiet();
        assertEquals("", host.field.getText().toString());
    }
}
