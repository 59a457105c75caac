/*
 * Checks GameDatabaseHelper's table setup. A fresh database gets one Statistics row per topic of
 * WordCategories.ALL_WORDS and one Trophy row for each of bronze, silver and gold, all at zero. A
 * hand-built version-1 file opened at version 2 keeps its rows and gains only the "halloween"
 * topic.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Gathers the first column of every row as strings into a set, so row order and repeats do not
     * matter; Set.of("0") thus means every row yields 0.
     */
    private static Set<String> column(SQLiteDatabase db, String sql, String... args) {
        Set<String> values = new HashSet<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    @Test
    public void newDatabaseHasEveryTopicAndTrophyAtZero() {
        SQLiteDatabase db = new GameDatabaseHelper(context, "db_LearnItalian", null, 2).getReadableDatabase();
        assertEquals(new HashSet<>(Arrays.asList(WordCategories.ALL_WORDS)), column(db, "SELECT topic FROM Statistics"));
        assertEquals(new HashSet<>(Arrays.asList("bronze", "silver", "gold")), column(db, "SELECT trophy FROM Trophy"));
        assertEquals(Set.of("0"), column(db, "SELECT star1 + star2 + star3 FROM Statistics"));
        assertEquals(Set.of("0"), column(db, "SELECT complete FROM Trophy"));
    }

    @Test
    public void upgradeFromVersionOneAddsOnlyTheHalloweenRow() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null);
        old.execSQL("CREATE TABLE Statistics (topic TEXT PRIMARY KEY , star1 INTEGER , star2 INTEGER , star3 INTEGER)");
        old.execSQL("INSERT INTO Statistics VALUES(?,?,?,?)", new Object[] {"color", 3, 1, 0});
        // Version 1 makes the helper take its upgrade path instead of creating the tables.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new GameDatabaseHelper(context, "old.db", null, 2).getReadableDatabase();
        assertEquals(Set.of("color", "halloween"), column(db, "SELECT topic FROM Statistics"));
        // The upgrade keeps existing star counts, here 3 for "color".
        assertEquals(Set.of("3"), column(db, "SELECT star1 FROM Statistics WHERE topic = ?", "color"));
        db.close();

        // A later upgrade must not insert the row a second time.
        db = new GameDatabaseHelper(context, "old.db", null, 3).getReadableDatabase();
        assertEquals(Set.of("color", "halloween"), column(db, "SELECT topic FROM Statistics"));
    }
}
