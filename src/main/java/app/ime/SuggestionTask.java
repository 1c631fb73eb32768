/*
 * Runs one of three jobs chosen by taskType. Type 1 splits one string from a shared array into
 * newline- and tab-separated segments, adds them to a shared set and records the longest length
 * under its index. Type 2 loads one dictionary page and counts down shared counters, firing a
 * listener when its batch is done. Type 0 handles a candidate the user picked: correction swaps,
 * expand and collapse labels and prediction labels are served in place, while any other suggestion
 * is committed with auto-space handling, sent for learning through DictionaryWriteTask and
 * followed by a prediction request.
 */
package app.ime;

import android.util.Log;

import app.buffer.CandidateBuffers;

import app.dict.PhraseDictionary;

import util.StringUtils;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SuggestionTask implements Runnable {

    /**
     * The service for type 0, the PhraseDictionary for type 2, and for type 1 the map from index
     * to longest segment length.
     */
    public final Object target;

    /**
     * Type 0 holds the picked suggestion, type 1 the AtomicReferenceArray of source strings, and
     * type 2 the AtomicInteger countdown.
     */
    public final Serializable payload;

    /**
     * Type 0 holds the last selected label, possibly null; type 1 the shared segment set; type 2
     * the listener run on completion, which may be null.
     */
    public final Object data;

    /**
     * Type 1 uses it as slot in the array and key in the map, and type 2 as the argument to
     * loadPage; for type 0 a non-zero value gives Chinese and Latin-word suggestions their own
     * commit forms.
     */
    public final int index;

    public final int taskType;

    /**
     * Picked-candidate form with taskType 0: payload is the pick and data the last selected label.
     */
    public SuggestionTask(CangjieInputService target, String payload, String data, int index) {
        this.taskType = 0;
        this.target = target;
        this.payload = payload;
        this.data = data;
        this.index = index;
    }

    @Override
    public final void run() {
        // taskType 0 has no case of its own and runs the default branch.
        switch (this.taskType) {
            case 1: {
                String word = (String) ((AtomicReferenceArray) payload).get(index);
                if (word != null) {
                    int wordLength = word.length();
                    int maxLineLength = 0;
                    int lineStart = 0;
                    // A segment ends at the next newline or tab, whichever comes first, and empty
                    // segments are skipped: "ab\tcd\nefg" adds "ab", "cd" and "efg" and stores 3.
                    while (lineStart < wordLength) {
                        int lineEnd = word.indexOf('\n', lineStart);
                        if (lineEnd < 0) lineEnd = wordLength;
                        int tabPos = word.indexOf('\t', lineStart);
                        if (tabPos >= 0 && tabPos < lineEnd) lineEnd = tabPos;
                        if (lineEnd > lineStart) {
                            String line = word.substring(lineStart, lineEnd);
                            int lineLen = (lineEnd - lineStart);
                            if (lineLen > maxLineLength) maxLineLength = lineLen;
                            // The adds and the final put each hold the collection's monitor, so
                            // tasks that share these collections and lock them the same way do not
                            // interleave writes.
                            synchronized (data) { ((HashSet<String>) data).add(line); }
                        }
                        lineStart = lineEnd + 1;
                    }
                    synchronized (target) { ((HashMap<Integer, Integer>) target).put(index, maxLineLength); }
                }
                break;
            }
            // Each task takes 2 off the countdown, one before and one after its page load;
            // completion fires only when the after-load decrement reaches 0.
            case 2: {
                ((AtomicInteger) payload).decrementAndGet();
                ((PhraseDictionary) target).loadPage(index);
                if (((AtomicInteger) payload).decrementAndGet()
                        == 0) {
                    // The global PhraseDictionary counter drops by 2 per completed batch; when it
                    // reaches 0, the delayed global task is scheduled after the listener has been
                    // queued.
                    int newCount = PhraseDictionary.counter.addAndGet(-2);
                    Runnable listener = (Runnable) data;
                    if (listener != null) {
                        AppGlobals.getExecutor()
                                .execute((Runnable) data);
                    }
                    if (newCount == 0) {
                        AppGlobals.scheduleDelayedTask();
                    }
                }
                break;
            }
            default: {
                CangjieInputService s = (CangjieInputService) target;
                String lastSelected = (String) data;
                Log.i("key99", "" + lastSelected);

                if (s.editorInfo != null) {
                    boolean lastwasNumextracted = false;
                    // lastwasNumextracted is true when the alternate text's character at the
                    // candidate row's lastIndex lies outside '1'..'9' and is a Latin letter;
                    // bounds are checked first. It becomes DictionaryWriteTask's checkLength.
                    if (s.candidateRow != null && s.candidateRow.lastIndex >= 0 && ((StringBuffer) s.composingBuffer.alternateText).length() > s.candidateRow.lastIndex && s.candidateRow.firstVisibleIndex > -1) {
                        char firstChar = ((StringBuffer) s.composingBuffer.alternateText).charAt(s.candidateRow.lastIndex);
                        lastwasNumextracted = ((firstChar > '9') || firstChar < '1') && StringUtils.isLatinLetter(firstChar);
                    }
                    boolean shouldClearComposing = false;
                    // Without an input connection or candidate block, nothing is committed and
                    // composing is simply reset.
                    if (s.inputConnection != null && s.candidateBlock != null) {
                        StringUtils.checkNotNull(CangjieInputService.wordLock);
                        AbstractMap<String, Boolean> words = CangjieInputService.deletableSequences;
                        String selectedWord = (String) payload;
                        words.remove(selectedWord);
                        words.put(selectedWord, Boolean.TRUE);
                        int selectedLength = selectedWord.length();
                        // maxPrefixLength only grows: picks of lengths 3 then 2 leave it at 3.
                        if (selectedLength > CangjieInputService.maxPrefixLength) {
                            CangjieInputService.maxPrefixLength = selectedLength;
                        }

                        String corrected = null;
                        String original = null;
                        boolean replaced = false;
                        HashSet set = (HashSet) s.pendingRequest.get();

                        // A learned correction applies only with a pending request set, a positive
                        // pending count, a non-empty corrections map, composing text and a known
                        // last selection.
                        if (set != null && s.pendingCount.get() > 0
                                && s.learnedCorrections != null && !s.learnedCorrections.isEmpty()
                                && !s.composingBuffer.isEmpty() && lastSelected != null) {
                            original = s.composingBuffer.textBuffer.toString();
                            corrected = (String) s.learnedCorrections.get(original.toLowerCase(Locale.US));
                            // The correction is looked up by the lower-cased composing text. It
                            // must differ from that text, and both the last selection and the pick
                            // must equal it, ignoring case: composing "teh" mapped to "the", with
                            // both being "the", swaps.
                            if (corrected != null && !corrected.equalsIgnoreCase(original)
                                    && lastSelected.equalsIgnoreCase(corrected)
                                    && ((String) payload).equalsIgnoreCase(corrected)) {
                                replaced = true;
                            }
                        }

                        if (replaced) {
                            ((StringBuffer) s.composingBuffer.textBuffer).replace(
                                    0, original.length(), corrected
                            );
                            s.setComposingText("" + s.composingBuffer.textBuffer);
                            s.requestCandidateUpdate(false, false);
                            // Returning here keeps the corrected text composing, because the reset
                            // at the end is skipped.
                            return;
                        } else {
                            // The last selection decides the special labels; a null one matches
                            // none of them, since equalsIgnoreCase(null) is false, so it falls
                            // through to the commit path.
                            String key = lastSelected;
                            if (CangjieInputService.keyboardLayouts.moreCandidate.equalsIgnoreCase(key)) {
                                String text = s.composingBuffer.getTrimmedText();
                                int len = text.length();
                                PhraseDictionary dict = (PhraseDictionary) s.converterSlots.primary;
                                // Expansion needs non-empty trimmed composing text and a primary
                                // dictionary; otherwise the tap does nothing.
                                if (len > 0 && dict != null) {
                                    s.correctedWord = null;
                                    s.buildCandidates(text, len, s.editorFlags,
                                            false, false, false);

                                    CandidateBuffers tmp = s.suggestionBuffer;
                                    StringBuffer newText = (StringBuffer) s.composingBuffer.alternateText;
                                    // Length of the alternate text before the appendText calls,
                                    // passed as both bounds to showCandidates.
                                    int okay = newText.length();

                                    StringBuffer builder = (StringBuffer) s.composingBuffer.primaryIds;
                                    builder.setLength(0);
                                    CandidateBuffers sentences = s.sentenceBuffer;
                                    sentences.clear();
                                    KeyboardSettings st = s.settings;

                                    // builder is the cleared primaryIds buffer, so result is that
                                    // same buffer holding only the new suggestion text; any script
                                    // mode other than 'T' is passed as true.
                                    StringBuffer result = builder.append(dict.suggest(
                                            text,
                                            st.scriptMode != 'T',
                                            st.strictMatch,
                                            st.fuzzyMatch,
                                            false,
                                            true,
                                            8
                                    ));

                                    // The dictionary's helper results are copied into the sentence
                                    // buffer and then appended to the suggestion buffer, which
                                    // gets the collapse label last.
                                    sentences.addAll(dict.helper);
                                    tmp.addAll(sentences);

                                    s.composingBuffer.appendText(result);
                                    s.composingBuffer.appendText("-");
                                    tmp.add(CangjieInputService.keyboardLayouts.collapseLabel, 1);

                                    s.candidateBlock.showExtra(false);
                                    s.showCandidates(newText, tmp, okay, okay);
                                }
                            } else if (CangjieInputService.keyboardLayouts.collapseLabel.equalsIgnoreCase(key)) {
                                // Collapse and the next label re-request candidates with different
                                // flags; no text is committed and composing is kept.
                                Log.i("pickSuggestionManually", "2B | " + s.composingBuffer.textBuffer);
                                s.requestCandidateUpdate(false, true);
                            } else if (CangjieInputService.keyboardLayouts.labelFifteen.equalsIgnoreCase(key)) {
                                Log.i("pickSuggestionManually", "2C");
                                s.requestCandidateUpdate(true, true);
                            } else if (CangjieInputService.keyboardLayouts.labelFooter.equalsIgnoreCase(key)) {
                                Log.i("pickSuggestionManually", "2D");
                                KeyboardSettings st = s.settings;
                                // Predictions and related phrases are requested only when each is
                                // both enabled and shown; the third argument is true here and
                                // false after a commit.
                                s.requestPredictions(st.nextWordPredictionEnabled && st.nextWordPredictionShown,
                                        st.relatedPhrasesEnabled && st.relatedPhrasesShown, true);
                            } else {
                                KeyboardSettings st = s.settings;
                                s.hideSuggestionBar();
                                String suggestion = (String) payload;
                                String prefix = "";

                                int suffixLen = suggestion.length();
                                // charType is 0 for no spacing, 1 when the pick starts with a
                                // Latin letter and 2 when it starts with punctuation; letters are
                                // tested first, so 1 wins when both settings are on.
                                if (suffixLen > 0 && (st.autoSpaceAfterLetter
                                        || st.autoSpaceAfterPunct)) {
                                    int compLen = s.getComposingText().length();
                                    int charType = 0;

                                    if (st.autoSpaceAfterLetter
                                            && StringUtils.isLatinLetter(suggestion.charAt(0))) {
                                        charType = 1;
                                    } else if (st.autoSpaceAfterPunct
                                            && StringUtils.isPunctuation(suggestion.charAt(0))) {
                                        charType = 2;
                                    }

                                    if (charType == 1) {
                                        CharSequence next = s.getTextAfterCursor(1);
                                        // This check runs only at the end of the text or of a
                                        // line: it looks compLen + 3 characters back, drops the
                                        // trailing composing text and checks for punctuation
                                        // followed by one or two spaces.
                                        if (next != null && (next.length() == 0
                                                || (next.length() > 0 && next.charAt(0) == '\n'))) {
                                            CharSequence prev = s.getTextBeforeCursor(compLen + 3);
                                            int available = prev != null ? prev.length() : 0;

                                            // Example: before-cursor ".  ab" with compLen 2 trims
                                            // to ".  ", whose two spaces after a period give type
                                            // 5; if no more than compLen characters came back,
                                            // nothing is trimmed.
                                            if (available > 0 && available > compLen) {
                                                prev = prev.subSequence(0, available - compLen);
                                                available = prev.length();
                                            }

                                            // Two spaces or one space after a punctuation mark
                                            if (available > 0
                                                    && ((available >= 3 && prev.charAt(available - 1) == ' '
                                                    && prev.charAt(available - 2) == ' '
                                                    && StringUtils.isPunctuation(prev.charAt(available - 3)))
                                                    || (available >= 2 && prev.charAt(available - 1) == ' '
                                                    && StringUtils.isPunctuation(prev.charAt(available - 2))))) {
                                                charType = 5;
                                            }
                                        }
                                    }

                                    if (charType == 2) {
                                        // A Latin letter compLen characters back, just before the
                                        // composing text, turns punctuation into type 7, which
                                        // prefixes a space.
                                        CharSequence prev = s.getTextBeforeCursor(compLen + 1);
                                        if ((prev != null ? prev.length() : 0) > 0
                                                && StringUtils.isLatinLetter(prev.charAt(0))) {
                                            charType = 7;
                                        }
                                    }

                                    // Type 5 removes one space. When the composing region matches
                                    // the composing text and has room, it is widened one character
                                    // left to take the space in; otherwise one character before
                                    // the cursor is deleted.
                                    if (charType == 5) {
                                        if (compLen > 0 && s.composingEnd - s.composingStart == compLen
                                                && s.composingStart >= 1) {
                                            s.inputConnection.setComposingRegion(
                                                    s.composingStart - 1, s.composingEnd
                                            );
                                        } else {
                                            s.inputConnection.deleteSurroundingText(1, 0);
                                        }
                                    } else if (charType == 7) {
                                        prefix = " ";
                                    }
                                }
                                // Set before committing; InputUpdateTask consumes this flag and
                                // skips one clear or refresh in its place when the resulting
                                // selection change arrives.
                                s.shiftedCharFlag = true;

                                StringBuffer txt = (StringBuffer) s.composingBuffer.textBuffer;
                                boolean isEnder = false;
                                // isEnder means the composing text starts with '[', '{', '(' or a
                                // corner bracket; with a two-character pick, it marks the commit
                                // as a paired bracket.
                                if (txt.length() > 0) {
                                    char first = txt.charAt(0);
                                    if (first == '[' || first == '{' || first == '(' || first == '\u300c') {
                                        isEnder = true;
                                    }
                                }

                                int punctEndFlag = 0;
                                // punctEndFlag adds a trailing space. It needs autoSpaceState 2, a
                                // one-char punctuation pick, two-char composing text and no
                                // composing word; e.g. composing "a " with pick "." gives ". ",
                                // still two characters.
                                if (s.autoSpaceState == 2) {
                                    int okay = 0;
                                    if (suffixLen == 1) {
                                        okay = suggestion.codePointAt(0);
                                    }
                                    if (okay > 0 && CangjieInputService.getPunctuationType(okay) > 0) {
                                        StringBuffer prev = (StringBuffer) s.composingBuffer.textBuffer;
                                        if (prev.length() == 2 && s.composingWord == null) {
                                            String orig = prev.toString();
                                            String neww = orig.replace(orig.trim(), suggestion.trim());
                                            if (neww.length() == 2 && neww.contains(suggestion)) {
                                                punctEndFlag = 1;
                                            }
                                        }
                                    }
                                }

                                String toCommit = null;
                                // With a non-zero index, a pick containing any Chinese code point
                                // is committed bare, with no prefix or newlines. A Latin word is
                                // case-matched, wrapped in newlines and may take a trailing space.
                                // Other picks fall to the default form.
                                if (this.index != 0) {
                                    int[] cps = StringUtils.toCodePoints(suggestion);
                                    boolean hasLetter = false;

                                    for (int cp : cps) {
                                        if (StringUtils.isChineseCodePoint(cp)) {
                                            hasLetter = true;
                                            break;
                                        }
                                    }

                                    if (hasLetter) {
                                        toCommit = suggestion;
                                    } else if (StringUtils.isLatinWord(suggestion)) {
                                        // A trailing space and autoSpaceState 1 need editorFlags
                                        // bit 2 clear, auto-space on, and the cursor not in a URL
                                        // or email.
                                        boolean shouldSpace = (s.editorFlags & 2) == 0
                                                && st.autoSpaceEnabled
                                                && !s.isInUrlOrEmail();
                                        if (shouldSpace) {
                                            s.autoSpaceState = 1;
                                        }

                                        String wrapped = "\n"
                                                + s.matchCase(suggestion) + "\n";
                                        if (shouldSpace) {
                                            wrapped += " ";
                                        }
                                        toCommit = prefix + wrapped;
                                    }
                                }

                                boolean pairedBracket = false;
                                if (toCommit == null) {
                                    // The default form is the prefix, the newline-wrapped pick and
                                    // an optional space from punctEndFlag; only this form can be a
                                    // paired bracket.
                                    toCommit = prefix + "\n" + suggestion + "\n"
                                            + (punctEndFlag != 0 ? " " : "");
                                    pairedBracket = isEnder && suffixLen == 2;
                                }

                                s.commitText(toCommit, pairedBracket);
                                s.pendingCandidate.text = null;
                                s.pendingCandidate.label = null;

                                // With editorFlags bit 1 set, the commit is only scheduled, and
                                // learning and predictions are skipped.
                                if ((s.editorFlags & 1) == 1) {
                                    s.scheduleCommit();
                                } else {
                                    boolean isDigit = !suggestion.isEmpty()
                                            && Character.isDigit(suggestion.charAt(0));
                                    if (!isDigit && lastSelected != null && st.learnWords) {
                                        // The context covers the last selection plus the pick,
                                        // which DictionaryWriteTask reads back with suffixLen as
                                        // the pick's length. Digit-led picks, a null last
                                        // selection or learning turned off skip the write.
                                        CharSequence context = s.getTextBeforeCursor(lastSelected.length() + suffixLen);
                                        String learnedContext = context != null ? context.toString() : null;
                                        CandidateHistoryStore db = s.dictionaryDb;

                                        ((ExecutorService) s.candidateExecutor.secondary).execute(new DictionaryWriteTask(
                                                s, db, suggestion, lastSelected,
                                                lastwasNumextracted, learnedContext,
                                                suffixLen, CangjieInputService.fixedCandidateCount
                                        ));
                                    }

                                    s.requestPredictions(st.nextWordPredictionEnabled && st.nextWordPredictionShown,
                                            st.relatedPhrasesEnabled && st.relatedPhrasesShown, false);
                                }
                                shouldClearComposing = true;
                            }
                        }
                    } else {
                        shouldClearComposing = true;
                    }
                    // Reached after a normal commit or when no connection is available; the
                    // correction return and the label branches leave composing as it is.
                    if (shouldClearComposing) {
                        s.resetComposing();
                    }
                }
                break;
            }
        }
    }

    /**
     * Page-load form with taskType 2: dictionary, shared countdown, page index and completion
     * callback.
     */
    public SuggestionTask(PhraseDictionary target, AtomicInteger payload, int index, ServiceTask data) {
        this.taskType = 2;
        this.target = target;
        this.payload = payload;
        this.index = index;
        this.data = data;
    }

    /**
     * Segment form with taskType 1; target, the length map, comes last.
     */
    public SuggestionTask(AtomicReferenceArray payload, int index, HashSet data, HashMap target) {
        this.taskType = 1;
        this.payload = payload;
        this.index = index;
        this.data = data;
        this.target = target;
    }
}
