/*
 * Turns JSON array strings into lists of cinema, city, news and movie models and passes each list
 * to the matching setter on the DataManager singleton. Every method follows the same path: it
 * applies a length guard, parses the whole string as a JSONArray, and builds one model per element
 * in array order. The finished list is handed over only after the loop completes. Failures caught
 * as JSONException are logged, and the setter is never called, so whatever DataManager held before
 * remains in place.
 */
package dorvavel.cinema.utils;

import android.util.Log;

import java.util.ArrayList;

import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.model.CinemaModel;
import dorvavel.cinema.data.model.CityModel;
import dorvavel.cinema.data.model.MovieModel;
import dorvavel.cinema.data.model.MoviePlayingModel;
import dorvavel.cinema.data.model.NewsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {

    public static void parseNowPlaying(String s) {
        // Responses shorter than 20 characters are ignored and the previously stored list is kept;
        // a null argument throws at this check.
        if(s.length() >= 20)
        {
            try {

                JSONArray array = new JSONArray(s);
                ArrayList<MovieModel> listNowPlaying = new ArrayList<>();
                // Elements are visited in array order, so the stored list keeps the order the
                // response used.
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject jsonObject = array.getJSONObject(i);
                    try {
                        // The second constructor argument is false here and true in
                        // parseComingSoon; the two methods differ only in this flag and in how
                        // they handle a bad item.
                        MovieModel movieModel = new MovieModel(jsonObject, false);
                        listNowPlaying.add(movieModel);
                    }
                    catch (Exception e)
                    {
                        // movies that fail to parse are skipped
                    }
                }
                // This runs even if every item was skipped, so an array of bad entries stores an
                // empty list rather than keeping the old one.
                DataManager.getInstance().setListNowPlaying(listNowPlaying);
            } catch (JSONException e) {
                // Malformed JSON, or a top-level value that is not an array, ends up here; nothing
                // is stored.
                Log.e("cinemaapp","JSON ERROR : "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public static void parseComingSoon(String s) {
        if(s.length() >= 20)
        {
            try {

                JSONArray array = new JSONArray(s);
                ArrayList<MovieModel> listComingSoon = new ArrayList<>();
                // There is no per-item catch in this loop, so a JSONException raised while
                // building any single movie aborts the whole list and nothing is stored.
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject jsonObject = array.getJSONObject(i);
                    MovieModel movieModel = new MovieModel(jsonObject, true);
                    listComingSoon.add(movieModel);
                }
                DataManager.getInstance().setListComingSoon(listComingSoon);
            } catch (JSONException e) {
                Log.e("cinemaapp","JSON ERROR : "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public static void parseCinema(String s) {
        if(s.length() >= 20)
        {
            try {
                // The replacements run in order on the raw text before parsing: "<br" and "/>" are
                // removed, a backslash followed by r is removed, and a backslash followed by n
                // becomes a real newline. For example, Open<br/>\r\nDaily becomes Open/>\r\nDaily,
                // then Open\r\nDaily, then Open\nDaily, and finally Open, a newline, Daily.
                String ss = s.replaceAll("<br","").replaceAll("\\/>","").replaceAll("\\\\r","").replaceAll("\\\\n","\n");

                JSONArray array = new JSONArray(ss);
                ArrayList<CinemaModel> listCinema = new ArrayList<>();
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject jsonObject = array.getJSONObject(i);
                    CinemaModel cinemaModel = new CinemaModel(jsonObject);
                    listCinema.add(cinemaModel);
                }
                DataManager.getInstance().setListCinema(listCinema);
            } catch (JSONException e) {
                Log.e("cinemaapp","JSON ERROR : "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public static void parseListCity(String s) {
        if(s.length() >= 20)
        {
            try {
                JSONArray array = new JSONArray(s);
                ArrayList<CityModel> listCity = new ArrayList<>();
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // One CityModel is built per element. A JSONException here aborts the whole
                    // list, as in the other loops without a per-item catch.
                    CityModel cityModel = new CityModel(jsonObject);
                    listCity.add(cityModel);
                }
                DataManager.getInstance().setListCity(listCity);
            } catch (JSONException e) {
                Log.e("cinemaapp","JSON ERROR : "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public static void parseListNews(String s) {
        if(s.length() >= 20)
        {
            try {
                JSONArray array = new JSONArray(s);
                ArrayList<NewsModel> listNews = new ArrayList<>();
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject jsonObject = array.getJSONObject(i);
                    NewsModel newsModel = new NewsModel(jsonObject);
                    listNews.add(newsModel);
                }
                DataManager.getInstance().setListNews(listNews);
            } catch (JSONException e) {
                Log.e("cinemaapp","JSON ERROR : "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public static void parseListMoviePlaying(CinemaModel cinema, String s) {
        if(s.length() >= 20)
        {
            try {
                // This applies the same text clean-up as parseCinema before parsing.
                String ss = s.replaceAll("<br","").replaceAll("\\/>","").replaceAll("\\\\r","").replaceAll("\\\\n","\n");
                JSONArray array = new JSONArray(ss);
                ArrayList<MoviePlayingModel> listMoviePlaying = new ArrayList<>();
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Every showing in the list is tied to the same cinema argument, so one call
                    // describes one cinema's programme.
                    MoviePlayingModel moviePlayingModel = new MoviePlayingModel(cinema,jsonObject);
                    listMoviePlaying.add(moviePlayingModel);
                }
                // The list is stored without any cinema key, so a later call for another cinema
                // hands over that cinema's list instead.
                DataManager.getInstance().setListMoviePlaying(listMoviePlaying);
            } catch (JSONException e) {
                Log.e("cinemaapp","JSON ERROR : "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
