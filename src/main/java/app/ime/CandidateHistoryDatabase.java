/*
 * Creates and migrates the SQLite schema behind candidate history: CANDIDATE_HISTORY stores a
 * select count and last-select time per key and candidate, and RELATED_WORD stores an update count
 * and last-update time per parent and child. onCreate builds both tables and their unique indexes
 * in one transaction. onUpgrade only acts on a 1→2 upgrade, where it rebuilds CANDIDATE_HISTORY
 * and merges duplicate rows into single counted rows.
 */
package app.ime;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class CandidateHistoryDatabase extends SQLiteOpenHelper {
    public CandidateHistoryDatabase(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase database) {
        // All five statements share one transaction, so if any one throws, endTransaction rolls
        // back and no partial schema is left.
        database.beginTransaction();
        try {
            database.execSQL("CREATE TABLE CANDIDATE_HISTORY (CANDIDATE_KEY TEXT NOT NULL, CANDIDATE TEXT NOT NULL, LAST_SELECT INTEGER NOT NULL, SELECT_COUNT INTEGER DEFAULT 1 NOT NULL, INPUT_METHOD_TYPE TEXT NOT NULL);");
            database.execSQL("CREATE TABLE RELATED_WORD (PARENT TEXT NOT NULL, CHILD TEXT NOT NULL, LAST_UPDATE INTEGER NOT NULL, UPDATE_COUNT INTEGER DEFAULT 1 NOT NULL);");
            database.execSQL("CREATE UNIQUE INDEX CANDIDATE_KEY_CANDIDATE_IDX ON CANDIDATE_HISTORY(CANDIDATE_KEY, CANDIDATE);");
            database.execSQL("CREATE UNIQUE INDEX RELATED_WORD_PARENT_CHILD_IDX ON RELATED_WORD(PARENT, CHILD);");
            // CandidateHistoryStore checks that this index has exactly four columns and the other
            // two have two, so changing any index shape here makes that check delete and rebuild
            // the database.
            database.execSQL("CREATE UNIQUE INDEX RELATED_WORD_PARENT_COUNT_LAST_CHILD_IDX ON RELATED_WORD(PARENT, CHILD, UPDATE_COUNT DESC, LAST_UPDATE DESC);");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.i("db-Version-Change", oldVersion + "->" + newVersion);
        // Every other version pair is only logged and leaves the schema as it is.
        if (oldVersion != 1 || newVersion != 2) {
            return;
        }
        database.beginTransaction();
        try {
            // The old table is renamed rather than dropped, so its rows can be copied into the new
            // table before it is removed.
            database.execSQL("ALTER TABLE CANDIDATE_HISTORY RENAME TO CANDIDATE_HISTORY_V1;");
            database.execSQL("CREATE TABLE CANDIDATE_HISTORY (CANDIDATE_KEY TEXT NOT NULL, CANDIDATE TEXT NOT NULL, LAST_SELECT INTEGER NOT NULL, SELECT_COUNT INTEGER DEFAULT 1 NOT NULL, INPUT_METHOD_TYPE TEXT NOT NULL);");
            database.execSQL("CREATE UNIQUE INDEX CANDIDATE_KEY_CANDIDATE_IDX ON CANDIDATE_HISTORY(CANDIDATE_KEY, CANDIDATE);");
            // Grouping collapses repeated rows. For example, three V1 rows for key "ab", candidate
            // "x" and type "C" with times 5, 9 and 7 become one row with SELECT_COUNT 3 and
            // LAST_SELECT 9.
            database.execSQL("INSERT INTO CANDIDATE_HISTORY (CANDIDATE_KEY, CANDIDATE, LAST_SELECT, SELECT_COUNT, INPUT_METHOD_TYPE) SELECT ch.CANDIDATE_KEY, ch.CANDIDATE, MAX(ch.LAST_SELECT), COUNT(1), ch.INPUT_METHOD_TYPE AS INPUT_METHOD_TYPE FROM CANDIDATE_HISTORY_V1 AS ch GROUP BY ch.CANDIDATE_KEY, ch.CANDIDATE, ch.INPUT_METHOD_TYPE;");
            database.execSQL("DROP TABLE CANDIDATE_HISTORY_V1;");
            // The transaction is only marked successful after the drop, so a failure at any step
            // restores the V1 table.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
