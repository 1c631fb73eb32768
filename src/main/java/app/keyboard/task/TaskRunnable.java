/*
 * Runs one of three unrelated jobs, chosen by kind, with first and second holding that job's
 * inputs. Kind 0 prepares a CandidateRequest for CangjieInputService. Type 1 requests turn the
 * trimmed composing text into dictionary suggestions; they may also record a neighbouring-key
 * correction, set an inline completion as composing text, or show a Unicode code-point candidate.
 * Type 2 requests capture the last few code points before the cursor for prediction. A positive
 * resultCode ends the request with its input and candidates cleared; otherwise the request goes,
 * as a CallbackFutureTask, to the executor in the CandidateBuffers' secondary slot. Kind 1 loads
 * the service's shared preferences, and kind 2 redraws the candidate row into its buffer canvas
 * under the view's draw lock.
 */
package app.keyboard.task;

import app.ime.CandidateRequest;
import app.ime.CangjieInputService;
import app.ime.InputTask;
import app.ime.PrefixQueryTask;
import app.ime.ProximityCorrector;
import app.ime.AppGlobals;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;

import com.lorvovan.android.latinBaseKeyboard.CandidateRowState$CandidateRowView;

import app.buffer.CandidateBuffers;

import app.dict.PhraseDictionary;

import service.ImeServiceWrapper;
import app.converter.ConverterSlots;

import util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

public final class TaskRunnable implements Runnable
{
    /**
     * Selects the branch of run(): 0 prepares a CandidateRequest, 1 loads preferences, 2 redraws
     * the candidate row; any other value makes run() do nothing.
     */
    public final int kind;
    /**
     * Per kind this is a CandidateBuffers whose primary is an ImeServiceWrapper and whose
     * secondary is an ExecutorService (0), the CangjieInputService (1), or the
     * CandidateRowState$CandidateRowView (2). Each is cast without a check, so a mismatch throws
     * ClassCastException.
     */
    public final Object first;
    /**
     * Per kind this is the CandidateRequest (0), the Application whose shared preferences are
     * loaded (1), or the Canvas to draw into (2), which is used only when it is the view's
     * bufferCanvas.
     */
    public final Object second;

    @Override
    public final void run()
    {
        final Object first = this.first;
        final Object second = this.second;

        // Kinds 0 to 2 are handled below.
        switch (kind)
        {
            case 0:
                final CandidateBuffers buffers = (CandidateBuffers) first;
                // The wrapper's service does all the work below; buffers.secondary is used only at
                // the end, to run the follow-up task.
                final ImeServiceWrapper wrapper = (ImeServiceWrapper) buffers.primary;

                final CandidateRequest request = (CandidateRequest) second;
                // The generation is taken from the service's counter on every run, before the
                // action is examined; a later request makes this one stale.
                request.generation = StringUtils.currentGeneration(CangjieInputService.activityCounter);

                final CangjieInputService ime = wrapper.service;

                // Labelled so the code-point shortcut can leave both type branches at once and go
                // straight to the resultCode check; request types other than 1 and 2 pass through
                // untouched.
                prepare:
                {
                    // Type 1 sets resultCode to 4 for empty text, 8 when editor flag bit 1 is on,
                    // 16 when no editor is attached, and 2048 when a code-point candidate was
                    // shown. Every other type 1 path leaves resultCode alone and fills the request
                    // for the executor.
                    if (request.type == 1)
                    {
                        final boolean fromUndo = request.fromUndo;
                        final TintHelper composing = ime.composingBuffer;

                        final String text = composing.getTrimmedText();
                        final int length = text.length();

                        // 有文本输入 → 計算候補清單
                        if (length == 0)
                        {
                            // With nothing to convert, a commit is scheduled instead and the
                            // request ends with code 4.
                            ime.scheduleCommit();
                            request.resultCode = 4;
                        }
                        else
                        {
                            final EditorInfo info = ime.editorInfo;
                            final InputConnection connection = ime.inputConnection;

                            if (info != null && connection != null)
                            {
                                final int editorFlags = ime.editorFlags;

                                // Bit 1 of editorFlags turns conversion off: any composing text is
                                // finished as typed and the request ends with code 8.
                                if ((editorFlags & 1) == 1)
                                {
                                    if (!composing.isEmpty())
                                    {
                                        ime.finishComposing();
                                    }

                                    request.resultCode = 8;
                                }
                                else
                                {
                                    // Reset on every conversion pass, whether or not suggestions
                                    // run.
                                    ime.correctedWord = null;

                                    // Stays empty when suggestions are off, the text is a single
                                    // character, or no secondary converter is loaded;
                                    // buildCandidates is then told there were no dictionary
                                    // candidates.
                                    StringBuilder candidates = new StringBuilder();
                                    final CandidateBuffers wordBuffer = ime.wordBuffer;

                                    // Emptied first and refilled only from the dictionary's helper
                                    // after suggest, so a skipped lookup leaves it empty.
                                    wordBuffer.clear();

                                    boolean matchedInline = false;
                                    boolean autoCommit = false;

                                    if (ime.settings.suggestionsOn && length >= 2)
                                    {
                                        final ConverterSlots holder = ime.converterSlots;

                                        if (holder.secondary != null)
                                        {
                                            final String lower = text.toLowerCase(Locale.US);

                                            // A null mode counts as "N", which turns
                                            // neighbouring-key correction off.
                                            String capMode = ime.settings.capitalizationMode;

                                            if (capMode == null)
                                            {
                                                capMode = "N";
                                            }

                                            // Correction runs only in mode "A", or in mode "D"
                                            // when the field asks for auto-correct. It never runs
                                            // when the field sets TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                                            // editor flag bit 1 is set.
                                            final boolean shouldAuto = !capMode.equals("N")
                                                    && (info.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                                    && (ime.editorFlags & 1) != 1
                                                    && (
                                                       (capMode.equals("A"))
                                                    || (capMode.equals("D") && (info.inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) == InputType.TYPE_TEXT_FLAG_AUTO_CORRECT));

                                            // The word set and the maximum length are read once
                                            // per run. A null set, a null correction map, or a
                                            // maxLength of 0 or less disables correction, and a
                                            // null set also disables the prefix check on
                                            // completions further down.
                                            final HashSet<String> words = (HashSet<String>) ime.pendingRequest.get();

                                            final int maxLength = ime.pendingCount.get();

                                            final HashMap<String, String> corrections = ime.learnedCorrections;

                                            boolean eligible = false;

                                            // Example: a maxLength of 8 accepts "board" but not
                                            // "keyboards", which has 9 letters.
                                            if (shouldAuto
                                                    && maxLength > 0
                                                    && lower.length() <= maxLength
                                                    && words != null
                                                    && corrections != null)
                                            {
                                                // 三個字母以內的輸入必須含有母音
                                                boolean hasVowel = length > 3;

                                                // hasVowel starts as true for inputs longer than
                                                // three characters, which skips the scan; otherwise
                                                // the scan stops at the first a, e, i, o or u, so
                                                // "cat" passes and "xyz" does not.
                                                for (int index = 0; !hasVowel && index < lower.length(); index++)
                                                {
                                                    final char ch = lower.charAt(index);

                                                    hasVowel = ch == 'a' || ch == 'e' || ch == 'i' || ch == 'o' || ch == 'u';
                                                }

                                                // Only plain ASCII letters qualify, so a digit, an
                                                // apostrophe or an accented letter disables
                                                // correction for this word.
                                                eligible = hasVowel && lower.matches("^[a-zA-Z]+$");
                                            }

                                            // containsKey is true even for words stored with a
                                            // null value, so each word is tried at most once while
                                            // it stays in the map.
                                            final boolean known = eligible && corrections.containsKey(lower);

                                            if (eligible && !known)
                                            {
                                                // variants, errorCounts and validFlags are parallel
                                                // lists, and the filter below reads errorCounts and
                                                // validFlags at each index of variants, so expand
                                                // must keep them at least as long. All three start
                                                // with one entry: an empty or prefix stem with no
                                                // errors.
                                                final ProximityCorrector proximity = ime.proximityCorrector;
                                                final ArrayList<String> variants = new ArrayList<>();

                                                variants.add("");

                                                final ArrayList<Integer> errorCounts = (ArrayList<Integer>) proximity.errorCounts;
                                                errorCounts.clear();
                                                errorCounts.add(Integer.valueOf(0));

                                                final ArrayList<Boolean> validFlags = (ArrayList<Boolean>) proximity.validFlags;
                                                validFlags.clear();
                                                validFlags.add(Boolean.FALSE);

                                                final int wordLength = lower.length();
                                                int position;

                                                // 只對最後五個字母嘗試鄰鍵替換
                                                if (wordLength > 5)
                                                {
                                                    // Example: "keyboard" (8 letters) gives position 3
                                                    // and the stem "key", so only "board" is expanded;
                                                    // words of five letters or fewer are expanded from
                                                    // the start with an empty stem.
                                                    position = wordLength - 5;
                                                    variants.set(0, lower.substring(0, position));
                                                }
                                                else
                                                {
                                                    position = 0;
                                                }

                                                // Set to the full length before expanding; expand
                                                // may change it, and whatever it holds afterwards
                                                // marks where the unexpanded tail of lower begins.
                                                proximity.consumedLength = wordLength;

                                                for (; position < wordLength; position++)
                                                {
                                                    final char ch = lower.charAt(position);

                                                    // Each letter is passed with its neighbours on the
                                                    // same row of a QWERTY layout, e.g. 'g' with 'f' and
                                                    // 'h'.
                                                    switch (ch)
                                                    {
                                                        case 'a':
                                                            proximity.expand(variants, 'a', 's');
                                                            break;
                                                        case 'b':
                                                            proximity.expand(variants, 'b', 'v', 'n');
                                                            break;
                                                        case 'c':
                                                            proximity.expand(variants, 'c', 'x', 'v');
                                                            break;
                                                        case 'd':
                                                            proximity.expand(variants, 'd', 's', 'f');
                                                            break;
                                                        case 'e':
                                                            proximity.expand(variants, 'e', 'w', 'r');
                                                            break;
                                                        case 'f':
                                                            proximity.expand(variants, 'f', 'd', 'g');
                                                            break;
                                                        case 'g':
                                                            proximity.expand(variants, 'g', 'f', 'h');
                                                            break;
                                                        case 'h':
                                                            proximity.expand(variants, 'h', 'g', 'j');
                                                            break;
                                                        case 'i':
                                                            proximity.expand(variants, 'i', 'u', 'o');
                                                            break;
                                                        case 'j':
                                                            proximity.expand(variants, 'j', 'h', 'k');
                                                            break;
                                                        case 'k':
                                                            proximity.expand(variants, 'k', 'j', 'l');
                                                            break;
                                                        case 'l':
                                                            proximity.expand(variants, 'l', 'k');
                                                            break;
                                                        case 'm':
                                                            proximity.expand(variants, 'm', 'n');
                                                            break;
                                                        case 'n':
                                                            proximity.expand(variants, 'n', 'b', 'm');
                                                            break;
                                                        case 'o':
                                                            proximity.expand(variants, 'o', 'i', 'p');
                                                            break;
                                                        case 'p':
                                                            proximity.expand(variants, 'p', 'o');
                                                            break;
                                                        case 'q':
                                                            proximity.expand(variants, 'q', 'w');
                                                            break;
                                                        case 'r':
                                                            proximity.expand(variants, 'r', 'e', 't');
                                                            break;
                                                        case 's':
                                                            proximity.expand(variants, 's', 'a', 'd');
                                                            break;
                                                        case 't':
                                                            proximity.expand(variants, 't', 'r', 'y');
                                                            break;
                                                        case 'u':
                                                            proximity.expand(variants, 'u', 'y', 'i');
                                                            break;
                                                        case 'v':
                                                            proximity.expand(variants, 'v', 'c', 'b');
                                                            break;
                                                        case 'w':
                                                            proximity.expand(variants, 'w', 'q', 'e');
                                                            break;
                                                        case 'x':
                                                            proximity.expand(variants, 'x', 'z', 'c');
                                                            break;
                                                        case 'y':
                                                            proximity.expand(variants, 'y', 't', 'u');
                                                            break;
                                                        case 'z':
                                                            proximity.expand(variants, 'z', 'x');
                                                            break;
                                                        default:
                                                            proximity.expand(variants, ch);
                                                            break;
                                                    }
                                                }

                                                final int suffixStart = proximity.consumedLength;

                                                // The first variant is marked valid only after
                                                // expansion, whatever expand did to that flag.
                                                validFlags.set(0, Boolean.TRUE);

                                                final ArrayList<String> filtered = new ArrayList<>();

                                                for (int index = 0; index < variants.size(); index++)
                                                {
                                                    // Keeps the variants flagged valid that have at most
                                                    // two substitutions, each completed with the tail
                                                    // from suffixStart; if consumedLength is still
                                                    // wordLength, that tail is empty.
                                                    if (errorCounts.get(index).intValue() <= 2 && validFlags.get(index))
                                                    {
                                                        filtered.add(variants.get(index) + lower.substring(suffixStart));
                                                    }
                                                }

                                                String correction = null;
                                                final Iterator<String> iterator = filtered.iterator();

                                                // The first filtered variant found in the word set
                                                // wins, so list order decides between several hits.
                                                while (iterator.hasNext())
                                                {
                                                    final String variant = iterator.next();

                                                    if (variant != null && words.contains(variant))
                                                    {
                                                        correction = variant;
                                                        break;
                                                    }
                                                }

                                                if (correction == null)
                                                {
                                                    correction = lower;
                                                }

                                                // A real correction is stored and an InputTask with
                                                // code 4 is queued on the shared executor; otherwise
                                                // the word is stored with a null value, so
                                                // containsKey skips it on later runs.
                                                if (!correction.equals(lower))
                                                {
                                                    corrections.put(lower, correction);
                                                    AppGlobals.getExecutor().execute(new InputTask(ime, 4));
                                                }
                                                else
                                                {
                                                    corrections.put(lower, null);
                                                }
                                            }

                                            final PhraseDictionary engine = (PhraseDictionary) holder.secondary;

                                            // exactMatch is cleared before suggest and read
                                            // straight after, so only a value set during this call
                                            // counts; it is cleared again so the next caller
                                            // starts from false.
                                            engine.exactMatch = false;
                                            // Asks for at most 15 results, returned as one
                                            // length-prefixed string that is parsed below.
                                            candidates = engine.suggest(text, true, true, true, true, false, 15);

                                            final PhraseDictionary resultEngine = (PhraseDictionary) holder.secondary;
                                            final boolean exactMatch = resultEngine.exactMatch;

                                            resultEngine.exactMatch = false;
                                            // The dictionary's helper is copied into the
                                            // wordBuffer that was cleared above.
                                            wordBuffer.addAll(resultEngine.helper);

                                            if (candidates.length() > 0)
                                            {
                                                // 從長度前綴的候選串中找出第一個包含輸入文字的項目
                                                String inlineWord = null;

                                                final int total = candidates.length();
                                                int offset = 0;

                                                // A non-digit character is an entry of its own. Two
                                                // digits give a two-digit length, and a single digit
                                                // followed by a non-digit gives a one-digit length.
                                                // Example: "5hello2hi" yields "hello" and then "hi",
                                                // and a 12-character entry is written as "12"
                                                // followed by its text. A length that runs past the
                                                // end stops the scan.
                                                while (offset < total)
                                                {
                                                    final char ch = candidates.charAt(offset);

                                                    if (!Character.isDigit(ch))
                                                    {
                                                        final int end = offset + 1;

                                                        if (end > total)
                                                        {
                                                            break;
                                                        }

                                                        inlineWord = candidates.substring(offset, end);
                                                        offset = end;
                                                    }
                                                    else if (offset <= total - 2 && Character.isDigit(candidates.charAt(offset + 1)))
                                                    {
                                                        final int start = offset + 2;

                                                        if (start >= total)
                                                        {
                                                            break;
                                                        }

                                                        final String prefix = candidates.substring(offset, start);
                                                        final int entryLength = Integer.parseInt(prefix);

                                                        offset = start + entryLength;

                                                        if (offset > total)
                                                        {
                                                            break;
                                                        }

                                                        inlineWord = candidates.substring(start, offset);
                                                    }
                                                    else
                                                    {
                                                        final int start = offset + 1;

                                                        if (start >= total)
                                                        {
                                                            break;
                                                        }

                                                        final String prefix = String.valueOf(ch);
                                                        final int entryLength = Integer.parseInt(prefix);

                                                        offset = start + entryLength;

                                                        if (offset > total)
                                                        {
                                                            break;
                                                        }

                                                        inlineWord = candidates.substring(start, offset);
                                                    }

                                                    // The scan stops at the first entry that contains
                                                    // the typed text, ignoring case. inlineWord is reset
                                                    // after every miss, so it ends as that entry or as
                                                    // null, including when the scan breaks early.
                                                    if (inlineWord.toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US)))
                                                    {
                                                        break;
                                                    }

                                                    inlineWord = null;
                                                }

                                                // Inline completion is skipped for requests that
                                                // come from an undo.
                                                if (!fromUndo)
                                                {
                                                    // A null spacing mode counts as "N", which disables
                                                    // inline completion.
                                                    final String spacingMode = ime.settings.spacingMode;
                                                    final String mode = (spacingMode != null) ? spacingMode : "N";

                                                    if (!mode.equals("N"))
                                                    {
                                                        final int inputType = info.inputType;

                                                        // Completion needs all of these: the field allows
                                                        // suggestions, editor flag bit 2 is off, the mode is
                                                        // "A" or "D" on an auto-complete field, the
                                                        // dictionary found no exact match, and the cursor is
                                                        // not in a URL or e-mail address.
                                                        if ((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                                                && (ime.editorFlags & 2) != 2
                                                                && (mode.equals("A")
                                                                || (mode.equals("D") && (inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) == InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE))
                                                                && !exactMatch
                                                                && !ime.isInUrlOrEmail())
                                                        {
                                                            // One character more than the typed text is read, so
                                                            // the character before the word can be checked.
                                                            final CharSequence before = ime.getTextBeforeCursor(length + 1);

                                                            // Completes only at the start of a word. Either
                                                            // exactly the typed length came back, so nothing
                                                            // precedes the word, or the extra leading character
                                                            // is a space, a hyphen or not a word character.
                                                            // Example: typing "hel" in "say hel" reads " hel",
                                                            // which passes, while "xhel" fails.
                                                            if (before != null && (before.length() == length || (before.length() != 0
                                                                    && (before.charAt(0) == ' ' || before.charAt(0) == '-' || !StringUtils.isWordChar(before.charAt(0))))))
                                                            {
                                                                // The old completion is kept so the composing text
                                                                // is rewritten only when the completion changes.
                                                                final String previous = ime.composingWord;

                                                                ime.composingWord = null;
                                                                final boolean autoCorrect = ime.settings.autoCorrectOn;

                                                                // When the inline entry is not the typed word itself
                                                                // and auto-correct is on, a prefix query runs on
                                                                // keyExecutor. This thread blocks in get() until it
                                                                // returns, and an interruption or failure is
                                                                // rethrown as a RuntimeException.
                                                                if (!text.equalsIgnoreCase(inlineWord) && autoCorrect)
                                                                {
                                                                    final Future<?> future = ime.keyExecutor.submit(new PrefixQueryTask(ime.dictionaryDb, text, ime.settings.sortBySelect));

                                                                    try
                                                                    {
                                                                        ime.composingWord = (String) future.get();
                                                                    }
                                                                    catch (ExecutionException | InterruptedException e)
                                                                    {
                                                                        throw new RuntimeException(e);
                                                                    }
                                                                }

                                                                // Falls back to the inline dictionary entry, which
                                                                // may itself be null.
                                                                if (ime.composingWord == null)
                                                                {
                                                                    ime.composingWord = inlineWord;
                                                                }

                                                                // A null text counts as length 0, which skips the
                                                                // prefix check below.
                                                                final String currentText = composing.getTrimmedText();
                                                                final String word = ime.composingWord;
                                                                final int typedLength = (currentText == null) ? 0 : currentText.length();
                                                                final int completionLength = (word == null) ? 0 : word.length();

                                                                // Example: typed "th" with the completion "there"
                                                                // checks "th", "the" and "ther", and if the word set
                                                                // holds any of them the completion is dropped. The
                                                                // check needs the word set, a typed length within
                                                                // maxLength, and a completion longer than the typed
                                                                // text.
                                                                if (words != null && maxLength >= typedLength && typedLength > 0 && completionLength > 0 && completionLength > typedLength)
                                                                {
                                                                    for (int end = typedLength; end < completionLength; end++)
                                                                    {
                                                                        if (words.contains(word.substring(0, end).toLowerCase(Locale.US)))
                                                                        {
                                                                            ime.composingWord = null;
                                                                            break;
                                                                        }
                                                                    }
                                                                }

                                                                final String completion = ime.composingWord;

                                                                // Only a new, non-null completion is written, and a
                                                                // null from matchCase also skips it.
                                                                // newCursorPosition 1 places the cursor after the
                                                                // composing span.
                                                                if (completion != null && !Objects.equals(previous, completion))
                                                                {
                                                                    final String cased = ime.matchCase(completion);

                                                                    if (cased != null)
                                                                    {
                                                                        connection.setComposingText(ime.buildComposingSpan(cased, length), 1);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // An inline entry equal to the typed text, ignoring
                                                // case, marks an inline match; autoCommit also needs
                                                // blockUnknown off and the service refreshing.
                                                if (text.equalsIgnoreCase(inlineWord))
                                                {
                                                    matchedInline = true;
                                                    autoCommit = (!ime.settings.blockUnknown && ime.refreshing);
                                                }
                                            }
                                        }
                                    }

                                    // Runs for every type 1 request that has text, an attached
                                    // editor and flag bit 1 off, with or without suggestions; the
                                    // fifth argument tells it the dictionary returned nothing.
                                    ime.buildCandidates(text, length, editorFlags, matchedInline, (candidates.length() == 0), autoCommit);

                                    // StringBuffer.append returns the same buffer, so appending
                                    // the code point below changes composing.alternateText itself.
                                    final StringBuffer alternate = (StringBuffer) composing.alternateText;
                                    final int alternateLength = alternate.length();

                                    final char leading = text.charAt(0);

                                    // UCS 4碼(U+XXXX)/ 5碼(U+XXXXX)
                                    final boolean isCodePoint = (length == 5 || length == 6) && (leading == 'u' || leading == 'U') && Character.isDigit(text.charAt(1));

                                    // Example: "u0041" has length 5 and starts with 'u' followed
                                    // by a digit, and "0041" parses as hex 0x41, giving 'A'. Text
                                    // whose second character is a letter, such as "uabcd", is
                                    // never treated as a code point.
                                    if (isCodePoint)
                                    {
                                        char codeChar = '\0';

                                        try
                                        {
                                            // On a NumberFormatException, or when the value casts
                                            // to '\0', codeChar stays '\0', so the request falls
                                            // through to the normal candidate path.
                                            codeChar = (char) Integer.parseInt(text.substring(1), 16);
                                        }
                                        catch (NumberFormatException e)
                                        {
                                            // 不是合法十六進位，忽略
                                        }

                                        if (codeChar > '\0')
                                        {
                                            final StringBuffer shown = alternate.append(codeChar);
                                            final CandidateBuffers suggestions = ime.suggestionBuffer;

                                            suggestions.add(text, 1);
                                            // The character is shown with the typed text added as
                                            // a suggestion and the highlight at the old alternate
                                            // length; code 2048 then keeps the request away from
                                            // the executor.
                                            ime.showCandidates(shown, suggestions, alternateLength, alternateLength);

                                            request.resultCode = 2048;

                                            break prepare;
                                        }
                                    }

                                    // 保持 composing buffer 原樣，只準備候選資料
                                    request.offset = alternateLength;
                                    // offset and highlight both mark where the alternate text
                                    // ended before this pass. The input and the candidate string
                                    // stay on this request, which the queued task reaches through
                                    // this runnable.
                                    request.input = text;
                                    request.candidates = candidates;
                                    request.highlight = alternateLength;
                                }
                            }
                            else
                            {
                                // No editor info or input connection gives code 16.
                                request.resultCode = 16;
                            }
                        }
                    }
                    else if (request.type == 2)
                    {
                        // Type 2 records the text before the cursor for prediction. Code 4 is set
                        // only when no editor is attached, so an attached request reaches the
                        // executor unless its resultCode is already positive, with hasWord false
                        // when nothing was captured.
                        final boolean allowPrefix = request.predictNext;
                        final boolean allowSuffix = request.predictRelated;
                        final InputConnection connection = ime.inputConnection;

                        if (ime.editorInfo == null || connection == null)
                        {
                            request.resultCode = 4;
                        }
                        else
                        {
                            // Lookup needs composing not bypassed, at least one of predictNext or
                            // predictRelated, and editor flag bit 1 off.
                            final boolean lookup = (!ime.isComposingBypassed()) && (allowPrefix || allowSuffix) && (ime.editorFlags & 1) != 1;

                            {
                                // Cleared first, so hasWord is true only when this run captured
                                // text.
                                request.hasWord = false;

                                if (lookup)
                                {
                                    // Six UTF-16 units are read and split into code points, and at
                                    // most the last three are kept.
                                    final CharSequence before = ime.getTextBeforeCursor(6);

                                    if (before != null)
                                    {
                                        final int[] codePoints = StringUtils.toCodePoints(before);

                                        if (codePoints.length >= 1)
                                        {
                                            // wordStart moves to the last space among those code
                                            // points, and the space stays in word. Example: "ab
                                            // cd" gives code points a, b, space, c, d and start 2,
                                            // so word is " cd" with count 3, tail "cd" and last
                                            // char "d"; "abcdef" gives word "def".
                                            final int start = (codePoints.length > 3) ? (codePoints.length - 3) : 0;
                                            int wordStart = start;

                                            for (int index = start; index < codePoints.length; ++index)
                                            {
                                                if ((codePoints[index]) == 32)
                                                {
                                                    wordStart = index;
                                                }
                                            }

                                            final String word = new String(codePoints, wordStart, codePoints.length - wordStart);

                                            // Equals the number of code points copied into word.
                                            final int cpCount = Character.codePointCount(word, 0, word.length());

                                            // 用 code point 安全截取，避免 surrogate pair 被切分
                                            final String tail2 = (codePoints.length >= 2) ? new String(codePoints, codePoints.length - 2, 2) : "";
                                            final String lastChar = new String(codePoints, codePoints.length - 1, 1);

                                            // With a single code point, tail is "" and both word
                                            // and lastChar are that one character.
                                            request.word = word;
                                            request.tail = tail2;
                                            request.lastChar = lastChar;
                                            request.hasWord = true;
                                            request.codePointCount = cpCount;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Any positive code (4, 8, 16 or 2048 above) finishes here with input and
                // candidates cleared; zero or a negative value hands the request on.
                if (request.resultCode > 0)
                {
                    request.input = null;
                    request.candidates = null;
                }
                else
                {
                    // The candidate work is a CandidateCallable over this runnable, wrapped in a
                    // CallbackFutureTask and run on the ExecutorService held in buffers.secondary.
                    CandidateCallable candidateWork = new CandidateCallable(this, 0);

                    CallbackFutureTask task = new CallbackFutureTask(this, candidateWork, 0);

                    ((ExecutorService) buffers.secondary).execute(task);
                }
            break;
            case 1:
                ((CangjieInputService) first).preferences = StringUtils.getSharedPreferences((Application) second);
            break;
            case 2:
                // Kind 2 redraws only when bitmapPending is set. The flag is cleared before the
                // lock is taken, so a request raised while drawing leaves it set again for the
                // next run.
                CandidateRowState$CandidateRowView view = (CandidateRowState$CandidateRowView) first;

                if (view.bitmapPending.get())
                {
                    view.bitmapPending.set(false);
                    ReentrantLock lock = view.drawLock;

                    // drawLock is held across the compare, the draw and the record, so they form
                    // one step for any other holder of the lock; finally releases it even if
                    // drawing throws.
                    lock.lock();
                    try
                    {
                        // Redraws when the recorded pair differs from hitStart and hitEnd. Those
                        // two are reset to -1 first, and whatever they hold afterwards (still -1
                        // if no draw happened) is recorded, so an unchanged pair skips the next
                        // redraw.
                        if (view.pendingScrollX != view.hitStart || view.lastScrollX != view.hitEnd)
                        {
                            view.hitStart = -1;
                            view.hitEnd = -1;

                            int width = view.getWidth();

                            // Drawing happens only into the view's own bufferCanvas; any other
                            // canvas just records the reset pair.
                            if (((Canvas) second) == view.bufferCanvas)
                            {
                                view.drawCandidates((Canvas) second, width, view.getWidth());
                            }

                            view.pendingScrollX = view.hitStart;
                            view.lastScrollX = view.hitEnd;
                        }
                    }
                    finally
                    {
                        lock.unlock();
                    }
                }
            break;
        }
    }

    public TaskRunnable(Object first, Object second, int kind)
    {
        this.kind = kind;

        this.first = first;
        this.second = second;
    }

    /**
     * Sets the same fields, but takes second before first; swapped is never read and only tells
     * this signature apart from the other.
     */
    public TaskRunnable(Object second, Object first, int kind, boolean swapped)
    {
        this.kind = kind;

        this.second = second;
        this.first = first;
    }
}
