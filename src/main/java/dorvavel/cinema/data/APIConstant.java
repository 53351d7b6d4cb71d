/*
 * Collects the fixed strings that ApiLoad joins into GET query URLs: the service endpoint, the
 * values sent under request_type to pick a server operation, and the query parameter names those
 * operations take. It also holds a default image size, in both int and String form, for callers
 * that need either.
 */
package dorvavel.cinema.data;

public class APIConstant {
	/**
	 * Read once, when the class loads, from the "cinema.api" system property, with the built-in
	 * address as the fallback. Every request URL is this value followed directly by "?", so it
	 * must not already contain a query string.
	 */
	public static final String APIGlobal = System.getProperty("cinema.api", "http://m.21cineplex.com/android-service/service.php");
	
	/**
	 * The same 98 by 145 size is repeated as Strings in DefaultWidth and DefaultHeight, so a
	 * change here must be mirrored there.
	 */
	public static final int DefaultWidthInt = 98;
	public static final int DefaultHeightInt = 145;
	
	// REQUEST TYPES
	public static final String APIRequestCheckVersion = "check_version";
	/**
	 * Values sent as the request_type parameter. The server picks the operation by the exact
	 * string, spelling included, so these must match what it expects character for character.
	 */
	public static final String APIRequestLogin = "login";
	public static final String APIRequestDateShow = "get_movie_date";
	public static final String APIRequestTimeShow = "get_movie_time";
	public static final String APIRequestRecomendedSeat = "recomendation_seat";
	public static final String APIRequestListCinemaNear = "list_theater_nearest";
	public static final String APIRequestListCinemaByMtix = "list_theater_by_mtix";
	public static final String APIRequestListCinemaByCity = "list_theater_by_city";
	public static final String APIRequestListCinemaByMovie = "list_theater_by_movie";
	public static final String APIRequestScheduleByCinema = "schedule_by_cinema";
	public static final String APIRequestScheduleByMovie = "schedule_by_movie";
	public static final String APIRequestScheduleByMovieCinema = "schedule_by_movie_cinema";
	public static final String APIRequestValidationBooking = "validation_booking";
	public static final String APIRequestBookingChose = "booking_choose";
	public static final String APIRequestTheaterFav = "theater_favorite";
	public static final String APIRequestListSlowMotion = "list_slowmotion";
	public static final String APIRequestListNews = "list_movie_news";
	public static final String APIRequestListCity = "list_city";
	public static final String APIRequestGetLayout = "get_layout";
	public static final String APIRequestHistoryBooking = "transaction_booking_history";
	public static final String APIRequestHistoryReload = "transaction_reload_history";
	public static final String APIRequestMovieDetail = "movie_details";
	public static final String APIRequestNewsDetail = "news_details";
	public static final String APIRequestComingSoon = "coming_soon";
	public static final String APIRequestNowPlaying = "now_playing";
	
	// PARAMETER
	public static final String APIParamRequestType = "request_type";
	/**
	 * Query parameter names. ApiLoad adds device_name, os_version and imei_number to every
	 * request, and the others only to the requests that need them.
	 */
	public static final String APIParamDeviceName = "device_name";
	public static final String APIParamOSVersion = "os_version";
	public static final String APIParamImei = "imei_number";
	public static final String APIParamLatitude = "latitude";
	public static final String APIParamLongitude = "longitude";
	public static final String APIParamDate = "date";
	public static final String APIParamCityID = "city_id";
	public static final String APIParamMovieID = "movie_id";
	public static final String APIParamMemberID = "member_id";
	public static final String APIParamSesionReq = "session_request";
	public static final String APIParamMSISDN = "msisdn";
	public static final String APIParamCinemaID = "cinema_id";
	public static final String APIParamSID = "sid";
	public static final String APIParamDateShow = "date_show";
	public static final String APIParamStudioID = "studio_id";
	public static final String APIParamTimeShow = "time_show";
	public static final String APIParamTotalBought = "total_bought";
	public static final String APIParamFavorite = "favorite";
	public static final String APIParamStartPage = "start_page";
	public static final String APIParamEndPage = "end_page";
	public static final String APIParamNewsID = "news_id";
	public static final String APIParamSeat = "seat";


	/**
	 * String forms of DefaultWidthInt and DefaultHeightInt, ready to concatenate into a URL
	 * without conversion.
	 */
	public static final String DefaultWidth = "98";
	public static final String DefaultHeight = "145";
}
