/*
 * Talks to one cinema ticketing web API over GET requests and keeps the signed-in member's data in
 * the app's default SharedPreferences. Each load method builds a query string from its arguments
 * plus the stored msisdn, member id and sid, and calls onAPIStartLoad. It then parses the
 * asynchronous AQuery reply into shared state (transaction list, select list, seat recommendation,
 * layout, balance) before reporting success or failure. All requests share one static listener, so
 * the most recent caller receives every callback. The expected order is: store msisdn and pin with
 * setLogin, call login so a sid and member id are saved, then request cinema, date, time, seat and
 * booking data in turn.
 */
package dorvavel.cinema.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import dorvavel.cinema.Application;
import dorvavel.cinema.data.model.CinemaModel;
import dorvavel.cinema.data.model.LayoutModel;
import dorvavel.cinema.data.model.MoviePlayingModel;
import dorvavel.cinema.data.model.SelectModel;
import dorvavel.cinema.data.model.TransactionModel;
import dorvavel.cinema.utils.RecentUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eagerly created singleton. Its constructor reads Application.getInstance(), so the application
 * object must exist when this class is first loaded.
 */
public class MtixManager {
	
	/**
	 * Put in front of the server message when validation_booking returns status "2". That outcome
	 * still arrives through onAPIFailedLoad, so listeners detect it by this prefix.
	 */
	public static final String SUCCESS_BOOK = "SUCCESS VALIDATION BOOKING ";
	/**
	 * The one error text showError treats specially: it clears all stored login data through
	 * doLogout before notifying the listener. Every load sends it when the reply body is exactly
	 * "-1".
	 */
	public static final String RELOGIN = "RE-LOGIN";
	
	private static final String TAG = "cinema_dev";
	private static final String API_URL = APIConstant.APIGlobal;
	
	/**
	 * Static, and replaced by every public request method. A reply to an earlier request is
	 * therefore reported to whichever listener registered last.
	 */
	private static OnAPILoadedListener listener;
	
	/**
	 * JSON field names read from API replies by setLoginObject and by the seat and booking
	 * handlers.
	 */
	public static String keySID = "sid";
	public static String keyISMTIX = "is_mtix";
	public static String keyMemberID = "member_id";
	public static String keyName = "name";
	public static String keyEmail = "email";
	public static String keyPicture = "picture";
	public static String keyBalance = "balance";
	public static String keyMessage = "message";
	public static String keyStatus = "status";
	
	/**
	 * SharedPreferences keys for the stored session. doLogout resets each of them, so any new key
	 * needs a matching reset there.
	 */
	private final static String keySharedMSISDN = "MTIX_MSISDN";
	private final static String keySharedPin = "MTIX_PIN";
	private final static String keySharedIsLogin = "MTIX_IS_LOGIN";
	private final static String keySharedSID = "MTIX_SID";
	private final static String keySharedIsMtix = "MTIX_IS_MTIX";
	private final static String keySharedMemberID= "MTIX_MEMBER_ID";
	private final static String keySharedName= "MTIX_NAME";
	private final static String keySharedEMail= "MTIX_EMAIL";
	private final static String keySharedPicture= "MTIX_PICTURE";
	private final static String keySharedBalance= "MTIX_Balance";
	/**
	 * Ticket limit per booking. It is 8 until loadDate overwrites it from the returned dates.
	 */
	private int maxTicket = 8;
	/**
	 * Kept as the raw API string. getSurcharge parses it with Integer.parseInt, so it must hold an
	 * integer.
	 */
	private String surcharge = "0";
	
	/**
	 * Message text from the last successful recomendation_seat reply, empty until then.
	 */
	private String recomendedSeat = "";
	private static final MtixManager instance = new MtixManager();
	/**
	 * Set to null whenever a layout, booking-choice or validation request starts, and assigned
	 * only when a get_layout reply arrives. getLayout therefore returns null while loading and
	 * after the later booking steps.
	 */
	private LayoutModel layout = null;
	private final SharedPreferences appPreference;
	
	/**
	 * Final lists whose getters return the same instance. The setters clear and refill them, so a
	 * reference a caller already holds sees the new results.
	 */
	private final ArrayList<TransactionModel> listTransaction = new ArrayList<TransactionModel>();
	private final ArrayList<SelectModel> listSelect = new ArrayList<SelectModel>();

	/**
	 * Reads the default preferences once; every getter and setter below goes through this object.
	 */
	private MtixManager() {
		this.appPreference = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
	}
	
	public final static MtixManager getInstance(){
		return instance;
	}
	
	/**
	 * Copies the elements in rather than keeping the caller's list; null leaves the list empty.
	 */
	public void setListTransaction(ArrayList<TransactionModel> list){
		this.listTransaction.clear();
		if(list != null){
			this.listTransaction.addAll(list);
		}
	}
	
	public ArrayList<TransactionModel> getListTransaction(){
		return this.listTransaction;
	}
	
	public void setListSelect(ArrayList<SelectModel> list){
		this.listSelect.clear();
		if(list != null){
			this.listSelect.addAll(list);
		}
	}
	
	public ArrayList<SelectModel> getListSelect(){
		return this.listSelect;
	}
	
	public void setMaxTicket(int maxTicket){
		this.maxTicket = maxTicket;
	}
	
	public int getMaxTicket(){
		return this.maxTicket;
	}
	
	public void setSurcharge(String surcharge){
		this.surcharge = surcharge;
	}
	
	/**
	 * Formats the surcharge as money with "Rp. " as the symbol, '.' for grouping and ',' for the
	 * decimal separator. Symbol placement and fraction digits still come from the default locale's
	 * currency pattern. For "15000" the digits print grouped as 15.000. A non-integer string
	 * throws NumberFormatException.
	 */
	public String getSurcharge(){
		NumberFormat df = NumberFormat.getCurrencyInstance();
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("in", "ID"));
	    dfs.setCurrencySymbol("Rp. ");
	    dfs.setGroupingSeparator('.');
	    dfs.setMonetaryDecimalSeparator(',');
	    
	    ((DecimalFormat) df).setDecimalFormatSymbols( dfs );
		return df.format(Integer.parseInt(this.surcharge));
	}
	
	public void setRecomendedSeat(String recomendedSeat){
		this.recomendedSeat = recomendedSeat;
	}
	
	public String getRecomendedSeat(){
		return this.recomendedSeat;
	}
	
	public LayoutModel getLayout(){
		return this.layout;
	}
	
	public void setLayoutNull(){
		this.layout = null;
	}
	
	/**
	 * Common failure path: it logs, logs out on RELOGIN, then forwards the text. A completed
	 * validation booking also travels this way.
	 */
	private void showError(String message){
		Log.e(TAG, message);
		// The match is exact, so a "-1" reply (turned into "RE-LOGIN") wipes the stored session
		// before the listener sees the error.
		if(message.equals(RELOGIN)){
			doLogout();
		}
		if(listener != null){
			listener.onAPIFailedLoad(message);
		}
	}
	
	/**
	 * Every notifier checks for a null listener, so a request made without one still runs and
	 * updates shared state.
	 */
	private void showStart(){
		if(listener != null){
			listener.onAPIStartLoad();
		}
	}
	
	private void showSuccess(){
		if(listener != null){
			listener.onAPISuccesLoad();
		}
	}
	
	// Hides the session id before a request URL is written to the log
	private String hideSID(String url){
		// Matches only when sid is followed by '&'. Every URL that is logged here appends
		// os_version right after sid. Example: "...&sid=abc&os_version..." is logged as
		// "...&sid=***&os_version...".
		return url.replace("&sid=" + getSID() + "&", "&sid=***&");
	}
	
	/*	===============================	*/
	/*				LOGIN				*/
	/*	===============================	*/
	
	public void login(Activity activity, final OnAPILoadedListener listenerNya){
		// Sends the stored msisdn and a session_request hash of msisdn and pin. No sid is sent,
		// because this request is what obtains it. setLogin must have stored the credentials
		// first.
		Log.i(TAG, "DO LOGIN...");
		listener = listenerNya;
		
		String url = API_URL + "?request_type=login&msisdn="+getMSISDN()+"&session_request="+getSessionRequest()+
				"&os_version=Android"+RecentUtils.getSDKVersion()+"&device_name="+RecentUtils.getManufactureProduct()+
				"&imei_number="+RecentUtils.getImei();
		
		AQuery aquery = new AQuery(activity);
		
		showStart();

		aquery.ajax(url, String.class, new AjaxCallback<String>(){
			public void callback(String url, String json, AjaxStatus status){
				// A null body means the transport failed; status.getMessage() then becomes the
				// error text.
				if(json != null){
					
					// setLoginObject saves the session and returns an empty string on success.
					// Otherwise it returns a server or parsing message, which becomes the error.
					String message = setLoginObject(json);
					if(message.length() >= 1){
						showError(message);
					}else{
						showSuccess();
					}
				
				}else{
					showError(status.getMessage());
				}
			}
		});
	}
	
	
	/*	===============================	*/
	/*				HISTORY				*/
	/*	===============================	*/
	public void loadHistory(Activity activity, final OnAPILoadedListener listenerNya, final TransactionModel.TYPE_TRANSACTION typeNya){
		// Picks the reload or booking history request from typeNya, and passes the same type to
		// every TransactionModel built from the reply.
		Log.i(TAG, "DO LOAD HISTORY...");
		
		listener = listenerNya;
		
		String url = API_URL + "?";
		
		if(typeNya == TransactionModel.TYPE_TRANSACTION.RELOAD){
			url += "request_type" + "=" + "transaction_reload_history";
		}else{
			url += "request_type" + "=" + "transaction_booking_history";
		}
		
		url += "&" + "msisdn" + "=" + getMSISDN();
		url += "&" + "member_id" + "=" + getMemberID();
		url += "&" + "sid" + "=" + getSID();
		url += "&" + "os_version" + "=" + "Android" + RecentUtils.getSDKVersion();
		url += "&" + "device_name" + "=" + RecentUtils.getManufactureProduct();
		url += "&" + "imei_number" + "=" + RecentUtils.getImei();
		
		AQuery aquery = new AQuery(activity);

		showStart();
		
		aquery.ajax(url, String.class, new AjaxCallback<String>(){
			public void callback(String url, String json, AjaxStatus status){
				if(json != null){
					ArrayList<TransactionModel> list = new ArrayList<TransactionModel>();
					// "[]" is a member without transactions: an empty history
					if(json.length() >= 10 || json.equals("[]")){
						try {
							
							// setListTransaction runs only after the whole array parses. A
							// JSONException partway through therefore leaves the previous history
							// untouched.
							JSONArray jsa = new JSONArray(json);

							for (int i = 0; i < jsa.length(); i++) {
								TransactionModel model = new TransactionModel(jsa.getJSONObject(i), typeNya);
								list.add(model);
							}
							
							setListTransaction(list);
							showSuccess();
							
						}catch(final JSONException e){
							showError("PARSING ERROR");
						}
					}else{
						// This literal equals RELOGIN, so showError also logs the member out.
						if(json.equals("-1")){
							showError("RE-LOGIN");
						}else{
							showError("PARSING ERROR");
						}
					}
				}else{
					showError(status.getMessage());
				}
			}
		});
	}
	
	/*	===============================	*/
	/*				CINEMA				*/
	/*	===============================	*/
	public void loadCinema(Activity activity, final OnAPILoadedListener listenerNya, String movieID){
		// Fills listSelect with one entry per theater for the city currently chosen in
		// DataManager. The theater name is the label and its cinema id the value.
		Log.i(TAG, "DO LOAD CINEMA...");
		listener = listenerNya;
		String url = API_URL + "?";

		url += "request_type" + "=" + "list_theater_by_mtix";
		url += "&" + "city_id" + "=" + DataManager.getInstance().getCurrentCityID();
		url += "&" + "movie_id" + "=" + movieID;
		url += "&" + "member_id" + "=" + getMemberID();
		url += "&" + "msisdn" + "=" + getMSISDN();
		url += "&" + "sid" + "=" + getSID();
		url += "&" + "os_version" + "=" + "Android" + RecentUtils.getSDKVersion();
		url += "&" + "device_name" + "=" + RecentUtils.getManufactureProduct();
		url += "&" + "imei_number" + "=" + RecentUtils.getImei();
		
		Log.d(TAG, hideSID(url));
		
		AQuery aquery = new AQuery(activity);
		
		showStart();

		aquery.ajax(url, String.class, new AjaxCallback<String>(){
			public void callback(String url, String json, AjaxStatus status){
				if(json != null){
					ArrayList<SelectModel> list = new ArrayList<SelectModel>();
					if(json.length() >= 10 || json.equals("[]")){ // "[]": nothing to choose
						try {
							
							
							// As with history, listSelect is replaced only after every entry has
							// parsed.
							JSONArray jsa = new JSONArray(json);

							for (int i = 0; i < jsa.length(); i++) {
								
								String name = jsa.getJSONObject(i).getString(CinemaModel.keyName);
								String value = jsa.getJSONObject(i).getString(CinemaModel.keyCinemaID);
								
								SelectModel model = new SelectModel(name, value);
								list.add(model);
							}
							
							setListSelect(list);
							showSuccess();
							
						}catch(final JSONException e){
							showError("PARSING ERROR");
						}
					}else{
						if(json.equals("-1")){
							showError("RE-LOGIN");
						}else{
							showError("PARSING ERROR");
						}
					}
				}else{
					showError(status.getMessage());
				}
			}
		});
	}
	
	
	/*	===============================	*/
	/*				DATE SHOW			*/
	/*	===============================	*/
	public void loadDate(Activity activity, final OnAPILoadedListener listenerNya, String cinemaID, String movieID){
		// Fills listSelect with show dates, using the same date string as both label and value.
		Log.i(TAG, "DO LOAD DATE SHOW...");
		listener = listenerNya;

		String url = API_URL + "?";
		
		url += "request_type" + "=" + "get_movie_date";
		url += "&" + "cinema_id" + "=" + cinemaID;
		url += "&" + "city_id" + "=" + DataManager.getInstance().getCurrentCityID();
		url += "&" + "movie_id" + "=" + movieID;
		url += "&" + "member_id" + "=" + getMemberID();
		url += "&" + "msisdn" + "=" + getMSISDN();
		url += "&" + "sid" + "=" + getSID();
		url += "&" + "os_version" + "=" + "Android" + RecentUtils.getSDKVersion();
		url += "&" + "device_name" + "=" + RecentUtils.getManufactureProduct();
		url += "&" + "imei_number" + "=" + RecentUtils.getImei();
		
		// Logs each parameter on its own line. The sid shows as *** when present and as nothing
		// when empty.
		Log.d(TAG, "APIParamCinemaID" + cinemaID);
		Log.d(TAG, "APIParamMemberID" + getMemberID());
		Log.d(TAG, "APIParamMSISDN" + getMSISDN());
		Log.d(TAG, "APIParamSID" + (getSID().length() > 0 ? "***" : ""));
		
		Log.d(TAG, hideSID(url));
		
		AQuery aquery = new AQuery(activity);
		
		showStart();

		aquery.ajax(url, String.class, new AjaxCallback<String>(){
			public void callback(String url, String json, AjaxStatus status){
				if(json != null){
					ArrayList<SelectModel> list = new ArrayList<SelectModel>();
					if(json.length() >= 10 || json.equals("[]")){ // "[]": nothing to choose
						try {
							JSONArray jsa = new JSONArray(json);

							for (int i = 0; i < jsa.length(); i++) {
								
								String name = jsa.getJSONObject(i).getString(MoviePlayingModel.keyDateShow);
								String value = jsa.getJSONObject(i).getString(MoviePlayingModel.keyDateShow);
								
								// Overwritten for every entry, so after the loop maxTicket and
								// surcharge hold the last date's values. An empty array keeps the
								// previous values, and an entry missing max_ticket or surcharge
								// fails the whole parse.
								setMaxTicket(jsa.getJSONObject(i).getInt("max_ticket"));
								setSurcharge(jsa.getJSONObject(i).getString("surcharge"));
								
								SelectModel model = new SelectModel(name, value);
								list.add(model);
							}
							
							setListSelect(list);
							showSuccess();
							
						}catch(final JSONException e){
							showError("PARSING ERROR");
						}
					}else{
						if(json.equals("-1")){
							showError("RE-LOGIN");
						}else{
							showError("PARSING ERROR");
						}
					}
				}else{
					showError(status.getMessage());
				}
			}
		});
	}
	
	/*	===============================	*/
	/*				TIME SHOW			*/
	/*	===============================	*/
	public void loadTime(Activity activity, final OnAPILoadedListener listenerNya, String cinemaID, String movieID, String dateShow){
		// Each time becomes a three-value SelectModel. The extra value is the studio_id that the
		// seat, layout and booking requests need.
		Log.i(TAG, "DO LOAD TIME SHOW...");
		listener = listenerNya;

		String url = API_URL + "?";
		
		url += "request_type" + "=" + "get_movie_time";
		url += "&" + "cinema_id" + "=" + cinemaID;
		url += "&" + "city_id" + "=" + DataManager.getInstance().getCurrentCityID();
		url += "&" + "movie_id" + "=" + movieID;
		url += "&" + "date" + "=" + dateShow;
		url += "&" + "member_id" + "=" + getMemberID();
		url += "&" + "msisdn" + "=" + getMSISDN();
		url += "&" + "sid" + "=" + getSID();
		url += "&" + "os_version" + "=" + "Android" + RecentUtils.getSDKVersion();
		url += "&" + "device_name" + "=" + RecentUtils.getManufactureProduct();
		url += "&" + "imei_number" + "=" + RecentUtils.getImei();
		
		Log.d(TAG, hideSID(url));
		
		AQuery aquery = new AQuery(activity);

		showStart();
		
		aquery.ajax(url, String.class, new AjaxCallback<String>(){
			public void callback(String url, String json, AjaxStatus status){
				if(json != null){
					Log.i(TAG, "json : " + json);
					ArrayList<SelectModel> list = new ArrayList<SelectModel>();
					if(json.length() >= 10 || json.equals("[]")){ // "[]": nothing to choose
						try {
							JSONArray jsa = new JSONArray(json);

							for (int i = 0; i < jsa.length(); i++) {
								
								String name = jsa.getJSONObject(i).getString("time");
								String value = jsa.getJSONObject(i).getString("time");
								String value2 = jsa.getJSONObject(i).getString("studio_id");
								Log.i(TAG, "value2 : " + value2);
								
								SelectModel model = new SelectModel(name, value, value2);
								list.add(model);
							}
							
							setListSelect(list);
							showSuccess();
							
						}catch(final JSONException e){
							showError("PARSING ERROR");
						}
					}else{
						if(json.equals("-1")){
							showError("RE-LOGIN");
						}else{
							showError("PARSING ERROR");
						}
					}
				}else{
					showError(status.getMessage());
				}
			}
		});
	}
	
	/*	======================================*/
	/*				RECOMENDED SEAT			*/
	/*	======================================*/
	public void loadRecomendedSeat(Activity activity, final OnAPILoadedListener listenerNya, String cinemaID, String movieID, String dateShow, String studioID, String totalBought, String timeShow){
		// Takes the same parameters as loadLayout but asks for a seat recommendation. There is no
		// "[]" exception here, so an empty array reply is reported as PARSING ERROR.
		Log.i(TAG, "DO LOAD TIME SHOW...");
		listener = listenerNya;

		String url = API_URL + "?";
		
		url += "request_type" + "=" + "recomendation_seat";
		url += "&" + "cinema_id" + "=" + cinemaID;
		url += "&" + "city_id" + "=" + DataManager.getInstance().getCurrentCityID();
		url += "&" + "movie_id" + "=" + movieID;
		url += "&" + "studio_id"+ "=" + studioID;
		url += "&" + "total_bought"+ "=" + totalBought;
		url += "&" + "date_show" + "=" + dateShow;
		url += "&" + "time_show" + "=" + timeShow;
		url += "&" + "member_id" + "=" + getMemberID();
		url += "&" + "msisdn" + "=" + getMSISDN();
		url += "&" + "sid" + "=" + getSID();
		url += "&" + "os_version" + "=" + "Android" + RecentUtils.getSDKVersion();
		url += "&" + "device_name" + "=" + RecentUtils.getManufactureProduct();
		url += "&" + "imei_number" + "=" + RecentUtils.getImei();
		
		Log.d(TAG, hideSID(url));
		
		AQuery aquery = new AQuery(activity);

		showStart();
		
		aquery.ajax(url, String.class, new AjaxCallback<String>(){
			public void callback(String url, String json, AjaxStatus status){
				if(json != null){
					Log.i(TAG, "json : " + json);
					if(json.length() >= 10){
						try {
							JSONArray jsa = new JSONArray(json);
							// Only the first object is read. Status "1" stores its message as the
							// recommendation; any other status passes the message to showError.
							String statusAPI = jsa.getJSONObject(0).getString(MtixManager.keyStatus);
							String message = jsa.getJSONObject(0).getString(MtixManager.keyMessage);
							
							if(statusAPI.equals("1")){
								setRecomendedSeat(message);
								showSuccess();
							}else{
								showError(message);
							}
							
						}catch(final JSONException e){
							showError("PARSING ERROR");
						}
					}else{
						if(json.equals("-1")){
							showError("RE-LOGIN");
						}else{
							showError("PARSING ERROR");
						}
					}
				}else{
					showError(status.getMessage());
				}
			}
		});
	}
	
	/*	===============================	*/
	/*				LAYOUT				*/
	/*	===============================	*/
	public void loadLayout(Activity activity, final OnAPILoadedListener listenerNya, String cinemaID, String movieID, String dateShow, String studioID, String totalBought, String timeShow){
		// Cleared first, so a layout from a previous showing is never returned while this request
		// is pending or after it fails.
		this.layout = null;
		Log.i(TAG, "DO LOAD LAYOUT...");
		listener = listenerNya;

		String url = API_URL + "?";
		
		url += "request_type" + "=" + "get_layout";
		url += "&" + "cinema_id" + "=" + cinemaID;
		url += "&" + "city_id" + "=" + DataManager.getInstance().getCurrentCityID();
		url += "&" + "movie_id" + "=" + movieID;
		url += "&" + "studio_id"+ "=" + studioID;
		url += "&" + "total_bought"+ "=" + totalBought;
		url += "&" + "date_show" + "=" + dateShow;
		url += "&" + "time_show" + "=" + timeShow;
		url += "&" + "member_id" + "=" + getMemberID();
		url += "&" + "msisdn" + "=" + getMSISDN();
		url += "&" + "sid" + "=" + getSID();
		url += "&" + "os_version" + "=" + "Android" + RecentUtils.getSDKVersion();
		url += "&" + "device_name" + "=" + RecentUtils.getManufactureProduct();
		url += "&" + "imei_number" + "=" + RecentUtils.getImei();
		
		Log.d(TAG, hideSID(url));
		
		AQuery aquery = new AQuery(activity);

		showStart();
		
		aquery.ajax(url, String.class, new AjaxCallback<String>(){
			public void callback(String url, String json, AjaxStatus status){
				if(json != null){
					// The whole reply goes to LayoutModel without a status or JSON check here. Any
					// reply of 10 characters or more counts as success.
					if(json.length() >= 10){
		        		layout = new LayoutModel(json);
						showSuccess();
					}else{
						if(json.equals("-1")){
							showError("RE-LOGIN");
						}else{
							showError("PARSING ERROR");
						}
					}
				}else{
					showError(status.getMessage());
				}
			}
		});
	}
	
	
	/*	===============================	*/
	/*			BOOKING CHOICE			*/
	/*	===============================	*/
	public void loadBookingChose(Activity activity, final OnAPILoadedListener listenerNya, String cinemaID, String movieID, String dateShow, String studioID, String seatID, String totalBought, String timeShow){
		// Also clears the layout, so the seat map has to be fetched again after this step.
		this.layout = null;
		Log.i(TAG, "DO LOAD BALANCE... ");
		listener = listenerNya;

		String url = API_URL + "?";
		
		url += "request_type" + "=" + "booking_choose";
		url += "&" + "cinema_id" + "=" + cinemaID;
		url += "&" + "city_id" + "=" + DataManager.getInstance().getCurrentCityID();
		url += "&" + "movie_id" + "=" + movieID;
		url += "&" + "studio_id" + "=" + studioID;
		url += "&" + "seat" + "=" + seatID;
		url += "&" + "total_bought"+ "=" + totalBought;
		url += "&" + "date_show" + "=" + dateShow;
		url += "&" + "time_show" + "=" + timeShow;
		url += "&" + "member_id" + "=" + getMemberID();
		url += "&" + "msisdn" + "=" + getMSISDN();
		url += "&" + "sid" + "=" + getSID();
		url += "&" + "os_version" + "=" + "Android" + RecentUtils.getSDKVersion();
		url += "&" + "device_name" + "=" + RecentUtils.getManufactureProduct();
		url += "&" + "imei_number" + "=" + RecentUtils.getImei();
		
		Log.d(TAG, hideSID(url));
		
		AQuery aquery = new AQuery(activity);

		showStart();
		
		aquery.ajax(url, String.class, new AjaxCallback<String>(){
			public void callback(String url, String json, AjaxStatus status){
				if(json != null){
					if(json.length() >= 10){
						Log.i(TAG, "" + json);
						try {
							JSONArray jsa = new JSONArray(json);
							JSONObject jso = jsa.getJSONObject(0);
							String statusJson = jso.getString(MtixManager.keyStatus);
							String messageJson = jso.getString(MtixManager.keyMessage);
							String balanceJson = jso.getString(MtixManager.keyBalance);
							
							// On status "1" the balance from the reply replaces the stored one,
							// which getBalance then formats. Any other status leaves the balance
							// unchanged.
							if(statusJson.equals("1")){
								setBalance(balanceJson);
								showSuccess();
							}else{
								showError(messageJson);
							}
						} catch (final JSONException e) {
							showError("PARSING ERROR");
						}
					}else{
						if(json.equals("-1")){
							showError("RE-LOGIN");
						}else{
							showError("PARSING ERROR");
						}
					}
				}else{
					showError(status.getMessage());
				}
			}
		});
	}
	
	
	/*	====================================	*/
	/*			VALIDATION BOOKING 			*/
	/*	====================================	*/
	public void loadValidationBooking(Activity activity, final OnAPILoadedListener listenerNya, String cinemaID, String movieID, String dateShow, String studioID, String seatID, String totalBought, String timeShow){
		// Clears the layout like the booking-choice step, then sends the same parameters under
		// validation_booking.
		this.layout = null;
		Log.i(TAG, "DO BOOKING...");
		listener = listenerNya;

		String url = API_URL + "?";
		
		url += "request_type" + "=" + "validation_booking";
		url += "&" + "cinema_id" + "=" + cinemaID;
		url += "&" + "city_id" + "=" + DataManager.getInstance().getCurrentCityID();
		url += "&" + "movie_id" + "=" + movieID;
		url += "&" + "studio_id" + "=" + studioID;
		url += "&" + "seat" + "=" + seatID;
		url += "&" + "total_bought"+ "=" + totalBought;
		url += "&" + "date_show" + "=" + dateShow;
		url += "&" + "time_show" + "=" + timeShow;
		url += "&" + "member_id" + "=" + getMemberID();
		url += "&" + "msisdn" + "=" + getMSISDN();
		url += "&" + "sid" + "=" + getSID();
		url += "&" + "os_version" + "=" + "Android" + RecentUtils.getSDKVersion();
		url += "&" + "device_name" + "=" + RecentUtils.getManufactureProduct();
		url += "&" + "imei_number" + "=" + RecentUtils.getImei();
		
		Log.d(TAG, hideSID(url));
		
		AQuery aquery = new AQuery(activity);

		showStart();
		
		aquery.ajax(url, String.class, new AjaxCallback<String>(){
			public void callback(String url, String json, AjaxStatus status){
				if(json != null){
					if(json.length() >= 10){
						try {
							Log.i(TAG, "JSON : " + json);
							JSONArray jsa = new JSONArray(json);
							JSONObject jso = jsa.getJSONObject(0);
							String statusJson = jso.getString(MtixManager.keyStatus);
							String messageJson = jso.getString(MtixManager.keyMessage);
							
							// Every outcome reaches the listener through onAPIFailedLoad. Status
							// "2" carries the SUCCESS_BOOK prefix and other statuses pass the bare
							// message, so a listener must test the prefix to recognise a completed
							// booking.
							if(statusJson.equals("2")){
								showError(MtixManager.SUCCESS_BOOK + messageJson);
							}else{
								showError(messageJson);
							}
						} catch (final JSONException e) {
							showError("PARSING ERROR");
						}
					}else{
						if(json.equals("-1")){
							showError("RE-LOGIN");
						}else{
							showError("PARSING ERROR");
						}
					}
				}else{
					showError(status.getMessage());
				}
			}
		});
	}
	
	/*	=======================================	*/
	/*					USER DATA				*/
	/*	=======================================	*/
	public void setLogin(String msisdn, String pin){
		Editor editor = appPreference.edit();
		
		editor.putString(keySharedMSISDN, msisdn);
		editor.putString(keySharedPin, pin);
		
        editor.commit();
	}
	
	/**
	 * Overwrites each field with an empty string, false or "0" rather than removing keys.
	 * getBalanceInt therefore still parses "0" after logout.
	 */
	public void doLogout(){
		Editor editor = appPreference.edit();
		
		editor.putString(keySharedMSISDN, "");
		editor.putString(keySharedPin, "");
		editor.putBoolean(keySharedIsLogin, false);
		editor.putString(keySharedSID, "");
		editor.putBoolean(keySharedIsMtix, false);
		editor.putString(keySharedMemberID, "");
		editor.putString(keySharedName, "");
		editor.putString(keySharedEMail, "");
		editor.putString(keySharedPicture, "");
		editor.putString(keySharedBalance, "0");
		
        editor.commit();
	}
	
	public String setLoginObject(String json){
		try {
			// Before parsing, removes "<br" and "/>" fragments and the two-character text
			// backslash-r, and turns the two-character text backslash-n into a real newline.
			// Example: "a<br />b" becomes "a b".
			String jsonReplaced = json.replaceAll("<br", "").replaceAll("\\/>", "").replaceAll("\\\\r", "").replaceAll("\\\\n", "\n");
			
			Editor editor = appPreference.edit();
			JSONArray jsa = new JSONArray(jsonReplaced);
			JSONObject jso = jsa.getJSONObject(0);
			
			// These puts are only staged; nothing reaches storage until the commit after the sid
			// check.
			editor.putString(keySharedSID, jso.getString(MtixManager.keySID));
			
			// Both "1" and "2" count as an mtix member; any other value stores false.
			if((jso.getString(MtixManager.keyISMTIX).equals("1")) || (jso.getString(MtixManager.keyISMTIX).equals("2"))){
				editor.putBoolean(keySharedIsMtix, true);
			}else{
				editor.putBoolean(keySharedIsMtix, false);
			}
			
			editor.putString(keySharedMemberID, jso.getString(MtixManager.keyMemberID));
			editor.putString(keySharedName, jso.getString(MtixManager.keyName));
			editor.putString(keySharedEMail, jso.getString(MtixManager.keyEmail));
			editor.putString(keySharedPicture, jso.getString(MtixManager.keyPicture));
			editor.putString(keySharedBalance, jso.getString(MtixManager.keyBalance));
			
			// A sid of zero or one character is rejected. The staged edits are dropped
			// uncommitted, doLogout clears everything, and the server message is returned as the
			// error text.
			if(jso.getString(MtixManager.keySID).length() <= 1){
				doLogout();
				return jso.getString(MtixManager.keyMessage);
			}else{
				editor.putBoolean(keySharedIsLogin, true);
			}
			
	        editor.commit();
	        return "";
		}catch(final JSONException e){
			Editor editor = appPreference.edit();
			editor.putBoolean(keySharedIsLogin, false);
	        editor.commit();
			return "Parsing Error";
		}
	}
	
	/**
	 * Stores the raw string. getBalanceInt later parses it, so it should be a plain integer.
	 */
	public void setBalance(String value){
		Editor editor = appPreference.edit();

		editor.putString(keySharedBalance, value);
        editor.commit();
	}
	
	public boolean getISLogin(){
		return appPreference.getBoolean(keySharedIsLogin, false);
	}
	
	public String getMSISDN(){
		return appPreference.getString(keySharedMSISDN, "");
	}
	
	public String getPin(){
		return appPreference.getString(keySharedPin, "");
	}
	
	public String getSID(){
		return appPreference.getString(keySharedSID, "");
	}
	
	public String getName(){
		return appPreference.getString(keySharedName, "");
	}
	
	public boolean getIsMtix(){
		return appPreference.getBoolean(keySharedIsMtix, false);
	}
	
	public String getMemberID(){
		return appPreference.getString(keySharedMemberID, "");
	}
	
	public String getEMail(){
		return appPreference.getString(keySharedEMail, "");
	}
	
	public String getPicture(){
		return appPreference.getString(keySharedPicture, "");
	}
	
	/**
	 * Same formatting as getSurcharge, applied to the stored balance after parsing it as an int.
	 */
	public String getBalance(){
		NumberFormat df = NumberFormat.getCurrencyInstance();
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("in", "ID"));
	    dfs.setCurrencySymbol("Rp. ");
	    dfs.setGroupingSeparator('.');
	    dfs.setMonetaryDecimalSeparator(',');
	    
	    ((DecimalFormat) df).setDecimalFormatSymbols( dfs );
	    return df.format(getBalanceInt());
	}
	
	/**
	 * Throws NumberFormatException if the stored balance is not a plain integer, for example
	 * "1500.50". It defaults to "0" when never set.
	 */
	public int getBalanceInt(){
		return Integer.parseInt(appPreference.getString(keySharedBalance, "0"));
	}
	
	/**
	 * Builds md5(md5(msisdn) + md5(md5(pin))), where the msisdn is first normalized by
	 * convertMSISDN62 and both inputs are lowercased. It depends on setLogin having stored both
	 * values. The lint suppression covers the default-locale toLowerCase calls.
	 */
	@SuppressLint("DefaultLocale")
	public String getSessionRequest(){
		String msisdn = RecentUtils.md5(convertMSISDN62().toLowerCase());
		
		String pin = RecentUtils.md5(getPin().toLowerCase());
		
		pin = RecentUtils.md5(pin);
		
		return RecentUtils.md5(msisdn + pin);
	}
	
	/**
	 * Normalizes the stored number. A leading 0 becomes 62 (0811 gives 62811), a leading + is
	 * dropped (+62811 gives 62811), and other numbers and an empty string pass through unchanged.
	 */
	private String convertMSISDN62(){
		if(getMSISDN().length() < 1){
			return "";
		}else if(getMSISDN().substring(0, 1).equals("0")){
			return "62" + getMSISDN().substring(1);
		}else if(getMSISDN().substring(0, 1).equals("+")){
			return getMSISDN().substring(1);
		}else{
			return getMSISDN();
		}
	}
}
