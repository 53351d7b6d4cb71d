/*
 * Creates and versions the SQLite database "favcinema.db", which holds a single CINEMA_FAV table
 * of favourite cinemas. SQLiteOpenHelper calls onCreate the first time the database is opened and
 * onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
 */
package dorvavel.cinema.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /* FAVORITES */
    public static final String DATABASE_NAME = "favcinema.db";
    /**
     * Raising this number makes existing installs run onUpgrade.
     */
    public static final int DATABASE_VERSION = 1;

    public static String keyCinemaID = "cinema_id";
    public static String keyName = "cinema_name";
    public static String keyISMTIX = "is_mtix";
    public static String keyAddress = "cinema_address";
    public static String keyCoordinate = "coordinate";
    public static final String TABLE_CINEMA_FAV = "CINEMA_FAV";

    public static final String COLUMN_ID = "_ID";
    public static final String COLUMN_CINEMAID = "_CINEMAID";
    public static final String COLUMN_NAME = "_NAME";
    public static final String COLUMN_ISMTIX = "_ISMTIX";
    public static final String COLUMN_ADDRESS = "_ADDRESS";
    public static final String COLUMN_COORDINATE = "_COORDINATE";
    public static final String COLUMN_IMAGE = "_IMAGE";

    /**
     * _ID is an autoincrementing integer key; every other column, including the cinema ID and the
     * ISMTIX value, is stored as text.
     */
    private static final String DATABASE_CREATE_CINEMA_FAV = "create table " + TABLE_CINEMA_FAV + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_CINEMAID + " text, "
            + COLUMN_NAME + " text, "
            + COLUMN_ISMTIX + " text, "
            + COLUMN_ADDRESS + " text, "
            + COLUMN_COORDINATE + " text, "
            + COLUMN_IMAGE + " text" + ");";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_CINEMA_FAV);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade throws away the table and every saved favourite, then rebuilds it empty
        // through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CINEMA_FAV);

        onCreate(db);
    }
}
