/*
 * Drives MixedChineseKeyboard through ImeHost, which types keys, taps candidates and reads back
 * the edited field and the candidate row. Tests cover Cangjie lookup and commit, backspace and
 * swipe, the order of learned candidates in CandidateHistoryStore, and English completion and
 * correction. They also cover hardware code-point entry, shift and caps lock, word delete, the
 * quick panel's emoji and edit pages, and the input method picker. Tests needing the English
 * keyboard first commit preferences via englishKeyboard(), and SubtypesShadow replaces
 * Robolectric's input method manager for the picker test.
 */
package com.lorvovan.android.softKeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lorvovan.android.ImeHost;
import com.lorvovan.android.R;
import com.vanniktech.emoji.emoji.Emoji;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ime.CandidateHistoryStore;
import app.ime.KeyDrawableSet;
import emojiview.EmojiGridView;
import emojiview.EmojiItemView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MixedChineseKeyboardTest {

    @Test
    public void cangjieCodeShowsItsCharactersAndSpaceCommitsTheFirst() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.type("hqi");
        assertEquals("hqi", host.field.getText().toString());
        // The expected row begins with the code itself and 竹手戈, then 我 as the first character;
        // every entry is followed by a space.
        assertTrue(host.candidates(), host.candidates().startsWith("hqi 竹手戈 我 "));
        // A touch that slides off 我 to the empty end of the row commits nothing.
        host.touchCandidate("我", host.ime.candidateRow.getWidth() - 2);
        assertEquals("hqi", host.field.getText().toString());

        // Space replaces the code shown in the field with the first candidate, so "hqi" becomes
        // "我".
        host.type(" ");
        assertEquals("我", host.field.getText().toString());
        // The related phrases of the committed character are offered next.
        assertTrue(host.candidates(), host.candidates().startsWith("們 的 "));
    }

    @Test
    public void backspaceShortensTheCodeThenDeletesBeforeTheCursor() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.type("hqi");
        // Key -5 is backspace; while a code is pending it trims the code, so "hqi" becomes "hq"
        // and the row switches to that code's characters.
        host.press(-5);
        assertEquals("hq", host.field.getText().toString());
        assertTrue(host.candidates(), host.candidates().contains(" 牛 "));

        // Two more presses empty the code; "oiar " then commits 倉, and a backspace with no pending
        // code deletes that character.
        host.press(-5);
        host.press(-5);
        host.type("oiar ");
        assertEquals("倉", host.field.getText().toString());
        host.press(-5);
        assertEquals("", host.field.getText().toString());
    }

    @Test
    public void swipeLeftOffBackspaceClearsTheCodeAndItsCandidates() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.type("hqi oiar");
        // The pending "oiar" is dropped whole, leaving the 我 committed by the earlier space, and
        // the row no longer lists 飠.
        host.swipeLeft(-5);
        assertEquals("我", host.field.getText().toString());
        assertFalse(host.candidates(), host.candidates().contains("飠"));
    }

    @Test
    public void pickedCandidateIsLearnedAndOfferedBeforeTheDictionary() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.type("a");
        assertTrue(host.candidates(), host.candidates().startsWith("a 日 日 曰 昌 "));
        host.tapCandidate("曰");
        assertEquals("曰", host.field.getText().toString());

        host.type("a");
        // Compared with the first row, the second has 曰 inserted after the leading 日, ahead of the
        // dictionary run 日 曰 昌 both rows share.
        assertTrue(host.candidates(), host.candidates().startsWith("a 日 曰 日 曰 昌 "));
        // The learned pick is read straight from the dictionary database; column 1 of the first
        // row holds the candidate.
        Cursor learned = CandidateHistoryStore.queryCandidates(host.ime.dictionaryDb.db, "a", null, true, true);
        assertTrue(learned.moveToFirst());
        assertEquals("曰", learned.getString(1));
    }

    /** Turns Chinese input off, so that the English keyboard is shown. */
    static SharedPreferences.Editor englishKeyboard() {
        // The editor is returned without committing, so callers can add settings and commit once,
        // before building ImeHost.
        Context context = RuntimeEnvironment.getApplication();
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_chinese_enabled), false);
    }

    @Test
    public void englishKeyboardCompletesAPrefixAndCorrectsANeighbouringKey() throws Exception {
        englishKeyboard().putString("englishAutoCorrectionModeA", "A").commit();
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.type("hel");
        // The spaces around the expected text make held and helical whole entries of the row, not
        // parts of longer words.
        assertTrue(host.candidates(), host.candidates().contains(" held helical "));
        host.tapCandidate("held");
        assertTrue(host.field.getText().toString(), host.field.getText().toString().startsWith("held"));

        // w is the neighbour of e on the keyboard.
        host.type(" hwllo");
        // The whole row is just "hello": the typo is replaced by one correction.
        assertEquals("hello", host.candidates());
    }

    @Test
    public void codePointTypedOnAHardwareKeyboardIsOfferedAsItsCharacter() throws Exception {
        englishKeyboard().commit();
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // Each key is sent as a down and an up event with the same timestamp, and quiet() follows
        // before the next key. The sequence u 0 0 4 1 yields a row of the typed "u0041" followed
        // by A.
        for (int code : new int[] {KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_1}) {
            long now = SystemClock.uptimeMillis();
            host.ime.onKeyDown(code, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            host.ime.onKeyUp(code, new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
            host.quiet();
        }
        assertEquals("u0041 A", host.candidates());
    }

    @Test
    public void shiftAndSentenceCapsLastOneLetterAndCapsLockStays() throws Exception {
        englishKeyboard().commit();
        // CAP_SENTENCES makes the first letter upper case, giving "Ab", while the "c" after the
        // space stays lower case.
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        host.type("ab cd");
        // The shift key's face shows whether shift is on.
        KeyDrawableSet icons = host.ime.currentKeyboard.keyDrawables;
        // The shift key's preview icon is compared by identity, so shift state is read without
        // inspecting text. Shift is off after "ab cd", on after pressing -1, and off again once
        // "e" has used it.
        assertSame(icons.defaultIcon, icons.activeKey.previewIcon);
        host.press(-1);
        assertSame(icons.shiftIcon, icons.activeKey.previewIcon);
        host.type("ef");
        assertSame(icons.defaultIcon, icons.activeKey.previewIcon);
        // A long press on -1 locks caps, so both g and h come out upper case, completing "Ab
        // cdEfGH".
        host.longPress(-1);
        host.type("gh");
        assertEquals("Ab cdEfGH", host.field.getText().toString());
    }

    @Test
    public void wordDeleteKeyOfTheArrowRowDeletesTheWordBeingTyped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The arrows variant of the qwerty layout is selected because its extra row carries key
        // -109.
        englishKeyboard().putString(context.getString(R.string.pref_layout), context.getString(R.string.layout_qwerty_arrows)).commit();
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.type("one two");
        host.press(-109);
        // Key -109 removes "two", the word still being typed, keeps the space before it, and
        // empties the row.
        assertEquals("one ", host.field.getText().toString());
        assertEquals("", host.candidates());
    }

    @Test
    public void wordCommittedWithSpaceIsLearnedThoughThePoolIsBusy() throws Exception {
        englishKeyboard().commit();
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.type("word");
        // The pool's four threads are still busy with lookups when the space is pressed.
        for (int i = 0; i < 4; i++) {
            // Each task only sleeps for 300 ms; the query right after the space would find nothing
            // if learning waited behind them.
            host.ime.taskPool.submit(() -> {
                Thread.sleep(300);
                return null;
            });
        }
        host.type(" ");
        Cursor learned = CandidateHistoryStore.queryCandidates(host.ime.dictionaryDb.db, "word", null, true, false);
        assertTrue(learned.moveToFirst());
        assertEquals("word", learned.getString(1));
    }

    @Test
    public void quickPanelCommitsAnEmojiOrItsVariantAndItsEditPageMovesTheCursor() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // "a hqi " commits 日 then 我, the text the later assertions extend; a long press on -3
        // opens the panel found by smartBarViewId.
        host.type("a hqi ");
        host.longPress(-3);
        View panel = host.ime.inputViewLayout.findViewById(host.ime.smartBarViewId);
        panel.findViewById(R.id.quick_panel_emoji).performClick();
        host.quiet();

        ViewPager2 pager = panel.findViewById(R.id.emoji_board_pager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        EmojiGridView grid = (EmojiGridView) pages.getLayoutManager().findViewByPosition(pager.getCurrentItem());
        grid.getChildAt(0).performClick();
        host.quiet();
        assertEquals("日我\uD83D\uDE00", host.field.getText().toString());
        ViewGroup tabs = panel.findViewById(R.id.emoji_board_tabs);
        // One tap on the last tab removes the whole emoji, both UTF-16 units of its escaped form,
        // returning the field to "日我".
        ImeHost.tap(tabs.getChildAt(tabs.getChildCount() - 1));
        host.quiet();
        assertEquals("日我", host.field.getText().toString());

        // A long press shows the emoji's variants; the one picked is committed and remembered.
        int index = 0;
        // Scans the adapter for the first emoji with variants; this assumes the page holds at
        // least one.
        while (!((Emoji) grid.getAdapter().getItem(index)).hasVariants()) {
            index++;
        }
        grid.setSelection(index);
        host.quiet();
        // setSelection brings the item into view, and its child index is the adapter index minus
        // the first visible position, because the grid recycles views.
        grid.getChildAt(index - grid.getFirstVisiblePosition()).performLongClick();
        PopupWindow popup = (PopupWindow) grid.board.popupHolder.window;
        ViewGroup variants = popup.getContentView().findViewById(R.id.emoji_variant_container);
        // Child 2 of the variant container is the pick, and its emoji2 field holds the Emoji it
        // shows.
        Emoji picked = ((EmojiItemView) variants.getChildAt(2)).emoji2;
        variants.getChildAt(2).performClick();
        host.quiet();
        assertEquals("日我" + picked.getUnicode(), host.field.getText().toString());
        // The tracker now maps the base emoji to the chosen variant.
        assertEquals(picked, grid.board.tracker.getVariant(picked.getBase()));

        panel.findViewById(R.id.quick_panel_edit).performClick();
        host.quiet();
        panel.findViewById(R.id.btn4).performClick();
        host.quiet();
        // btn4 on the edit page puts the cursor at 0, and one tap on btnRight moves it forward by
        // one character.
        assertEquals(0, host.field.getSelectionStart());
        ImeHost.tap(panel.findViewById(R.id.btnRight));
        host.quiet();
        assertEquals(1, host.field.getSelectionStart());
    }

    @Test
    public void repeatKeyOfTheEditPageStopsWhenReleasedUnderLoad() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // The field holds 52 letters with the cursor at the end.
        host.field.setText("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz");
        host.field.setSelection(52);
        host.longPress(-3);
        View panel = host.ime.inputViewLayout.findViewById(host.ime.smartBarViewId);
        panel.findViewById(R.id.quick_panel_edit).performClick();
        host.quiet();
        // Other threads keep the cores busy, so the repeat's own thread may run before the touch
        // handler returns.
        AtomicBoolean busy = new AtomicBoolean(true);
        for (int i = 0; i < 4; i++) {
            new Thread(() -> {
                while (busy.get()) {
                    Thread.onSpinWait();
                }
            }).start();
        }
        // Thirty taps move the cursor from 52 to 22. Each tap must move exactly one character, and
        // no repeat may keep running after its release.
        for (int i = 0; i < 30; i++) {
            ImeHost.tap(panel.findViewById(R.id.btnLeft));
        }
        // The spinning threads stop before the wait, so any repeat still running has 1000 ms to
        // show up in the cursor position.
        busy.set(false);
        ImeHost.settle(1000);
        assertEquals(22, host.field.getSelectionStart());
    }

    /** The system lists each keyboard's subtypes; Robolectric's manager has none to give. Here only this keyboard has one. */
    @Implements(InputMethodManager.class)
    public static class SubtypesShadow extends ShadowInputMethodManager {
        @Implementation
        protected List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo info, boolean implicit) {
            if (!info.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return Collections.emptyList();
            }
            return Collections.singletonList(new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("zh_TW").build());
        }
    }

    @Test
    @Config(shadows = SubtypesShadow.class)
    public void longPressOnTheModeKeyListsTheEnabledKeyboardsToPickFrom() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The two enabled keyboards are this app's and one from another package, which the shadow
        // gives no subtypes.
        shadowOf(manager).setEnabledInputMethodInfoList(Arrays.asList(
                new InputMethodInfo(context.getPackageName(), MixedChineseKeyboard.class.getName(), "Cangjie", null),
                new InputMethodInfo("com.example.latin", "com.example.latin.Keyboard", "Latin", null)));
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // A long press on -2 opens pickerDialog with one row per enabled keyboard.
        host.longPress(-2);
        ListView list = host.ime.pickerDialog.findViewById(R.id.input_method_picker_list);
        assertEquals(2, list.getAdapter().getCount());
        // The row of a keyboard with subtypes, used again for one without, shows none.
        View row = list.getChildAt(0);
        TextView words = row.findViewById(R.id.picker_item_words);
        assertTrue(words.getText().toString(), words.getText().toString().startsWith(" - "));
        // The first row's view is passed in again for position 1, so the same TextView is rebound
        // and must be emptied rather than keep " - ".
        list.getAdapter().getView(1, row, list);
        assertEquals("", words.getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.quiet();
        // Clicking an entry in the list dismisses the picker.
        assertFalse(host.ime.pickerDialog.isShowing());
    }
}
