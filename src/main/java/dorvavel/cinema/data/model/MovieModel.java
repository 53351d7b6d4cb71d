package dorvavel.cinema.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieModel {
	public static String keyMovieID = "movie_id";
	public static String keyMovieMtix = "movie_mtix";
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
	
	/**
	 * Stores every argument as given, null included; the getters reshape only image and site.
	 */
	public MovieModel(String movieID, String movieMtix, String title,
			String image, String duration, String genre, String distributor,
			String producer, String director, String writer, String player,
			String site, String synopsis, boolean isComingSoon,String trailer) {
		super();
		this.movieID = movieID;
		this.movieMtix = movieMtix;
		this.title = title;
		this.image = image;
		this.duration = duration;
		this.genre = genre;
		this.distributor = distributor;
		this.producer = producer;
		this.director = director;
		this.writer = writer;
		this.player = player;
		this.site = site;
		this.synopsis = synopsis;
		this.isComingSoon = isComingSoon;
		this.trailer= trailer;
	}

	/**
	 * Without movie_id the exception is logged and all fields stay null. Any other missing key
	 * leaves that field empty, and the other fields are still read.
	 */
	public MovieModel(JSONObject json,boolean isComingSoon){
		try {
			movieID = json.getString(MovieModel.keyMovieID);
			title = json.optString(MovieModel.keyTitle);
			duration = json.optString(MovieModel.keyDuration);
			genre = json.optString(MovieModel.keyGenre);
			distributor = json.optString(MovieModel.keyDistributor);
			producer = json.optString(MovieModel.keyProducer);
			director = json.optString(MovieModel.keyDirector);
			writer = json.optString(MovieModel.keyWriter);
			player = json.optString(MovieModel.keyPlayer);
			site = json.optString(MovieModel.keySite);
			synopsis = json.optString(MovieModel.keySynopsis);
			image = json.optString(MovieModel.keyImage);
			movieMtix = json.optString(MovieModel.keyMovieMtix);
			trailer = json.optString(MovieModel.keyTrailer);
			// Assigned last inside the try, so when movie_id is missing the flag keeps its default
			// of false rather than the argument.
			this.isComingSoon = isComingSoon; 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String movieID;
	private String movieMtix;
	private String title;
	private String image;
	private String duration;
	private String genre;
	private String distributor;
	private String producer;
	private String director;
	private String writer;
	private String player;
	private String site;
	private String synopsis;
	/**
	 * Public, so callers can set it directly; isComingSoon() reads this same field.
	 */
	public boolean isComingSoon;
	private String trailer;

	public String getMovieID() {
		return movieID;
	}

	/**
	 * Raw movie_mtix text; empty for models made by convertToMovieModel.
	 */
	public String getMovieMtix() {
		return movieMtix;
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
		// Same rule as getImage.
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
	
	public boolean isComingSoon(){
		return isComingSoon;
	}
	
}
