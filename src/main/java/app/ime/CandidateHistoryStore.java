/*
 * Opens the SOFT_KEYBOARD database at version 2 and checks it before use: the column counts of
 * both tables, the column counts of the three indexes, and one trial query on each table. If any
 * check fails, it deletes the database file, opens it again and sets databaseRebuilt. It then
 * compiles eight reusable statements for inserting, updating, pruning and top-candidate lookup. db
 * or any statement field can be null, so callers must check first. The static query helpers put
 * quoted values into WHERE clauses and return null instead of throwing.
 */
package app.ime;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.Locale;

/**
 * 候选词历史存取。
 *
 * 数据库 SOFT_KEYBOARD 版本 2（结构校验失败时删除重建）：
 *   CANDIDATE_HISTORY: 候选词选用频率/时间
 *   RELATED_WORD: 选词关联的后继词统计
 */
public final class CandidateHistoryStore {

    /**
     * This is the projection for queryCandidates: cursor column 0 is the key and column 1 is the
     * candidate.
     */
    public static final String[] candidateColumns = {"CANDIDATE_KEY", "CANDIDATE"};
    public static final String[] childColumns     = {"CHILD"};

    /**
     * It is null when both open attempts failed. In that case every statement field is null too.
     */
    public final SQLiteDatabase db;
    public final SQLiteStatement insertCandidateStatement;
    public final SQLiteStatement insertRelatedStatement;
    public final SQLiteStatement updateCandidateStatement;
    public final SQLiteStatement updateRelatedStatement;
    public final SQLiteStatement deleteRelatedStatement;
    public final SQLiteStatement deleteCandidateStatement;
    public final SQLiteStatement topCandidateByCountStatement;
    public final SQLiteStatement topCandidateByRecentStatement;
    /**
     * It is set whenever the self-check failed and the file was deleted, even if the second open
     * then failed.
     */
    public  boolean databaseRebuilt = false;

    public long lastPruneTime;

    public CandidateHistoryStore(Context context) {
        SQLiteDatabase rawDb = null;
        try {
            // Any exception from opening, creating or upgrading is swallowed. rawDb then stays
            // null and counts as unhealthy.
            rawDb = new CandidateHistoryDatabase(context, "SOFT_KEYBOARD", null, 2).getWritableDatabase();
        } catch (Throwable ignored) {}

        // ─── 健康自检 + 重建 ───
        boolean healthy = false;
        if (rawDb != null) {
            Cursor c = null;
            try { c = rawDb.rawQuery("PRAGMA table_info(CANDIDATE_HISTORY)", null); } catch (Throwable ignored) {}
            if (c != null) {
                boolean histOk = c.getCount() == 5; c.close();
                if (histOk) {
                    Cursor r = null;
                    try { r = rawDb.rawQuery("PRAGMA table_info(RELATED_WORD)", null); } catch (Throwable ignored) {}
                    if (r != null) {
                        boolean relOk = r.getCount() == 4; r.close();
                        // The expected counts 2, 2 and 4 match the index definitions in onCreate.
                        // A missing index yields zero rows and fails the check.
                        if (relOk
                                && indexHasColumns(rawDb, "CANDIDATE_KEY_CANDIDATE_IDX", 2)
                                && indexHasColumns(rawDb, "RELATED_WORD_PARENT_CHILD_IDX", 2)
                                && indexHasColumns(rawDb, "RELATED_WORD_PARENT_COUNT_LAST_CHILD_IDX", 4)) {
                            // The trial queries use key "A" and limit "1". A null cursor means the
                            // SELECT with its ORDER BY columns threw.
                            Cursor sc = queryCandidates(rawDb, "A", "1", true, false);
                            if (sc != null) {
                                sc.close();
                                Cursor sr = queryRelatedWords(rawDb, "A", "1", true);
                                if (sr != null) { sr.close(); healthy = true; }
                            }
                        }
                    }
                }
            }
        }

        if (!healthy) {
            // With no open database there is no getPath(), so the default app database location is
            // taken from the context, which knows the user's own data folder.
            String path = rawDb == null
                    ? context.getDatabasePath("SOFT_KEYBOARD").getPath()
                    : rawDb.getPath();
            // The open handle is closed before the file is deleted, so the helper no longer holds
            // the old database.
            if (rawDb != null) {
                try { rawDb.close(); } catch (Throwable ignored) {}
            }
            // The result of delete is ignored. If deletion fails, the reopen below opens the same
            // file again.
            new File(path).delete();
            rawDb = null;
            try {
                rawDb = new CandidateHistoryDatabase(context, "SOFT_KEYBOARD", null, 2).getWritableDatabase();
            } catch (Throwable ignored) {}
            databaseRebuilt = true;
        }

        this.db = rawDb;

        if (rawDb != null) {
            // 按顺序编译；某条失败时它及其后的语句均为 null
            SQLiteStatement s1 = null, s2 = null, s3 = null, s4 = null, s5 = null, s6 = null, s7 = null, s8 = null;
            try {
                // New rows start with a count of 1. The UPDATE statements below add 1 on each
                // later use.
                s1 = db.compileStatement("INSERT INTO CANDIDATE_HISTORY (CANDIDATE_KEY, CANDIDATE, LAST_SELECT, SELECT_COUNT, INPUT_METHOD_TYPE) VALUES (?, ?, ?, 1, ?)");
                s2 = db.compileStatement("INSERT INTO RELATED_WORD (PARENT, CHILD, LAST_UPDATE, UPDATE_COUNT) VALUES (?, ?, ?, 1)");
                // Bind order is: 1 = LAST_SELECT, 2 = INPUT_METHOD_TYPE, 3 = CANDIDATE, 4 =
                // CANDIDATE_KEY. The key comes last, not first.
                s3 = db.compileStatement("UPDATE CANDIDATE_HISTORY SET LAST_SELECT = ?, SELECT_COUNT = SELECT_COUNT + 1, INPUT_METHOD_TYPE = ? WHERE CANDIDATE = ? AND CANDIDATE_KEY = ?");
                s4 = db.compileStatement("UPDATE RELATED_WORD SET LAST_UPDATE = ?, UPDATE_COUNT = UPDATE_COUNT + 1 WHERE PARENT = ? AND CHILD = ?");
                // Rows strictly older than the bound timestamp are removed. A row whose time
                // equals the bound is kept.
                s5 = db.compileStatement("DELETE FROM RELATED_WORD WHERE LAST_UPDATE < ?");
                s6 = db.compileStatement("DELETE FROM CANDIDATE_HISTORY WHERE LAST_SELECT < ?");
                // These two lookups match keys with LIKE and only consider type 'E'. One picks the
                // most used candidate, with recency breaking ties; the next one picks purely by
                // recency.
                s7 = db.compileStatement("SELECT CANDIDATE FROM CANDIDATE_HISTORY WHERE CANDIDATE_KEY LIKE ? AND INPUT_METHOD_TYPE = 'E' ORDER BY SELECT_COUNT DESC, LAST_SELECT DESC LIMIT 1");
                s8 = db.compileStatement("SELECT CANDIDATE FROM CANDIDATE_HISTORY WHERE CANDIDATE_KEY LIKE ? AND INPUT_METHOD_TYPE = 'E' ORDER BY LAST_SELECT DESC LIMIT 1");
            } catch (Throwable ignored) {}
            insertCandidateStatement     = s1;
            insertRelatedStatement        = s2;
            updateCandidateStatement      = s3;
            updateRelatedStatement        = s4;
            deleteRelatedStatement        = s5;
            deleteCandidateStatement      = s6;
            topCandidateByCountStatement  = s7;
            topCandidateByRecentStatement = s8;
        } else {
            // This chained assignment gives all eight final fields a value on the path where no
            // database exists.
            insertCandidateStatement = insertRelatedStatement =
            updateCandidateStatement = updateRelatedStatement =
            deleteRelatedStatement   = deleteCandidateStatement =
            topCandidateByCountStatement = topCandidateByRecentStatement = null;
        }
    }

    // ─── 数据库自检辅助 ───────────────────────────────────

    public static boolean indexHasColumns(SQLiteDatabase db, String idxName, int expectedCols) {
        Cursor c = null;
        try { c = db.rawQuery("PRAGMA index_info(" + idxName + ")", null); } catch (Throwable ignored) {}
        if (c == null) return false;
        boolean ok = c.getCount() == expectedCols;
        c.close();
        return ok;
    }

    // ─── 查询 ────────────────────────────────────────────

    /**
     * 候选询按频次或时间降序查。chineseOnly=false 时不加 INPUT_METHOD_TYPE 约束。
     * @return null 表示 DB 不可用或查询失败
     */
    public static Cursor queryCandidates(SQLiteDatabase db, String key,
                                         String limit, boolean byCount, boolean chineseOnly) {
        // key must be non-null, because replace is called on it before the try block.
        if (db == null) return null;

        // Single quotes are doubled so the key stays inside the SQL literal, and the key is
        // lowercased with Locale.US. For example, "Ab'c" becomes 'ab''c', so stored keys only
        // match if they are lowercase.
        String escapedKey = key.replace("'", "''").toLowerCase(Locale.US);
        StringBuilder where = new StringBuilder(160)
                .append("CANDIDATE_KEY = '").append(escapedKey).append("'");
        if (chineseOnly) {
            where.append(" and INPUT_METHOD_TYPE = 'C'");
        }
        // When sorting by count, ties go to the most recently selected row.
        String orderBy = byCount ? "SELECT_COUNT DESC, LAST_SELECT DESC" : "LAST_SELECT DESC";
        try {
            // limit is passed through as the SQL LIMIT text, such as "1". A null limit returns
            // every matching row.
            return db.query("CANDIDATE_HISTORY", candidateColumns, where.toString(), null, null, null, orderBy, limit);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** 关联词查询，返回 null 表示不可用。 */
    public static Cursor queryRelatedWords(SQLiteDatabase db, String parent,
                                           String limit, boolean byCount) {
        if (db == null) return null;

        // Unlike the candidate key, parent is not lowercased, so it must match exactly.
        String escapedParent = parent.replace("'", "''");
        StringBuilder where = new StringBuilder(160)
                .append("PARENT = '").append(escapedParent).append("'");
        String orderBy = byCount ? "UPDATE_COUNT DESC, LAST_UPDATE DESC" : "LAST_UPDATE DESC";
        try {
            return db.query("RELATED_WORD", childColumns, where.toString(), null, null, null, orderBy, limit);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
