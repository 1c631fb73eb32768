package app.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
}
