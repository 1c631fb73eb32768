/*
 * Robolectric tests of CandidateHistoryStore on the SOFT_KEYBOARD database. A new store builds
 * version 2 with its indexes and two prepared statements, and a version 2 file of the wrong shape
 * is dropped and rebuilt. The static queries match keys ignoring case and order rows by count or
 * by recency.
 */
package app.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CandidateHistoryStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void assertSchema(CandidateHistoryStore store) {
        assertEquals(2, store.db.getVersion());
        assertTrue(CandidateHistoryStore.indexHasColumns(store.db, "CANDIDATE_KEY_CANDIDATE_IDX", 2));
        assertTrue(CandidateHistoryStore.indexHasColumns(store.db, "RELATED_WORD_PARENT_CHILD_IDX", 2));
        assertTrue(CandidateHistoryStore.indexHasColumns(store.db, "RELATED_WORD_PARENT_COUNT_LAST_CHILD_IDX", 4));
        assertNotNull(store.insertCandidateStatement);
        assertNotNull(store.topCandidateByRecentStatement);
    }

    @Test
    public void newStoreCreatesBothTablesIndexesAndStatements() {
        CandidateHistoryStore store = new CandidateHistoryStore(context);
        assertSchema(store);
        assertFalse(store.databaseRebuilt);
    }

    @Test
    public void databaseOfWrongShapeIsDeletedAndRebuilt() {
        // The old file carries version 2, so the version alone looks current; the store must
        // notice the two-column table and rebuild, losing the row.
        SQLiteDatabase old = context.openOrCreateDatabase("SOFT_KEYBOARD", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE CANDIDATE_HISTORY (CANDIDATE_KEY TEXT, CANDIDATE TEXT)");
        old.execSQL("INSERT INTO CANDIDATE_HISTORY VALUES ('a', 'x')");
        old.setVersion(2);
        old.close();

        CandidateHistoryStore store = new CandidateHistoryStore(context);
        assertTrue(store.databaseRebuilt);
        assertSchema(store);
        assertEquals(0, CandidateHistoryStore.queryCandidates(store.db, "a", null, true, false).getCount());
    }

    @Test
    public void queriesMatchTheLowerCasedQuotedKeyAndOrderByCountOrRecency() {
        CandidateHistoryStore store = new CandidateHistoryStore(context);
        SQLiteDatabase db = store.db;
        db.execSQL("INSERT INTO CANDIDATE_HISTORY VALUES ('it''s', 'often', 1, 5, 'E'), ('it''s', 'recent', 9, 1, 'C'), ('its', 'other', 5, 9, 'C')");
        db.execSQL("INSERT INTO RELATED_WORD VALUES ('我', '們', 1, 5), ('我', '的', 9, 1)");

        // The upper-case key with its apostrophe finds both it's rows but not its. With the count
        // ordering, often (fourth value 5) comes before recent (fourth value 1).
        Cursor byCount = CandidateHistoryStore.queryCandidates(db, "IT'S", null, true, false);
        assertEquals(2, byCount.getCount());
        byCount.moveToFirst();
        assertEquals("often", byCount.getString(1));
        // With the last flag set, only the row tagged C is returned, so recent is the single
        // match.
        Cursor chinese = CandidateHistoryStore.queryCandidates(db, "it's", "5", false, true);
        assertEquals(1, chinese.getCount());
        chinese.moveToFirst();
        assertEquals("recent", chinese.getString(1));

        // Both rows share the parent 我, yet only one comes back, so the 1 argument limits the
        // rows; with the false flag, 的 (third value 9) leads.
        Cursor related = CandidateHistoryStore.queryRelatedWords(db, "我", "1", false);
        related.moveToFirst();
        assertEquals("的", related.getString(0));
        assertEquals(1, related.getCount());
    }
}
