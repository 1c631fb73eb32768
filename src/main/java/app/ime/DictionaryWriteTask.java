/*
 * Saves a picked word through the service and, when the text chosen as preceding it is Chinese,
 * writes or refreshes one history-store row pairing that text with the word. run() begins a
 * database transaction only when none is open, so both writes commit together, and at the end an
 * open transaction is marked successful and ended. SuggestionTask builds it after a commit and
 * runs it on its secondary candidate executor.
 */
package app.ime;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import util.StringUtils;

public final class DictionaryWriteTask implements Runnable {
    public final CandidateHistoryStore database;
    public final CangjieInputService service;

    public final String word;
    /**
     * Holds the constructor's maxWordLength; with checkLength set and this at -1 or more, a longer
     * word that isChineseText accepts gets no row.
     */
    public final int minLength;
    public final String typedText;
    public final boolean checkLength;
    public final String candidate;
    public final int typedLength;

    public DictionaryWriteTask(
            CangjieInputService service,
            CandidateHistoryStore store,
            String word,
            String recent,
            boolean ignoreShortWord,
            String typedText,
            int typedLength,
            int maxWordLength
    ) {
        this.service = service;
        this.database = store;
        this.word = word;
        this.candidate = recent;
        this.checkLength = ignoreShortWord;
        this.typedText = typedText;
        this.typedLength = typedLength;
        this.minLength = maxWordLength;
    }

    @Override
    public final void run() {
        CandidateHistoryStore store = this.database;

        SQLiteDatabase db = store.db;
        if (db != null && !db.inTransaction()) {
            try {
                db.beginTransaction();
            } catch (Throwable ignored) {
            }
        }
        this.service.saveWord(this.word, this.candidate, this.checkLength);
        if (this.typedText != null) {
            // Characters of context ahead of the picked word, which sits at the end of typedText:
            // "ab你好" with typedLength 2 gives 2, and a result below 1 writes nothing.
            int newLength = this.typedText.length() - this.typedLength;
            if (newLength >= 1) {
                String before;
                // When the first typedLength characters differ from candidate, only the character
                // at newLength - 1, just before the word, is used; newLength 2 picks index 1.
                if (!this.candidate.equalsIgnoreCase(
                        this.typedText.substring(0, this.typedLength))) {
                    before = this.typedText.substring(newLength - 1, newLength);
                } else {
                    before = this.candidate;
                }
                if (StringUtils.isChineseText(before)) {
                    int firstChar = 0;
                    boolean isMixed = false;
                    int[] codePoints = StringUtils.toCodePoints(this.word);

                    // At most one row is written: the first Chinese code point either trips the
                    // length gate or does the write, and both paths break; a word with no Chinese
                    // code point writes nothing.
                    for (int code : codePoints) {
                        if (StringUtils.isChineseCodePoint(code)) {
                            if (this.checkLength && this.minLength > -1
                                    && this.word.length() > this.minLength
                                    && StringUtils.isChineseText(this.word)) {
                                isMixed = true;
                            }

                            if (isMixed) {
                                firstChar = 256;
                            }

                            if ((firstChar & 256) == 256) {
                                break;
                            }

                            long newId = -1L;
                            SQLiteStatement insert;
                            if ((insert = store.insertRelatedStatement) != null) {
                                try {
                                    insert.bindString(1, before);
                                    insert.bindString(2, this.word);
                                    // lastPruneTime is bumped before each bind and serves as the
                                    // row's order value; a failed insert bumps it again on the
                                    // update.
                                    insert.bindLong(3, ++store.lastPruneTime);
                                    // executeInsert gives -1 on failure, and a thrown error leaves
                                    // newId at -1, so either case sends control to the update.
                                    newId = insert.executeInsert();
                                } catch (Throwable ignored) {
                                }
                            }

                            // Row already present: update it instead
                            if (newId <= 0L && (insert = store.updateRelatedStatement) != null) {
                                try {
                                    insert.bindLong(1, ++store.lastPruneTime);
                                    insert.bindString(2, before);
                                    insert.bindString(3, this.word);
                                    insert.execute();
                                } catch (Throwable ignored) {
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        SQLiteDatabase db2 = store.db;
        if (db2 != null && db2.inTransaction()) {
            try {
                db2.setTransactionSuccessful();
            } catch (Throwable ignored) {
            }

            try {
                db2.endTransaction();
            } catch (Throwable ignored) {
            }
        }
        // If a transaction is still reported after one end, such as an enclosing one, it is ended
        // again.
        if (db2 != null && db2.inTransaction()) {
            try {
                db2.endTransaction();
            } catch (Throwable ignored) {
            }
        }
    }
}
