package dorvavel.cinema.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsModel {
	public static String keyNewsID = "news_id";
	public static String keyTitle = "title";
	public static String keyDesription = "description";
	public static String keyTime = "time";
	public static String keyImage = "image";
	
	public NewsModel(String newsID, String title, String description,
			String time, String image) {
		super();
		this.newsID = newsID;
		this.title = title;
		this.description = description;
		this.time = time;
		this.image = image;
	}
	
	/**
	 * A missing key logs the exception and leaves that field and all later ones null.
	 */
	public NewsModel(JSONObject json){
		try {
			newsID = json.getString(NewsModel.keyNewsID);
			title = json.getString(NewsModel.keyTitle);
			description = json.getString(NewsModel.keyDesription);
			time = json.getString(NewsModel.keyTime);
			image = json.getString(NewsModel.keyImage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String newsID;
	private String title;
	private String description;
	private String time;
	private String image;
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getnewsID() {
		return newsID;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getTime() {
		return time;
	}
	
	public String getImage() {
		return image;
	}
	
}
