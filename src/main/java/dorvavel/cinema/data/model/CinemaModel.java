package dorvavel.cinema.data.model;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cinema. ID stays Long.MAX_VALUE until setID is called, except when the JSON constructor
 * fails partway.
 */
@SuppressLint("DefaultLocale")
public class CinemaModel {
	public static String keyCinemaID = "cinema_id";
	public static String keyName = "cinema_name";
	public static String keyISMTIX = "is_mtix";
	public static String keyAddress = "cinema_address";
	public static String keyCoordinate = "coordinate";
	public static String keyCinemaImage = "cinema_image";
	
	public CinemaModel(String cinemaID, String cinemaName, String is_mtix,
			String cinema_address, String cinema_coordinate,
			String cinema_image) {
		super();
		this.cinemaID = cinemaID;
		this.cinemaName = cinemaName;
		this.is_mtix = is_mtix;
		this.cinema_address = cinema_address;
		this.cinema_coordinate = cinema_coordinate;
		// A coordinate of five characters or fewer becomes a zero pair, so both getLatitude and
		// getLongitude give 0.0.
		if(this.cinema_coordinate.length()<=5){
			this.cinema_coordinate="0.0,0.0";
		}
		this.cinema_image = cinema_image;
		ID = Long.MAX_VALUE;
	}
	
	/**
	 * A missing key logs the exception and skips the rest, leaving later fields null and ID at 0.
	 */
	public CinemaModel(JSONObject json){
		try {
			cinemaID = json.getString(keyCinemaID);
			cinemaName = json.getString(keyName);
			is_mtix = json.getString(keyISMTIX);
			cinema_address = json.getString(keyAddress);
			cinema_coordinate = json.getString(keyCoordinate);
			if(cinema_coordinate.length()<=5){
				cinema_coordinate="0.0000,0.00000";
			}
			
			this.cinema_image = json.getString(keyCinemaImage);
			ID = Long.MAX_VALUE;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String cinemaID;
	private String cinemaName;
	private String is_mtix;
	private String cinema_address;
	private String cinema_coordinate;
	private String cinema_image;
	private long ID;
	
	public String getCinemaID() {
		return cinemaID;
	}
	
	public String getName() {
		return cinemaName;
	}

	public boolean isMTix() {
		// True only for the exact string "2".
		return is_mtix.equals("2");
	}

	public String getAddress() {
		return cinema_address.toUpperCase();
	}

	public String getCoordinate() {
		return cinema_coordinate;
	}
	
	public String getCinemaImage() {
		if (cinema_image != null && cinema_image.length() >= 5) {
			return (!cinema_image.contains("http://")) ? "http://"
					+ cinema_image : cinema_image;
		} else {
			return "";
		}
	}
	
	public double getLatitude(){
		double d = 0;
		try{
			// Uses the text before the last comma, so "-6.2,106.8" gives -6.2. With no comma or a
			// bad number, the result is 0.
			int indexKoma = cinema_coordinate.lastIndexOf(",");
			d = Double.parseDouble(cinema_coordinate.substring(0, indexKoma));
		}catch (Exception e){	}
		return d;
	}
	
	public double getLongitude(){
		double d = 0;
		try{
			// Uses the text after the last comma. With no comma, the whole string is parsed.
			int indexKoma = cinema_coordinate.lastIndexOf(",");
			d = Double.parseDouble(cinema_coordinate.substring(indexKoma+1, cinema_coordinate.length()));
		}catch (Exception e){	}
		return d;
	}
	
	public void setID(long id){
		ID = id;
	}
	
	public long getID(){
		return ID;
	}
	
}
