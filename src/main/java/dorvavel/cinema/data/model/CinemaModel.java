package dorvavel.cinema.data.model;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cinema. ID stays Long.MAX_VALUE until setID is called, except when the JSON has no
 * cinema_id.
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
		// Example: a coordinate of "1,2" is replaced, while "-6.2,106.8" is kept.
		if(this.cinema_coordinate.length()<=5){
			this.cinema_coordinate="0.0,0.0";
		}
		this.cinema_image = cinema_image;
		ID = Long.MAX_VALUE;
	}
	
	/**
	 * Without cinema_id the exception is logged, all fields stay null and ID stays 0. Any other
	 * missing key leaves that field empty, and the other fields are still read.
	 */
	public CinemaModel(JSONObject json){
		try {
			cinemaID = json.getString(keyCinemaID);
			cinemaName = json.optString(keyName);
			is_mtix = json.optString(keyISMTIX);
			cinema_address = json.optString(keyAddress);
			cinema_coordinate = json.optString(keyCoordinate);
			if(cinema_coordinate.length()<=5){
				cinema_coordinate="0.0000,0.00000";
			}
			
			this.cinema_image = json.optString(keyCinemaImage);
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
		// Only the exact text 2 counts, so a missing is_mtix read from JSON gives false.
		return is_mtix.equals("2");
	}

	public String getAddress() {
		// Uses the default locale, which the class-level DefaultLocale lint suppression allows.
		return cinema_address.toUpperCase();
	}

	public String getCoordinate() {
		return cinema_coordinate;
	}
	
	public String getCinemaImage() {
		// Null or under five characters gives an empty string.
		if (cinema_image != null && cinema_image.length() >= 5) {
			return (!cinema_image.contains("://")) ? "http://"
					+ cinema_image : cinema_image;
		} else {
			return "";
		}
	}
	
	/**
	 * Takes the text before the last comma, so "-6.2,106.8" gives -6.2; no comma or an unparsable
	 * number returns 0.
	 */
	public double getLatitude(){
		double d = 0;
		try{
			int indexKoma = cinema_coordinate.lastIndexOf(",");
			d = Double.parseDouble(cinema_coordinate.substring(0, indexKoma));
		}catch (Exception e){	}
		return d;
	}
	
	/**
	 * Takes the text after the last comma (106.8 for the same example); with no comma the whole
	 * string is parsed, and any failure returns 0.
	 */
	public double getLongitude(){
		double d = 0;
		try{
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
