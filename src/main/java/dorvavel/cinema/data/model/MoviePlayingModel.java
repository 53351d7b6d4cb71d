/*
 * Holds one movie as scheduled at one cinema. The movie details, show date, ticket price, show
 * times and studios come from a JSON object, and the CinemaModel is the one the caller passes in.
 * Schedule values arrive as arrays and only their first entry is kept. The price getters parse the
 * stored price text on every call and format it in rupiah style. convertToMovieModel copies just
 * the movie details into a MovieModel.
 */
package dorvavel.cinema.data.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoviePlayingModel {

	public static String keyMovieID = "movie_id";
	public static String keyTitle = "title";
	public static String keyImage = "movie_image";
	public static String keyDuration = "duration";
	public static String keyGenre = "genre";
	public static String keyDistributor = "distributor";
	public static String keyProducer = "producer";
	public static String keyDirector = "director";
	public static String keyWriter = "writer";
	public static String keyPlayer = "player";
	public static String keySite = "site";
	public static String keySynopsis = "synopsis";
	public static String keyTrailer = "trailer";
	public static String keyIsMTix = "is_mtix";
	public static String keyDateShow = "date_show";
	public static String keyTimeShow = "time_show";
	public static String keyCinemaPrice = "cinema_price";
	public static String keyCinemaAddress = "cinema_address";
	public static String keyStudioID = "studio_id";

	/**
	 * Stored as passed in, never read from the JSON.
	 */
	private CinemaModel cinema;
	private String movieID;
	private String title;
	private String duration;
	private String genre;
	private String distributor;
	private String producer;
	private String director;
	private String writer;
	private String player;
	private String site;
	private String synopsis;
	private String image;
	private String trailer;
	private boolean isMTix;
	private String cinemaAddress;
	private String dateShow;
	private String cinemaPrice;
	/**
	 * These start as empty lists, so getListTime and getListStudio never return null even when
	 * parsing stops early; those getters hand out these lists themselves.
	 */
	private ArrayList<String> timeShow = new ArrayList<String>();
	private ArrayList<String> studioShow = new ArrayList<String>();
	
	public MoviePlayingModel(CinemaModel cinema,JSONObject json ) {
		super();
		this.cinema = cinema;
		// A missing key gives an empty field (an empty list for times and studios, a price of 0)
		// and the other fields are still read. Without movie_id or one of the schedule arrays the
		// JSONException is dropped silently, and the fields after it stay empty or null.
		try {
			movieID = json.getString(MoviePlayingModel.keyMovieID);
			title = json.optString(MoviePlayingModel.keyTitle);
			duration = json.optString(MoviePlayingModel.keyDuration);
			genre = json.optString(MoviePlayingModel.keyGenre);
			distributor = json.optString(MoviePlayingModel.keyDistributor);
			producer = json.optString(MoviePlayingModel.keyProducer);
			director = json.optString(MoviePlayingModel.keyDirector);
			writer = json.optString(MoviePlayingModel.keyWriter);
			player = json.optString(MoviePlayingModel.keyPlayer);
			site = json.optString(MoviePlayingModel.keySite);
			synopsis = json.optString(MoviePlayingModel.keySynopsis);
			image = json.optString(MoviePlayingModel.keyImage);
			trailer = json.optString(MoviePlayingModel.keyTrailer);
			// Same rule as CinemaModel.isMTix: only the exact text 2 gives true.
			if(json.optString(MoviePlayingModel.keyIsMTix).equals("2")){
				isMTix = true;
			}else{
				isMTix = false;
			}
			cinemaAddress = json.optString(MoviePlayingModel.keyCinemaAddress);
			// Only the first date is kept; an empty array gives an empty string.
			dateShow = json.getJSONArray(MoviePlayingModel.keyDateShow).optString(0);
			// Keeps the first price, or "0" when the array is empty, so the price getters can
			// parse it.
			cinemaPrice = json.getJSONArray(MoviePlayingModel.keyCinemaPrice).optString(0, "0");
			
			
			// time_show is an array of arrays; only the first inner array is used, and if it is
			// missing or not an array timeShow stays empty.
			JSONArray jsaTime = json.getJSONArray(keyTimeShow).optJSONArray(0);
			ArrayList<String> listTime = new ArrayList<String>();
			if(jsaTime!=null){
				for (int j = 0; j < jsaTime.length(); j++) {
					  // Entries shorter than two characters are dropped, separately from the
					  // studio filter below, so positions in the two lists can stop matching.
					  if(jsaTime.getString(j).length()>=2){
						  listTime.add(jsaTime.getString(j));
					  }
				}
				timeShow= listTime;
			}
			
			// Same shape as time_show; only empty studio entries are dropped.
			JSONArray jsaStudio = json.getJSONArray(keyStudioID).optJSONArray(0);
			ArrayList<String> listStudio = new ArrayList<String>();
			if(jsaStudio!=null){
				for(int j = 0;j < jsaStudio.length();j++){
					if(jsaStudio.getString(j).length()>=1){
						listStudio.add(jsaStudio.getString(j));
					}
				}
				studioShow = listStudio;
			}
			
		} catch (JSONException e) {
			
		}
	}
	
	public CinemaModel getCinemaModel(){
		return cinema;
	}

	public String getMovieID() {
		return movieID;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		if (image != null && image.length() >= 5) {
			return (!image.contains("://")) ? "http://" + image : image;
		} else {
			return "";
		}
	}

	public String getDuration() {
		return duration;
	}

	public String getGenre() {
		return genre;
	}

	public String getDistributor() {
		return distributor;
	}

	public String getProducer() {
		return producer;
	}

	public String getDirector() {
		return director;
	}

	public String getWriter() {
		return writer;
	}

	public String getPlayer() {
		return player;
	}

	public String getSite() {
		if (site != null && site.length() >= 5) {
			return (!site.contains("://")) ? "http://" + site : site;
		} else {
			return "";
		}
	}

	public String getSynopsis() {
		return synopsis;
	}
	
	public String getTrailer(){
		return trailer;
	}
	
	public String getDateShow(){
		return dateShow;
	}
	
	public String getCinemaPrice(){
		// Starts from the default-locale currency format and swaps in Indonesian symbols, with Rp.
		// as the symbol, dots for grouping and a comma for decimals, so 50000 shows as 50.000;
		// symbol placement and fraction digits follow the default pattern.
		NumberFormat df = NumberFormat.getCurrencyInstance();  
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("in", "ID"));  
		dfs.setCurrencySymbol("Rp. ");  
		dfs.setGroupingSeparator('.');
        dfs.setMonetaryDecimalSeparator(',');
		((DecimalFormat) df).setDecimalFormatSymbols(dfs);
		// cinemaPrice must be a whole number within int range, or parseInt throws
		// NumberFormatException; it is null if the constructor stopped before the price.
		return df.format(Integer.parseInt(cinemaPrice));
	}
	
	public int getCinemaPriceInt(){
		return Integer.parseInt(cinemaPrice);
	}
	
	public String getCinemaPriceTotal(int bought){
		// Example: 3 tickets at 50000 give 150000; the product is an int and wraps past
		// Integer.MAX_VALUE.
		int totalPrice = bought * Integer.parseInt(cinemaPrice);
		NumberFormat df = NumberFormat.getCurrencyInstance();  
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("in", "ID"));  
		dfs.setCurrencySymbol("Rp. ");  
		dfs.setGroupingSeparator('.');
        dfs.setMonetaryDecimalSeparator(',');
		((DecimalFormat) df).setDecimalFormatSymbols(dfs);
		return df.format(totalPrice);
	}
	
	public int getCinemaPriceTotalInt(int bought){
		return bought * Integer.parseInt(cinemaPrice);
	}
	
	public String getCinemaAddress(){
		return cinemaAddress;
	}
	
	public boolean isMTix(){
		return isMTix;
	}
	
	public ArrayList<String> getListTime(){
		return timeShow;
	}
	
	public ArrayList<String> getListStudio(){
		return studioShow;
	}
	
	public MovieModel convertToMovieModel(){
		// Passes the raw image and site, which MovieModel's getters reshape by the same rule, with
		// an empty MTix value and isComingSoon false; the cinema, schedule and MTix flag are not
		// carried over.
		return new MovieModel(movieID, "", title, image, duration, genre, distributor, producer, director, writer, player, site, synopsis, false,trailer);
	}
	
}
