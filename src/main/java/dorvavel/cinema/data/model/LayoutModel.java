/*
 * Turns a seat-plan JSON array, one object per row, into a flat list of SeatModel cells meant to
 * be shown numberOfGrid to a line. Each row contributes its type-1 stairs, a run of seat cells
 * starting at the lowest seat number seen so far, and filler up to the grid width. Sorting by
 * seatBuyShort then puts the cells into row and number order. isValid tells whether parsing ran
 * without a JSONException.
 */
package dorvavel.cinema.data.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutModel {

	/**
	 * Stays 1 only if the input isn't a JSON array; after that it is 0 until parsing finishes.
	 */
	private int numberOfGrid = 1;
	private boolean isValid = false;
	private ArrayList<SeatModel> listSeat = new ArrayList<LayoutModel.SeatModel>();
	public static final String keySeatRow = "seat_row";
	public static final String keySeatNum = "seat_num";
	public static final String keyStatus = "status";
	public static final String keyStairType = "arr_stairs_type";
	public static final String keyArrayStair = "arr_stairs";
	
	/**
	 * One grid cell. For row C and number 7, seatBuy is C7 and seatBuyShort is C07b, or C07a for a
	 * stair, and that short form is the sort key.
	 */
	public class SeatModel {
		String seatBuy ="A0";
		String seatBuyShort ="A0";
		String seatRow = "A";
		int seatNumber = 0;
		boolean isStair = false;
		int seatStatus = 0;

		SeatModel(String row,int number, boolean isStair,int seatStatus) {
			this.isStair = isStair;
			seatRow = row;
			seatNumber = number;
			seatBuy= seatRow+seatNumber;
			if(seatNumber<10){
				seatBuyShort = seatRow+0+seatNumber;
			}else{
				seatBuyShort = seatRow+""+seatNumber;
			}
			
			if(isStair){
				seatBuyShort +="a";
			}else{
				seatBuyShort += "b";
			}
			this.seatStatus = seatStatus;
		}
		
		public String getSeatBuyShort(){
			return seatBuyShort;
		}
		
		public String getSeatBuy(){
			return seatBuy;
		}
		
		public String getSeatRow(){
			return seatRow;
		}
		
		public int getSeatNumber(){
			return seatNumber;
		}
		
		public boolean getIsStair(){
			return isStair;
		}
		
		public int getSeatStatus(){
			return seatStatus;
		}
	}

	public LayoutModel(String value) {
		JSONObject jso;
		try {
			JSONArray json = new JSONArray(value);
			isValid = true;
			numberOfGrid = 0;
			String seat_row = "";
			JSONArray jsoSeatNumber;
			JSONArray jsoStatus;
			String jsonStairType;
			String jsonArrayStair;
			// These carry over between rows, so each row uses the widest run and the lowest number
			// seen so far; minSeatNum starts at 100 and only drops for numbers up to 100.
			int maxSeat = 0;
			int minSeatNum = 100;
			int maxStair = 0;
			JSONArray jsASType;
			JSONArray jsAS;
			for (int i = 0; i < json.length(); i++) {
				int tempSeat = 0;
				int tempStair = 0;
				ArrayList<Integer> listSeatArray = new ArrayList<Integer>();
				jso = json.getJSONObject(i);
				seat_row = jso.getString(keySeatRow);
				jsoSeatNumber = jso.getJSONArray(keySeatNum);
				jsoStatus = jso.getJSONArray(keyStatus);
				jsonStairType = jso.getString(keyStairType);
				jsonStairType =  jsonStairType.replace(";", ",");
				// Expects a trailing separator, so "1;0;1;" becomes [1,0,1], and "" (a row without
				// stairs) becomes [].
				jsonStairType = "["+jsonStairType.substring(0,Math.max(0,jsonStairType.length()-1))+"]";
				jsonArrayStair = jso.getString(keyArrayStair);
				jsonArrayStair =  jsonArrayStair.replace(";", ",");
				jsonArrayStair =  "["+jsonArrayStair.substring(0,Math.max(0,jsonArrayStair.length()-1))+"]";
				jsASType = new JSONArray(jsonStairType);
				jsAS = new JSONArray(jsonArrayStair);
				for(int j = 0;j<jsAS.length();j++){
					int stairType = jsASType.getInt(j);
					if(stairType==1){
						tempStair += 1;
						if(tempStair>=maxStair){
							maxStair = tempStair;
						}
					}
				}
				
				for(int j =0;j<jsoSeatNumber.length();j++){
					int seat_num = jsoSeatNumber.getInt(j);
					tempSeat += 1;
					if(tempSeat>=maxSeat){
						maxSeat=tempSeat;
					}
					listSeatArray.add(seat_num);
					if(seat_num<=minSeatNum){
						minSeatNum = seat_num;
					}
				}

				//Adding this row's stairs
				for(int j = 0;j<jsAS.length();j++){
					int stairType = jsASType.getInt(j);
					int stairNumber = jsAS.getInt(j);
					if(stairType==1){
						SeatModel model = new SeatModel(seat_row, stairNumber, true,0);
						listSeat.add(model);
					}
				}
				
				//Adding all seat
				for(int j = 0;j<maxSeat;j++){
					int seat_status = 6;
					// A full-width row takes its statuses by position and numbers its cells from
					// minSeatNum, whatever numbers it lists.
					if(jsoSeatNumber.length() == maxSeat){
						seat_status = jsoStatus.getInt(j);
					}else{
						for(int z = 0;z<listSeatArray.size();z++){
							if(minSeatNum+j == listSeatArray.get(z)){
								seat_status = jsoStatus.getInt(z);
							}
						}
					}
					
					
					SeatModel model = new SeatModel(seat_row, minSeatNum+j, false,seat_status);
					listSeat.add(model);
				}
			}
			numberOfGrid = maxSeat + maxStair;
			// A row with fewer stairs or seats than the widest row is filled up at its end with
			// empty cells, so that each row takes one line of numberOfGrid cells.
			for (int i = 0; i < json.length(); i++) {
				seat_row = json.getJSONObject(i).getString(keySeatRow);
				int cells = 0;
				for(SeatModel seat : listSeat){
					if(seat.seatRow.equals(seat_row)){
						cells += 1;
					}
				}
				for(;cells<numberOfGrid;cells++){
					// Filler cells use number 99 and count as stairs, so their key ends in 99a and
					// sorts after the row's cells numbered below 99.
					listSeat.add(new SeatModel(seat_row, 99, true,0));
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			isValid = false;
		}
		
		Collections.sort(listSeat, new CustomComparator());
		
	}

	/**
	 * Text comparison: a stair sorts right before the seat with its number, and three-digit
	 * numbers sort by character, so A100b comes before A11b.
	 */
	public  class CustomComparator implements Comparator<SeatModel> {
	    @Override
	    public int compare(SeatModel o1, SeatModel o2) {
	        return o1.getSeatBuyShort().compareTo(o2.getSeatBuyShort());
	    }
	}
	
	public boolean isValid() {
		return isValid;
	}
	
	public  int getNumberOFgrid(){
		return numberOfGrid;
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller alter this model.
	 */
	public ArrayList<SeatModel> getListSeat(){
		return listSeat;
	}
}
