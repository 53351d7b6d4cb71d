/*
 * Static helpers that read device facts already URL-encoded for request URLs, format the current
 * time, hash text with MD5, measure distance from the location held by DataManager, compare the
 * installed version code with the server's and check connectivity. Every Context they need comes
 * from Application.getInstance, so they work only after the Application has been created.
 */
package dorvavel.cinema.utils;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import dorvavel.cinema.Application;
import dorvavel.cinema.data.AppConstant;
import dorvavel.cinema.data.DataManager;

/**
 * Device facts for the request URLs, dates, hashes, distances and the version check.
 */
public class RecentUtils {

	public static String getSDKVersion() {
		return encode(Build.VERSION.RELEASE);
	}

	public static String getManufactureProduct() {
		return encode(Build.MANUFACTURER + " " + Build.PRODUCT);
	}

	/**
	 * The device id. Phones from Android 10 on hide the IMEI from apps, so the id is the one
	 * Android gives each app.
	 */
	public static String getImei() {
		return encode(Settings.Secure.getString(Application.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/**
	 * String.valueOf turns a null into the text "null" before encoding. An encoding failure gives
	 * "" instead of an exception.
	 */
	private static String encode(String text) {
		try {
			return URLEncoder.encode(String.valueOf(text), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDateString() {
		// Locale.US keeps the month abbreviation in English whatever the device language. The
		// output is the day, short month, year and 24-hour time.
		return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(new Date());
	}

	public static String md5(String text) {
		try {
			// The 16-byte digest is read as a positive BigInteger and printed as hex padded to 32
			// digits, so leading zero bytes are kept. Any failure gives "".
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Sends the user to the market when the server knows a newer version than this app's.
	 */
	public static void checkVersion() {
		Context context = Application.getInstance();
		int appVersion;
		try {
			// The versionCode of this installed package. NameNotFoundException ends the check
			// without opening anything.
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		// Only a strictly higher server version opens the market; an equal or lower one does
		// nothing.
		if (DataManager.getInstance().getVersion() > appVersion) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstant.urlMarket));
			// NEW_TASK is needed because the activity is started from the Application context, not
			// from an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	public static void openVideo(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Metres from the location stored in DataManager.
	 */
	public static double getDistFrom(double lat, double lng) {
		// distanceBetween writes the metres into result[0]. A one-element array asks for the
		// distance only, not the bearings.
		float[] result = new float[1];
		Location.distanceBetween(DataManager.getInstance().getLatitude(), DataManager.getInstance().getLongitude(), lat, lng, result);
		return result[0];
	}

	/**
	 * The distance as short text, "850 m" or "3.2 km"; "" while no location is stored.
	 */
	public static String getDistString(double lat, double lng) {
		// Latitude and longitude both exactly 0 count as no location stored.
		if (DataManager.getInstance().getLatitude() == 0 && DataManager.getInstance().getLongitude() == 0)
			return "";
		double dist = getDistFrom(lat, lng);
		// Worked example: 850.4 m gives "850 m". 3240 m gives 3240 / 1000 = 3.24, printed as "3.2
		// km" with a dot whatever the device locale.
		if (dist < 1000)
			return Math.round(dist) + " m";
		return String.format(Locale.US, "%.1f km", dist / 1000);
	}

	/**
	 * Whether a network is connected; with showMessage, says so when it is not.
	 */
	public static boolean checkNetwork(boolean showMessage) {
		ConnectivityManager manager = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		boolean connected = info != null && info.isConnected();
		if (!connected && showMessage)
			Toast.makeText(Application.getInstance(), "NO NETWORK CONNECTION", Toast.LENGTH_SHORT).show();
		return connected;
	}
}
