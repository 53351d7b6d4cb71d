/*
 * Holds the app's shared data in one process-wide instance: in-memory lists of movies, cinemas,
 * cities, news, showtimes and banners, the currently selected movie, cinema and news item, and
 * settings kept in the default SharedPreferences. Raw JSON for now-playing, coming-soon and the
 * cinema list is cached under keys that end with the current city ID. Each of those caches has a
 * companion "TIME" key holding the date of the last write, so changing the city switches which
 * cache is read. setCurrentCityPos needs the city list loaded first, and it empties the
 * city-dependent in-memory lists so they can be refilled. Preference writes go through commit,
 * which writes synchronously.
 */
package dorvavel.cinema.data;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

import dorvavel.cinema.Application;
import dorvavel.cinema.data.model.CinemaModel;
import dorvavel.cinema.data.model.CityModel;
import dorvavel.cinema.data.model.MovieModel;
import dorvavel.cinema.data.model.MoviePlayingModel;
import dorvavel.cinema.data.model.NewsModel;
import dorvavel.cinema.utils.RecentUtils;

public class DataManager {

    private final SharedPreferences appPreference;

    /**
     * Created eagerly when the class loads, so Application.getInstance() must already return the
     * running application at that moment.
     */
    private static final DataManager instance = new DataManager();

    public static DataManager getInstance() {
        return instance;
    }

    private DataManager() {
        appPreference = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
    }

    /**
     * These are key prefixes; several are joined with "TIME", "LENGTH" or the current city ID to
     * form the real key, e.g. NOW_PLAYING_JSON + "TIME" + "10" gives "NOW_PLAYING_JSONTIME10".
     */
    private static final String keySharedVersion = "VERSION";
    private static final String keySharedCurrentCityPOS = "CURRENT_CITY_POS";
    private static final String keySharedCurrentCityID = "CURRENT_CITY_ID";
    private static final String keySharedCurrentCityName = "CURRENT_CITY_NAME";

    private static final String keySharedListCityJSON = "LIST_CITY_JSON";
    private static final String keySharedCinemaListJSON = "CINEMA_LIST_JSON";

    private static final String keySharedNowPlayingJSON = "NOW_PLAYING_JSON";
    private static final String keySharedComingSoonJSON = "COMING_SOON_JSON";

    private static final String keySharedListNewsJSON = "LIST_NEWS_JSON";

    private static final String keySharedLongitude = "LONGITUDEKU";
    private static final String keySharedLatitude = "LATITUDEKU";

    /* List Banner */

    private final ArrayList<String> listBanner = new ArrayList<>();

    /* List Now Playing and Coming Soon */

    private final ArrayList<MovieModel> listNowPlaying = new ArrayList<>();
    private final ArrayList<MovieModel> listComingSoon = new ArrayList<>();

    /* List Cinema and City */

    private final ArrayList<CinemaModel> listCinema = new ArrayList<>();
    private final ArrayList<CityModel> listCity = new ArrayList<>();

    /* List News */

    private final ArrayList<NewsModel> listNews = new ArrayList<>();

    private final ArrayList<MoviePlayingModel> listMoviePlaying = new ArrayList<>();

    private final ArrayList<CinemaModel> listPlayingAt = new ArrayList<>();

    private final ArrayList<CinemaModel> listCinemaNear = new ArrayList<>();

    /* Movie Detail */

    private MovieModel movieDetail = null;

    /* Cinema Detail */

    private CinemaModel cinemaDetail = null;

    /* News Detail */

    private NewsModel newsDetail = null;

    /* Data Setter Getter */

    public void setListNowPlaying(ArrayList<MovieModel> list) {
        // Clearing and then copying keeps the same list object, so references already handed out
        // by getListNowPLaying see the new contents; a null argument makes addAll throw
        // NullPointerException.
        listNowPlaying.clear();

        listNowPlaying.addAll(list);
    }

    /**
     * Returns the live internal list, not a copy, so changes made by the caller alter the shared
     * state.
     */
    public ArrayList<MovieModel> getListNowPLaying() {
        return listNowPlaying;
    }

    public void setNowPlayingJSON(String json) {
        final Editor editor = appPreference.edit();

        // The key ends with the current city ID, so each city keeps its own cached JSON and a
        // later city change makes getNowPlayingJSON read a different entry.
        editor.putString(keySharedNowPlayingJSON + getCurrentCityID(), json);
        // The save date sits beside the JSON under the same city suffix and is read back by
        // getNowPlayingJSONTime.
        editor.putString(keySharedNowPlayingJSON + "TIME" + getCurrentCityID(), RecentUtils.getDateString());

        editor.commit();
    }

    public String getNowPlayingJSON() {
        // Gives an empty string when nothing has been cached for the current city.
        return appPreference.getString(keySharedNowPlayingJSON + getCurrentCityID(), "");
    }

    public String getNowPlayingJSONTime() {
        return appPreference.getString(keySharedNowPlayingJSON + "TIME" + getCurrentCityID(), "");
    }

    public void setListComingSoon(ArrayList<MovieModel> list) {
        listComingSoon.clear();

        listComingSoon.addAll(list);
    }

    public ArrayList<MovieModel> getListComingSoon() {
        return listComingSoon;
    }

    public void setComingSoonJSON(String json) {
        final Editor editor = appPreference.edit();
        // Same per-city layout as the now-playing cache: JSON and save date are both keyed by the
        // current city ID.
        editor.putString(keySharedComingSoonJSON + getCurrentCityID(), json);
        editor.putString(keySharedComingSoonJSON + "TIME" + getCurrentCityID(), RecentUtils.getDateString());
        editor.commit();
    }

    public String getComingSoonJSON() {
        return appPreference.getString(keySharedComingSoonJSON + getCurrentCityID(), "");
    }

    public String getComingSoonJSONTime() {
        return appPreference.getString(keySharedComingSoonJSON + "TIME" + getCurrentCityID(), "");
    }

    public void setListBanner(String banner) {
        final Editor editor = appPreference.edit();
        // The raw string is persisted unchanged so getListBanner can rebuild the list later.
        editor.putString("BANNER_LIST",banner);
        editor.commit();

        listBanner.clear();
        // Splits on '#' and absorbs surrounding whitespace, e.g. "a.jpg # b.jpg#c.jpg" yields
        // [a.jpg, b.jpg, c.jpg].
        listBanner.addAll(Arrays.asList(banner.split("\\s*#\\s*")));
    }

    public ArrayList<String> getListBanner() {
        String tmpBanner = appPreference.getString("BANNER_LIST","");
        // Stored strings shorter than 10 characters, including the empty default, leave the
        // in-memory list as it is instead of reloading it.
        if (tmpBanner.length() >= 10) {
            listBanner.clear();
            listBanner.addAll(Arrays.asList(tmpBanner.split("\\s*#\\s*")));
        }
        return listBanner;
    }

    public void setListCinema(ArrayList<CinemaModel> list) {
        listCinema.clear();

        listCinema.addAll(list);
    }

    public ArrayList<CinemaModel> getListCinema() {
        return listCinema;
    }

    public void setListCinemaJSON(String json) {
        final Editor editor = appPreference.edit();
        // The cinema list JSON is cached per city, like the movie lists.
        editor.putString(keySharedCinemaListJSON + getCurrentCityID(), json);
        editor.putString(keySharedCinemaListJSON + "TIME" + getCurrentCityID(), RecentUtils.getDateString());
        editor.commit();
    }

    public String getListCinemaJSON() {
        return appPreference.getString(keySharedCinemaListJSON + getCurrentCityID(), "");
    }

    public String getListCinemaJSONTime() {
        return appPreference.getString(keySharedCinemaListJSON + "TIME" + getCurrentCityID(), "");
    }

    public void setListCity(ArrayList<CityModel> list) {
        listCity.clear();

        listCity.addAll(list);
    }

    public ArrayList<CityModel> getListCity() {
        return listCity;
    }

    public void setListCityJSON(String json) {
        final Editor editor = appPreference.edit();
        // Unlike the movie and cinema caches, the city list uses one key for all cities and has no
        // save date.
        editor.putString(keySharedListCityJSON, json);
        editor.commit();
    }

    public String getListCityJSON() {
        return appPreference.getString(keySharedListCityJSON, "");
    }

    public void setListNews(ArrayList<NewsModel> list) {
        listNews.clear();

        listNews.addAll(list);
    }

    public ArrayList<NewsModel> getListNews() {
        return listNews;
    }

    public void setListNewsJSON(String json, int length) {
        final Editor editor = appPreference.edit();

        // News is stored once rather than per city, along with its save date and a count supplied
        // by the caller; getListNewsLength returns 0 if none was saved.
        editor.putString(keySharedListNewsJSON, json);
        editor.putString(keySharedListNewsJSON + "TIME", RecentUtils.getDateString());
        editor.putInt(keySharedListNewsJSON + "LENGTH", length);

        editor.commit();
    }

    public String getListNewsJSON() {
        return appPreference.getString(keySharedListNewsJSON, "");
    }

    public String getListNewsJSONTime() {
        return appPreference.getString(keySharedListNewsJSON + "TIME", "");
    }

    public int getListNewsLength() {
        return appPreference.getInt(keySharedListNewsJSON + "LENGTH", 0);
    }

    public void setCurrentCityPos(int index) {
        // listCity must already be filled and index must be in range, otherwise get throws
        // IndexOutOfBoundsException.
        final String id = listCity.get(index).getID();
        final String name = listCity.get(index).getName();

        final Editor editor = appPreference.edit();
        // Position, ID and name are written in a single commit so they stay consistent with each
        // other.
        editor.putInt(keySharedCurrentCityPOS, index);
        editor.putString(keySharedCurrentCityID, id);
        editor.putString(keySharedCurrentCityName, name);

        editor.commit();

        // Empties the lists tied to the old city so they can be refilled for the new one; banners,
        // news and the city list are kept.
        listCinema.clear();
        listNowPlaying.clear();
        listComingSoon.clear();
    }

    public void setAppConfig(int version, String id, String name) {
        final Editor editor = appPreference.edit();
        // The version is overwritten on every call.
        editor.putInt(keySharedVersion, version);
        // Only the first run takes the default city from the config
        if (!appPreference.getBoolean("FISRT_INSTALL", false)) {
            // Once this flag is true, later calls no longer overwrite the city ID and name, so a
            // city chosen through setCurrentCityPos is kept; the position is never written here.
            editor.putBoolean("FISRT_INSTALL", true);
            editor.putString(keySharedCurrentCityID, id);
            editor.putString(keySharedCurrentCityName, name);
        }
        editor.commit();
    }

    public int getVersion() {
        // Returns 1 when no version has been stored.
        return appPreference.getInt(keySharedVersion, 1);
    }

    public int getCurrentCityPOS() {
        // Returns 13 until setCurrentCityPos stores a position, even after setAppConfig has set a
        // city.
        return appPreference.getInt(keySharedCurrentCityPOS, 13);
    }

    public String getCurrentCityID() {
        // Falls back to "10" when no city is stored, so the per-city cache keys always get a
        // suffix.
        return appPreference.getString(keySharedCurrentCityID, "10");
    }

    public String getCurrentCityName() {
        return appPreference.getString(keySharedCurrentCityName, "Jakarta");
    }

    public void setMovieDetail(MovieModel movie) {
        // Holds a single selected movie; each call replaces the previous one, and getMovieDetail
        // returns null until the first call.
        movieDetail = movie;
    }

    public MovieModel getMovieDetail() {
        return movieDetail;
    }

    public void setCinemaDetail(CinemaModel cinema) {
        // Same single-slot behaviour as the movie detail, also used by the news detail.
        cinemaDetail = cinema;
    }

    public CinemaModel getCinemaDetail() {
        return cinemaDetail;
    }

    public void setNewsDetail(NewsModel newsDetail) {
        this.newsDetail = newsDetail;
    }

    public NewsModel getNewsDetail() {
        return newsDetail;
    }

    public void setListMoviePlaying(ArrayList<MoviePlayingModel> list) {
        listMoviePlaying.clear();

        listMoviePlaying.addAll(list);
    }

    /**
     * Empties the list without replacing it, so references from getListMoviePlaying see it empty.
     */
    public void clearListMoviePlaying() {
        listMoviePlaying.clear();
    }

    public ArrayList<MoviePlayingModel> getListMoviePlaying() {
        return listMoviePlaying;
    }

    public void setListPlayingAt(ArrayList<CinemaModel> list) {
        listPlayingAt.clear();
        // Unlike the other list setters, a null argument leaves the list empty instead of
        // throwing.
        if (list != null)
            listPlayingAt.addAll(list);
    }

    public ArrayList<CinemaModel> getListPlayingAt() {
        return listPlayingAt;
    }

    public void setListCinemaNear(ArrayList<CinemaModel> list) {
        listCinemaNear.clear();
        if (list != null)
            listCinemaNear.addAll(list);
    }

    public ArrayList<CinemaModel> getListCinemaNear() {
        return listCinemaNear;
    }

    public void setLatitude(double value) {
        // A value of zero is skipped, so the last stored nonzero coordinate is kept; a real zero
        // can never be saved.
        if (value != 0) {
            Editor editor = appPreference.edit();
            // Stored as text through Double.toString and parsed back in getLatitude.
            editor.putString(keySharedLatitude, Double.toString(value));
            editor.commit();
        }
    }

    public double getLatitude() {
        // Returns 0.0 when no latitude has been saved.
        return Double.parseDouble(appPreference.getString(keySharedLatitude, "0"));
    }

    public void setLongitude(double value) {
        // Uses the same zero filter as setLatitude.
        if (value != 0) {
            final Editor editor = appPreference.edit();
            editor.putString(keySharedLongitude, Double.toString(value));
            editor.commit();
        }
    }

    public double getLongitude() {
        return Double.parseDouble(appPreference.getString(keySharedLongitude, "0"));
    }
}
