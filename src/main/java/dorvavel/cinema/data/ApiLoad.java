/*
 * Runs every network load the app makes against the cinema service. Each public method builds one
 * GET URL: APIGlobal, then request_type, then its own parameters, then the device trio of
 * os_version, device_name and imei_number. It then creates an AQuery bound to the given Activity
 * and fires showStart before sending. The AjaxCallback parses the body, stores the result in the
 * DataManager singleton or in the passed model, and calls showSuccess. On failure it calls
 * showError with the transport message, or with "PARSING ERROR" when JSON handling throws. Some
 * URLs read the city, latitude or longitude from DataManager while they are being built, so those
 * values must be set before the call, not before the response arrives.
 */
package dorvavel.cinema.data;

import android.app.Activity;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import dorvavel.cinema.data.model.CinemaModel;
import dorvavel.cinema.data.model.MovieModel;
import dorvavel.cinema.data.model.NewsModel;
import dorvavel.cinema.utils.ParseUtils;
import dorvavel.cinema.utils.RecentUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiLoad {
	// Each load reports to the listener it was started with, so loads running at once do not
	// take each other's callbacks.
	private static void showError(OnAPILoadedListener listener, String msg){
		// The error is logged under AppConstant.TAG even when no listener was given, so a null
		// listener still leaves a trace.
		Log.e(AppConstant.TAG, msg);
		if(listener != null) listener.onAPIFailedLoad(msg);
	}
	
	/**
	 * Every load calls this before aquery.ajax, so a listener always sees start before success or
	 * failure.
	 */
	private static void showStart(OnAPILoadedListener listener){
		if(listener != null) listener.onAPIStartLoad();
	}
	
	private static void showSuccess(OnAPILoadedListener listener){
		if(listener != null) listener.onAPISuccesLoad();
	}
	
	/**
	 * Only element 0 of the returned array is read. An empty array or a missing "version" throws,
	 * which reports PARSING ERROR and stores nothing. city_id, city_name and banner use optString,
	 * so when absent they come through as empty strings rather than failing.
	 */
	public static void loadCheckVersion(
			final Activity act,	final OnAPILoadedListener l) {

		// os_version is the literal "Android" followed by the SDK value, so for example SDK 19
		// sends os_version=Android19. No parameter value is URL-encoded here.
		final String urlCheck = APIConstant.APIGlobal + 
				"?"+APIConstant.APIParamRequestType+"="+APIConstant.APIRequestCheckVersion +
				"&"+APIConstant.APIParamOSVersion+"=Android"+RecentUtils.getSDKVersion()+
				"&"+APIConstant.APIParamDeviceName+"="+RecentUtils.getManufactureProduct() +
				"&"+APIConstant.APIParamImei+"="+RecentUtils.getImei();		
		
		AQuery aquery = new AQuery(act);
		showStart(l);
		aquery.ajax(urlCheck, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// A null body means the request itself failed, and status.getMessage() supplies
				// the reason passed to the listener.
				if(json != null){
					try {
						Log.i(AppConstant.TAG,"json : " + json);	
						JSONArray jSA = new JSONArray(json);
						int version    	= jSA.getJSONObject(0).getInt("version");
						String cityID 	= jSA.getJSONObject(0).optString("city_id");
						String cityName = jSA.getJSONObject(0).optString("city_name");

						// The config is stored before the banner is read, so it is kept even when
						// the banner is too short to be stored.
						DataManager.getInstance().setAppConfig(version, cityID, cityName);
						
						String banner   = jSA.getJSONObject(0).optString("banner");
						// only keep banner data that is long enough to be meaningful
						if(banner.length()>=10) DataManager.getInstance().setListBanner(banner);

						showSuccess(l);
					} catch (JSONException e) {
						showError(l, "PARSING ERROR");
					}
				}else{
					showError(l, status.getMessage());
				}
			}
		});
	}
	
	/**
	 * Scoped to the current city, which is read from DataManager now, when the URL is built.
	 */
	public static void loadNowPlaying(
			final Activity act,	final OnAPILoadedListener l) {
		
		final String urlNowPlaying = APIConstant.APIGlobal + 
				"?"+APIConstant.APIParamRequestType		+"="+APIConstant.APIRequestNowPlaying+
				"&"+APIConstant.APIParamCityID			+"="+DataManager.getInstance().getCurrentCityID() +
				"&"+APIConstant.APIParamOSVersion		+"=Android"+RecentUtils.getSDKVersion() +
				"&"+APIConstant.APIParamDeviceName		+"="+RecentUtils.getManufactureProduct() +
				"&"+APIConstant.APIParamImei			+"="+RecentUtils.getImei();
		
		AQuery aquery = new AQuery(act);
		showStart(l);
		aquery.ajax(urlNowPlaying, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				if(json != null){		
					// No JSONException is caught around these calls, so success is reported for
					// any non-null body. The raw JSON is stored only after ParseUtils has run.
					ParseUtils.parseNowPlaying(json);
					DataManager.getInstance().setNowPlayingJSON(json);
					
					showSuccess(l);
				}else{
					showError(l, status.getMessage());
				}
			}
		});
	}
	
	/**
	 * Unlike now playing, this request sends no city_id, so the result does not depend on the
	 * current city.
	 */
	public static void loadComingSoon(
			final Activity act,	final OnAPILoadedListener l) {

		final String urlComingSoon = APIConstant.APIGlobal + 
				"?"+APIConstant.APIParamRequestType+"="+APIConstant.APIRequestComingSoon +
				"&"+APIConstant.APIParamOSVersion+"=Android"+RecentUtils.getSDKVersion() +
				"&"+APIConstant.APIParamDeviceName+"="+RecentUtils.getManufactureProduct() +
				"&"+APIConstant.APIParamImei+"="+RecentUtils.getImei();
		
		AQuery aquery = new AQuery(act);
		showStart(l);
		aquery.ajax(urlComingSoon, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				if(json != null){		
					ParseUtils.parseComingSoon(json);
					DataManager.getInstance().setComingSoonJSON(json);
					
					showSuccess(l);					
				}else{	
					showError(l, status.getMessage());
				}
			}
		});
	}
	
	/**
	 * Uses the same current-city rule as loadNowPlaying: the city is read at call time and sent as
	 * city_id.
	 */
	public static void loadCinema(
			final Activity act,	final OnAPILoadedListener l) {

		final String urlCinemaByCity = APIConstant.APIGlobal + "?"+APIConstant.APIParamRequestType+"="
				+APIConstant.APIRequestListCinemaByCity +
				"&"+APIConstant.APIParamCityID+"="+DataManager.getInstance().getCurrentCityID() +
				"&"+APIConstant.APIParamOSVersion+"=Android"+RecentUtils.getSDKVersion() +
				"&"+APIConstant.APIParamDeviceName+"="+RecentUtils.getManufactureProduct() +
				"&"+APIConstant.APIParamImei+"="+RecentUtils.getImei();

		AQuery aquery = new AQuery(act);
		showStart(l);

		aquery.ajax(urlCinemaByCity, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				if(json != null){
					// Parse first, then keep the raw body, the same order the movie loads use.
					ParseUtils.parseCinema(json);
					DataManager.getInstance().setListCinemaJSON(json);
					
					showSuccess(l);
				}else{
					showError(l, status.getMessage());
				}
			}
		});
	}

	/**
	 * Takes no parameters beyond the device trio, so it can run before any city is known.
	 */
	public static void loadListCity(
			final Activity act,	final OnAPILoadedListener l) {

		final String urlListCity = APIConstant.APIGlobal + "?"+APIConstant.APIParamRequestType+"="
				+APIConstant.APIRequestListCity +
				"&"+APIConstant.APIParamOSVersion+"=Android"+RecentUtils.getSDKVersion() +
				"&"+APIConstant.APIParamDeviceName+"="+RecentUtils.getManufactureProduct() +
				"&"+APIConstant.APIParamImei+"="+RecentUtils.getImei();

		AQuery aquery = new AQuery(act);
		showStart(l);

		aquery.ajax(urlListCity, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				if(json != null){
					ParseUtils.parseListCity(json);
					DataManager.getInstance().setListCityJSON(json);
					
					showSuccess(l);
				}else{
					showError(l, status.getMessage());
				}
			}
		});
	}

	/**
	 * start and end are sent as the page bounds as given, and nothing checks that start is no
	 * greater than end. When isSetTemp is false the response is still parsed, but the raw JSON is
	 * not stored.
	 */
	public static void loadListNews(
			final Activity act,	final OnAPILoadedListener l, 
			final int start,final int end, final boolean isSetTemp) {

		final String urlListNews = APIConstant.APIGlobal + "?"+APIConstant.APIParamRequestType+"="
				+APIConstant.APIRequestListNews +
				"&"+APIConstant.APIParamStartPage+"="+start +
				"&"+APIConstant.APIParamEndPage+"="+end +
				"&"+APIConstant.APIParamOSVersion+"=Android"+RecentUtils.getSDKVersion() +
				"&"+APIConstant.APIParamDeviceName+"="+RecentUtils.getManufactureProduct() +
				"&"+APIConstant.APIParamImei+"="+RecentUtils.getImei();

		AQuery aquery = new AQuery(act);
		showStart(l);

		aquery.ajax(urlListNews, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				if(json != null){
					ParseUtils.parseListNews(json);
					// end goes to DataManager along with the JSON, so stored pages are keyed by
					// where they end.
					if(isSetTemp) DataManager.getInstance().setListNewsJSON(json,end);
					
					showSuccess(l);
				}else{
					showError(l, status.getMessage());
				}
			}
		});
	}

	/**
	 * Only news_id is sent to the server. title never leaves the device and is used only to build
	 * the NewsModel from the response.
	 */
	public static void loadDetailNews(final Activity act,
			final OnAPILoadedListener l, final String news_id,
			final String title){
		final String urlDetailNews = APIConstant.APIGlobal + "?"+APIConstant.APIParamRequestType+"="
				+APIConstant.APIRequestNewsDetail +
				"&"+APIConstant.APIParamNewsID+"="+news_id +
				"&"+APIConstant.APIParamOSVersion+"=Android"+RecentUtils.getSDKVersion() +
				"&"+APIConstant.APIParamDeviceName+"="+RecentUtils.getManufactureProduct() +
				"&"+APIConstant.APIParamImei+"="+RecentUtils.getImei();
		Log.i(AppConstant.TAG,"url : " + urlDetailNews);
		Log.i(AppConstant.TAG,APIConstant.APIParamNewsID + " : " + news_id);

		AQuery aquery = new AQuery(act);
		showStart(l);
		aquery.ajax(urlDetailNews, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				if(json != null){
					Log.i(AppConstant.TAG,"json : " + json);	
					try {
						// strip HTML line breaks and escaped CR/LF from the description
						json = json.replaceAll("<br", "");
						// The regex "\/>" matches a literal "/>". Together with the "<br" removal
						// above, "a<br />b" becomes "a />b" and then "a b", and "<br/>" disappears
						// entirely.
						json = json.replaceAll("\\/>", "");
						json = json.replaceAll("\\\\r", "");
						// The two-character sequence backslash-n in the text becomes a real
						// newline, while a backslash-r sequence is dropped on the line above.
						json = json.replaceAll("\\\\n", "\n");

						JSONArray jsonArray= new JSONArray(json);

						// setNewsDetail is called once per array element, in order. If a later
						// element lacks the description key, getString throws and the listener
						// gets PARSING ERROR, but earlier elements have already been passed to
						// DataManager.
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject newsObject = jsonArray.getJSONObject(i);
							NewsModel news = new NewsModel(news_id, title, newsObject.getString(
									NewsModel.keyDesription), "", "");
							DataManager.getInstance().setNewsDetail(news);
						}

						showSuccess(l);
					} catch (JSONException e) {
						showError(l, "PARSING ERROR");
					}
				}else{
					showError(l, status.getMessage());
				}
			}
		});
	}
	
	/**
	 * The parsed schedule goes to ParseUtils together with the given cinema object, and nothing is
	 * stored through DataManager here. cinema must be non-null, because its id is read while the
	 * URL is built.
	 */
	public static void loadListMovieByCinema(final Activity act,
			final OnAPILoadedListener l, final CinemaModel cinema) {
		
		final String urlMovieByCinema = APIConstant.APIGlobal + 
			"?"+APIConstant.APIParamRequestType+"="+ APIConstant.APIRequestScheduleByCinema +
			"&"+APIConstant.APIParamCinemaID+"="	 	+ cinema.getCinemaID() +
			"&"+APIConstant.APIParamOSVersion+"=Android"+RecentUtils.getSDKVersion()+
			"&"+APIConstant.APIParamDeviceName+"="+RecentUtils.getManufactureProduct() +
			"&"+APIConstant.APIParamImei+"="+RecentUtils.getImei();					
		
		Log.i(AppConstant.TAG, urlMovieByCinema);
		
		AQuery 	aquery = new AQuery(act);
		showStart(l);
		aquery.ajax(urlMovieByCinema, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				if(json != null){					
					ParseUtils.parseListMoviePlaying(cinema, json);
					
					showSuccess(l);
				}else{
					showError(l, status.getMessage());
				}
			}
		});
	}
	
	/**
	 * Only the first array element becomes the MovieModel, built with false as its second
	 * argument. Any extra elements are ignored.
	 */
	public static void loadMovieDetail(Activity act, final OnAPILoadedListener l,
			String movie_id){
		Log.i(AppConstant.TAG,"Loading Moview Detail..");
		
		final String urlMovieDetail = APIConstant.APIGlobal + 
				"?"+APIConstant.APIParamRequestType+"="		+APIConstant.APIRequestMovieDetail+
				"&"+APIConstant.APIParamMovieID+"="		+movie_id +
				"&"+APIConstant.APIParamOSVersion+"=Android"+RecentUtils.getSDKVersion()+
				"&"+APIConstant.APIParamDeviceName+"="	+RecentUtils.getManufactureProduct() +
				"&"+APIConstant.APIParamImei+"="			+RecentUtils.getImei();					
		
		AQuery 	aquery = new AQuery(act);
		showStart(l);
		aquery.ajax(urlMovieDetail, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				if(json != null){
					try {
						JSONArray jsa = new JSONArray(json);

						MovieModel movie = new MovieModel(jsa.getJSONObject(0), false);
						DataManager.getInstance().setMovieDetail(movie);

						showSuccess(l);
					} catch (JSONException e) {
						showError(l, "PARSING ERROR");
					}
				}else{
					showError(l, status.getMessage());
				}
			}
		});
	}
	
	/**
	 * Scoped to both the movie and the current city, and the city is read at call time.
	 */
	public static void loadPlayingAt(Activity act, 
			final OnAPILoadedListener l, final String movie_id) {
		final String urlPlaying = APIConstant.APIGlobal + 
				"?"+APIConstant.APIParamRequestType		+"="+APIConstant.APIRequestScheduleByMovie+
				"&"+APIConstant.APIParamMovieID+"="		+movie_id +
				"&"+APIConstant.APIParamCityID+"="			+DataManager.getInstance().getCurrentCityID() +
				"&"+APIConstant.APIParamOSVersion+"=Android"+RecentUtils.getSDKVersion()+
				"&"+APIConstant.APIParamDeviceName+"="	+RecentUtils.getManufactureProduct() +
				"&"+APIConstant.APIParamImei+"="			+RecentUtils.getImei();		
		
		AQuery aquery = new AQuery(act);
		showStart(l);
		aquery.ajax(urlPlaying, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				if(json != null){
					try {
						JSONArray jsa = new JSONArray(json);

						// The whole list is built before it is stored. If any element fails to
						// parse, the JSONException skips setListPlayingAt, so DataManager never
						// gets a partial list.
						ArrayList<CinemaModel> list = new ArrayList<CinemaModel>();
						for(int i=0; i<jsa.length(); i++){
							CinemaModel cinema = new CinemaModel(jsa.getJSONObject(i));
							list.add(cinema);
						}

						DataManager.getInstance().setListPlayingAt(list);

						showSuccess(l);
					} catch (JSONException e) {
						showError(l, "PARSING ERROR");
					}					
				}else{
					showError(l, status.getMessage());
				}
			}
		});

	}
	
	/**
	 * Latitude and longitude are read from DataManager while the URL is built, so they must be set
	 * before this call.
	 */
	public static void loadTheaterNear(Activity act, 
			final OnAPILoadedListener l) {
		Log.i(AppConstant.TAG,"Loading Theater Near..");

		final String urlTheaterNear = APIConstant.APIGlobal + 
				"?"+APIConstant.APIParamRequestType+"="+APIConstant.APIRequestListCinemaNear +
				"&"+APIConstant.APIParamLatitude+"="+DataManager.getInstance().getLatitude() +
				"&"+APIConstant.APIParamLongitude+"="+DataManager.getInstance().getLongitude() +
				"&"+APIConstant.APIParamOSVersion+"=Android"+RecentUtils.getSDKVersion()+
				"&"+APIConstant.APIParamDeviceName+"="+RecentUtils.getManufactureProduct() +
				"&"+APIConstant.APIParamImei+"="+RecentUtils.getImei();

		AQuery aquery = new AQuery(act);
		showStart(l);
		aquery.ajax(urlTheaterNear, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				if(json != null){
					try {
						JSONArray jsa 		= new JSONArray(json);

						// This follows the same all-or-nothing rule as loadPlayingAt: a bad
						// element stores nothing and reports PARSING ERROR.
						ArrayList<CinemaModel> list = new ArrayList<CinemaModel>();
						for(int i=0; i<jsa.length(); i++){
							JSONObject jso = jsa.getJSONObject(i);
							CinemaModel cinema = new CinemaModel(jso);
							list.add(cinema);
						}

						DataManager.getInstance().setListCinemaNear(list);
						showSuccess(l);
					} catch (JSONException e) {
						showError(l, "PARSING ERROR");
					}					
				}else{
					showError(l, status.getMessage());
				}
			}
		});
	}				
}
