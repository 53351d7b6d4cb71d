/*
 * Holds app-wide constants, including the log tag that ApiLoad writes all its messages under.
 */
package dorvavel.cinema.data;

public class AppConstant {
	public static final String urlMarket = "http://www.google.com";			// <---- MAIN MARKET URL
	public static final String FacebookID = "YOUR_FACEBOOK_APP_ID";
	
	
	public static final String TAG = "cinemaapp";
}
