/*
 * Holds one transaction-history entry of type BOOKING or RELOAD, read from a JSON object. The type
 * chosen by the caller decides which keys the constructor reads and which block getTextLayout
 * renders. Booking fields stay null for a reload, and the type field stays null for a booking.
 * getTextLayout joins label and value pairs into HTML and converts it with Html.fromHtml for
 * display.
 */
package dorvavel.cinema.data.model;

import android.text.Html;
import android.text.Spanned;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionModel {
	public static String keyTransactionID = "transaction_id";
	public static String keyTransactionNo = "transaction_no";
	public static String keyType = "type";
	public static String keyDateEntry = "date_entry";
	public static String keyValue = "value";
	public static String keyBookedCode = "booked_code";
	public static String keyCinemaID = "cinema_id";
	public static String keyStudioID = "studio_id";
	public static String keyMovieID = "movie_id";
	public static String keyDateShow = "date_show";
	public static String keySeat = "seats";
	public static String keyTicketBought = "ticket_bougth";

	public enum TYPE_TRANSACTION {
		BOOKING, RELOAD
	}

	/**
	 * The caller's choice, not read from the JSON; both the constructor and getTextLayout branch
	 * on it.
	 */
	private TYPE_TRANSACTION typeHistory;
	private String transactionID;
	private String transactionNo;
	private String dateEntry;
	private String value;
	private String type;
	private String bookedCode;
	private String cinemaID;
	private String studioID;
	private String movieID;
	private String dateShow;
	private String seat;
	private String ticketBought;

	public TransactionModel(JSONObject json, TYPE_TRANSACTION type) {
		try {
			// Set before any parsing, so getTypeHistory and getTextLayout still work without
			// transaction_id. Any other missing key leaves that field empty.
			typeHistory = type;
			transactionID = json.getString(TransactionModel.keyTransactionID);
			transactionNo = json.optString(TransactionModel.keyTransactionNo);
			dateEntry = json.optString(TransactionModel.keyDateEntry);
			// Only prefixed, not reformatted: 25000 becomes "Rp. 25000", and a missing value gives
			// "Rp. " alone.
			value = "Rp. " + json.optString(TransactionModel.keyValue);

			// Any type other than RELOAD reads the booking keys.
			if (type == TYPE_TRANSACTION.RELOAD) {
				this.type = json.optString(TransactionModel.keyType);
			} else {
				bookedCode = json.optString(TransactionModel.keyBookedCode);
				cinemaID = json.optString(TransactionModel.keyCinemaID);
				studioID = json.optString(TransactionModel.keyStudioID);
				movieID = json.optString(TransactionModel.keyMovieID);
				dateShow = json.optString(TransactionModel.keyDateShow);
				// Kept as one string; optString turns a non-string value such as an array into its
				// JSON text.
				seat = json.optString(TransactionModel.keySeat);
				ticketBought = json
						.optString(TransactionModel.keyTicketBought);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTransactionID() {
		return transactionID;
	}

	public String getTransactionNo() {
		return transactionNo;
	}

	public String getDateEntry() {
		return dateEntry;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	public String getBookedCode() {
		return bookedCode;
	}

	public String getCinemaID() {
		return cinemaID;
	}

	public String getStudioID() {
		return studioID;
	}

	public String getMovieID() {
		return movieID;
	}

	public String getDateShow() {
		return dateShow;
	}

	public String getSeat() {
		return seat;
	}

	public String getTicketBought() {
		return ticketBought;
	}

	public TYPE_TRANSACTION getTypeHistory() {
		return typeHistory;
	}

	/**
	 * Each label is bold and followed by a line break, with its value in a coloured font; every
	 * block but the last ends in another break.
	 */
	public Spanned getTextLayout() {
		String result;
		// Fields are concatenated into the HTML as they are, so a null field (all of them when
		// transaction_id is missing) shows as the text "null".
		result = "<b>Date : </b><br><font color=#f9e4ad>" + dateEntry
				+ "<br></font>" + "<b>Transaction Number : </b><br><font color=#f9e4ad>"
				+ transactionNo + "<br></font>"
				+ "<b>Transaction Code : </b><br><font color=#f9e4ad>"
				+ transactionID + "<br></font>";
		// For the two enum values this matches the constructor's branch, so each layout shows only
		// fields that were read; movie, cinema and studio appear as raw IDs.
		if (typeHistory == TYPE_TRANSACTION.BOOKING) {
			result += "<b>Movie : </b><br><font color=#f9e4ad>" + movieID
					+ "<br></font>"
					+ "<b>Cinema : </b><br><font color=#f9e4ad>" + cinemaID
					+ "<br></font>"
					+ "<b>Studio : </b><br><font color=#f9e4ad>" + studioID
					+ "<br></font>"
					+ "<b>Dateshow : </b><br><font color=#f9e4ad>" + dateShow
					+ "<br></font>"
					+ "<b>Seat : </b><br><font color=#f9e4ad>" + seat
					+ "<br></font>"
					+ "<b>Tickets : </b><br><font color=#f9e4ad>" + ticketBought 
					+ "<br></font>"
					+ "<b>Ammount : </b><br><font color=#f9e4ad>" + value + "</font>";
		}else{
			result += "<b>Type : </b><br><font color=#f9e4ad>" + type
					+ "<br></font>" + "<b>Ammount : </b><br><font color=#f9e4ad>"
					+ value + "</font>";
		}
		// Html.fromHtml parses the tags, including the font colour, into a Spanned that a TextView
		// can show.
		return Html.fromHtml(result);
	}
}
