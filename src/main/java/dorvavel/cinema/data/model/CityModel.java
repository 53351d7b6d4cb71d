/*
 * Holds a city's ID and name, set directly or read from JSON, where a missing key logs the
 * exception and leaves that field, and any read after it, null.
 */
package dorvavel.cinema.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CityModel {
	public static String keyCityID = "city_id";
	public static String keyName = "city_name";
	
	public CityModel(String cityID, String cityName) {
		super();
		this.cityID = cityID;
		this.cityName = cityName;
	}
	
	public CityModel(JSONObject json){
		try {
			cityID = json.getString(keyCityID);
			cityName = json.getString(keyName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String cityID;
	private String cityName;
	
	public String getID() {
		return cityID;
	}
	
	public String getName() {
		return cityName;
	}
	
}
