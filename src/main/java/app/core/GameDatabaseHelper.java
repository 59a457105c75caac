/*
 * Creates and seeds the game's SQLite database through SQLiteOpenHelper. On first creation,
 * onCreate builds a Statistics table with one row per topic, each with every star column at zero.
 * It also builds a Trophy table with three rows marked not complete, all inside one transaction.
 * onUpgrade adds only the halloween topic row, for databases that started at version 1. Fresh
 * databases get that same row directly from onCreate through the shared insertHalloweenRow.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Holds three integer star counters per topic. topic is the primary key, so inserting the same
     * topic a second time fails.
     */
    String statsSql = "CREATE TABLE Statistics (" +
            "topic TEXT PRIMARY KEY , star1 INTEGER , star2 INTEGER , star3 INTEGER)";
    /**
     * Stores one integer completion flag per trophy name, keyed by that name.
     */
    String trophySql = "CREATE TABLE Trophy (" +
            "trophy TEXT PRIMARY KEY , complete INTEGER )";

    /**
     * name and version go straight to SQLiteOpenHelper. It calls onCreate when no database of that
     * name exists yet, and onUpgrade when the stored version is lower than version.
     */
    public GameDatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Everything below runs in one transaction. If any statement throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally block rolls all of
        // it back, so no partly seeded tables are kept.
        sqLiteDatabase.beginTransaction();

        try {
            //create table Statistics
            sqLiteDatabase.execSQL(statsSql);

            //insert records
            String stats_1 = "INSERT INTO Statistics VALUES('letter_',0,0,0)";
            // Thirty-five topics are seeded with star1, star2 and star3 at 0. The VALUES order
            // must match the CREATE TABLE column order: topic, star1, star2, star3.
            String stats_2 = "INSERT INTO Statistics VALUES('numero',0,0,0)";
            String stats_3 = "INSERT INTO Statistics VALUES('daysweek',0,0,0)";
            String stats_4 = "INSERT INTO Statistics VALUES('month',0,0,0)";
            String stats_5 = "INSERT INTO Statistics VALUES('color',0,0,0)";
            String stats_6 = "INSERT INTO Statistics VALUES('shape',0,0,0)";
            String stats_7 = "INSERT INTO Statistics VALUES('food',0,0,0)";
            String stats_8 = "INSERT INTO Statistics VALUES('fruit',0,0,0)";
            String stats_9 = "INSERT INTO Statistics VALUES('vegetable',0,0,0)";
            String stats_10 = "INSERT INTO Statistics VALUES('drink',0,0,0)";
            String stats_11 = "INSERT INTO Statistics VALUES('pet',0,0,0)";
            String stats_12 = "INSERT INTO Statistics VALUES('wildanimal',0,0,0)";
            String stats_13 = "INSERT INTO Statistics VALUES('seanimals',0,0,0)";
            String stats_14 = "INSERT INTO Statistics VALUES('farmanimal',0,0,0)";
            String stats_15 = "INSERT INTO Statistics VALUES('insect',0,0,0)";
            String stats_16 = "INSERT INTO Statistics VALUES('bedroom',0,0,0)";
            String stats_17 = "INSERT INTO Statistics VALUES('kitchen',0,0,0)";
            String stats_18 = "INSERT INTO Statistics VALUES('livingroom',0,0,0)";
            String stats_19 = "INSERT INTO Statistics VALUES('bathroom',0,0,0)";
            String stats_20 = "INSERT INTO Statistics VALUES('sport',0,0,0)";
            String stats_21 = "INSERT INTO Statistics VALUES('body',0,0,0)";
            String stats_22 = "INSERT INTO Statistics VALUES('school',0,0,0)";
            String stats_23 = "INSERT INTO Statistics VALUES('clothes',0,0,0)";
            String stats_24 = "INSERT INTO Statistics VALUES('city',0,0,0)";
            String stats_25 = "INSERT INTO Statistics VALUES('tech',0,0,0)";
            String stats_26 = "INSERT INTO Statistics VALUES('appliance',0,0,0)";
            String stats_27 = "INSERT INTO Statistics VALUES('tran',0,0,0)";
            String stats_28 = "INSERT INTO Statistics VALUES('holidays',0,0,0)";
            String stats_29 = "INSERT INTO Statistics VALUES('nature',0,0,0)";
            String stats_30 = "INSERT INTO Statistics VALUES('weather',0,0,0)";
            String stats_31 = "INSERT INTO Statistics VALUES('navidad',0,0,0)";
            String stats_32 = "INSERT INTO Statistics VALUES('opposite',0,0,0)";
            String stats_33 = "INSERT INTO Statistics VALUES('space',0,0,0)";
            String stats_34 = "INSERT INTO Statistics VALUES('actionverb',0,0,0)";
            String stats_35 = "INSERT INTO Statistics VALUES('musical_instrument',0,0,0)";

            sqLiteDatabase.execSQL(stats_1);
            sqLiteDatabase.execSQL(stats_2);
            sqLiteDatabase.execSQL(stats_3);
            sqLiteDatabase.execSQL(stats_4);
            sqLiteDatabase.execSQL(stats_5);
            sqLiteDatabase.execSQL(stats_6);
            sqLiteDatabase.execSQL(stats_7);
            sqLiteDatabase.execSQL(stats_8);
            sqLiteDatabase.execSQL(stats_9);
            sqLiteDatabase.execSQL(stats_10);
            sqLiteDatabase.execSQL(stats_11);
            sqLiteDatabase.execSQL(stats_12);
            sqLiteDatabase.execSQL(stats_13);
            sqLiteDatabase.execSQL(stats_14);
            sqLiteDatabase.execSQL(stats_15);
            sqLiteDatabase.execSQL(stats_16);
            sqLiteDatabase.execSQL(stats_17);
            sqLiteDatabase.execSQL(stats_18);
            sqLiteDatabase.execSQL(stats_19);
            sqLiteDatabase.execSQL(stats_20);
            sqLiteDatabase.execSQL(stats_21);
            sqLiteDatabase.execSQL(stats_22);
            sqLiteDatabase.execSQL(stats_23);
            sqLiteDatabase.execSQL(stats_24);
            sqLiteDatabase.execSQL(stats_25);
            sqLiteDatabase.execSQL(stats_26);
            sqLiteDatabase.execSQL(stats_27);
            sqLiteDatabase.execSQL(stats_28);
            sqLiteDatabase.execSQL(stats_29);
            sqLiteDatabase.execSQL(stats_30);
            sqLiteDatabase.execSQL(stats_31);
            sqLiteDatabase.execSQL(stats_32);
            sqLiteDatabase.execSQL(stats_33);
            sqLiteDatabase.execSQL(stats_34);
            sqLiteDatabase.execSQL(stats_35);

            // Runs after the 35 fixed rows, giving 36 Statistics rows on a fresh database.
            insertHalloweenRow(sqLiteDatabase);

            //create table for trophy
            sqLiteDatabase.execSQL(trophySql);

            //insert records for trophy
            String trophy_1 = "INSERT INTO Trophy VALUES('bronze',0)";
            // Three trophies are seeded, each starting with complete set to 0.
            String trophy_2 = "INSERT INTO Trophy VALUES('silver',0)";
            String trophy_3 = "INSERT INTO Trophy VALUES('gold',0)";
            sqLiteDatabase.execSQL(trophy_1);
            sqLiteDatabase.execSQL(trophy_2);
            sqLiteDatabase.execSQL(trophy_3);

            // Marks the transaction for commit. It is reached only if every statement above
            // succeeded.
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Only the step from version 1 is handled, and upgrades from any other old version leave
     * schema and rows unchanged. An upgrade from 1 straight to 3 still runs this branch, because
     * only oldVersion is checked.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Databases created at version 1 lack the halloween topic row.
        if (oldVersion == 1) {
            insertHalloweenRow(sqLiteDatabase);
        }
    }

    /**
     * Adds the halloween topic row; used by both onCreate and onUpgrade.
     */
    private void insertHalloweenRow(SQLiteDatabase db) {
        // execSQL throws if a halloween row already exists, because topic is the primary key.
        db.execSQL("INSERT INTO Statistics VALUES('halloween',0,0,0)");
    }
}
