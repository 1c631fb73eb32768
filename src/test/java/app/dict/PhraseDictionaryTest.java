package app.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.lorvovan.android.ImeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

import app.ime.KeyboardBase;

@RunWith(RobolectricTestRunner.class)
public class PhraseDictionaryTest {

    static String exact(PhraseDictionary dictionary, String input) {
        return dictionary.suggest(input, false, false, false, false, false, 20).toString();
    }

    @Test
    public void theThreeDictionariesFindEntriesOnThePageTheirKeySelects() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        PhraseDictionary codes = (PhraseDictionary) host.ime.converterSlots.primary;
        PhraseDictionary phrases = (PhraseDictionary) host.ime.converterSlots.dictionary;
        PhraseDictionary english = (PhraseDictionary) host.ime.converterSlots.secondary;

        // Cangjie codes: the first letter and the half of the second letter pick one of 53 pages.
        assertEquals("我", exact(codes, "hqi"));
        assertTrue(codes.exactMatch);
        assertEquals("是", exact(codes, "amyo").substring(0, 1));
        assertEquals("中", exact(codes, "l").substring(0, 1));
        // Input that doesn't start with a letter goes to the last page.
        assertEquals("？", exact(codes, "?").substring(0, 1));
        // Phrases are found by their first character, English words by their letters.
        assertTrue(exact(phrases, "中").startsWith("國"));
        assertTrue(exact(phrases, "香港").startsWith("5特別行政區"));
        assertEquals("4cant5can't", exact(english, "cant"));
        assertEquals("3I'm", exact(english, "im"));
        // Completion lists words that stand alone on the page, each with its length.
        assertEquals("3can5canal", english.suggest("can", false, false, true, true, false, 2).toString());

        // The spelling corrector's word set holds every piece of every English page.
        HashSet<String> pieces = new HashSet<>();
        for (int i = 0; i < english.loadedPages.length(); i++) {
            for (String piece : ((String) english.loadedPages.get(i)).split("[\\n\\t]")) {
                if (!piece.isEmpty()) {
                    pieces.add(piece);
                }
            }
        }
        assertTrue(((HashSet<?>) host.ime.pendingRequest.get()).containsAll(pieces));
    }

    @Test
    public void prefixLookupAddsLongerCodesAndFlagsHiddenAlternates() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        PhraseDictionary codes = (PhraseDictionary) host.ime.converterSlots.primary;

        String found = codes.suggest("hq", false, false, true, false, false, 20).toString();
        assertTrue(found, found.startsWith("牛") && found.length() > 1);
        assertTrue(KeyboardBase.flag);

        codes.suggest("oiar", false, false, true, false, false, 20);
        assertFalse(KeyboardBase.flag);
        assertEquals("", exact(codes, "qqqqq"));
        assertFalse(codes.exactMatch);
    }
}
