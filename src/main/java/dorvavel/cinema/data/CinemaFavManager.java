/*
 * Keeps favourite cinemas in the SQLite table CINEMA_FAV, opened through MySQLiteHelper. A single
 * eager instance is shared, and getInstance reopens the writable database on every call. Rows turn
 * into CinemaModel objects by column position, following allCinemaFav. Removal matches on cinema
 * id, and reads return the rows reversed.
 */
package dorvavel.cinema.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

import dorvavel.cinema.Application;
import dorvavel.cinema.data.model.CinemaModel;

public class CinemaFavManager {

	/**
	 * Created when the class loads. dbHelper is built at the same time from
	 * Application.getInstance(), so the Application must already exist before this class is first
	 * touched.
	 */
	private static final CinemaFavManager instance = new CinemaFavManager();
	private SQLiteDatabase database;
	/**
	 * The order matters: cursorToCinema reads by index, with 0 as _ID and 1 to 6 as the
	 * CinemaModel constructor arguments in this order.
	 */
	private String[] allCinemaFav = { "_ID", "_CINEMAID", 
			"_NAME", "_ISMTIX", "_ADDRESS",
			"_COORDINATE", "_IMAGE"};
	private MySQLiteHelper dbHelper = new MySQLiteHelper(Application.getInstance().getApplicationContext());
	
	/**
	 * It calls open() each time, so callers always get a writable database, even after close().
	 */
	public static CinemaFavManager getInstance(){
		instance.open();
		return instance;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * The cursor must be positioned on a row queried with allCinemaFav, or the indexes read the
	 * wrong columns.
	 */
	private CinemaModel cursorToCinema(Cursor cursor) {
		CinemaModel cinema = new CinemaModel(cursor.getString(1), cursor.getString(2), 
				cursor.getString(3), cursor.getString(4), 
				cursor.getString(5), cursor.getString(6));
		cinema.setID(cursor.getLong(0));
		return cinema;
	}

	public void addFavorite(CinemaModel cinema) {

		ContentValues values = new ContentValues();
		values.put("_CINEMAID", 	cinema.getCinemaID());
		values.put("_NAME", 		cinema.getName());
		
		// "2" marks an m-tix cinema, "1" a regular one
		if(cinema.isMTix())	values.put("_ISMTIX", 	"2");
		else				values.put("_ISMTIX", 	"1");
		
		values.put("_ADDRESS", 		cinema.getAddress());
		values.put("_COORDINATE", 	cinema.getCoordinate());
		values.put("_IMAGE", 		cinema.getCinemaImage());

		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
		long insertId = database.insert("CINEMA_FAV", null, values);

		Cursor cursor = database.query("CINEMA_FAV",
				allCinemaFav, "_ID = " + insertId, null, null,
				null, null);

		cursor.moveToFirst();
		cursor.close();
	}

	/**
	 * Matches by cinema id, not by _ID, so every stored row with that cinema id is a candidate for
	 * deletion.
	 */
	public void removeFavorite(CinemaModel cinema) {
		for (int i = 0; i < getAllCinemaFav().size(); i++) {
			if (cinema.getCinemaID().equals(	getAllCinemaFav().get(i).getCinemaID())) {
				long id = getAllCinemaFav().get(i).getID();
				database.delete("CINEMA_FAV", 
						"_ID = " + id, null);
			}
		}
	}


	/**
	 * Deletes row by row, using the ids from one snapshot taken before any delete runs.
	 */
	public void deleteAllFavorite() {
		ArrayList<CinemaModel> list = getAllCinemaFav();
		for (int x = 0; x < list.size(); x++) {
			long id = list.get(x).getID();			
			database.delete("CINEMA_FAV", 
					"_ID = " + id, null);
		}
	}

	public ArrayList<CinemaModel> getAllCinemaFav() {
		ArrayList<CinemaModel> list = new ArrayList<CinemaModel>();

		Cursor cursor = database.query("CINEMA_FAV",
				allCinemaFav, null, null, null, null, null);

		// On an empty table, moveToFirst leaves the cursor after the last row, so the loop does
		// not run and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {			
			CinemaModel cinema = cursorToCinema(cursor);			
			list.add(cinema);
			cursor.moveToNext();
		}
		cursor.close();

		// newest favorites first
		Collections.reverse(list);
		return list;
	}
}
