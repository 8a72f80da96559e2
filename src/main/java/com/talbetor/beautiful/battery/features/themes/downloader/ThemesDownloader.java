/*
 * Fetches a themes list as XML over HTTPS from a fixed address and turns it into ThemeInfo
 * objects, reporting progress through a ThemesListLoadListener. One lazily created instance owns
 * the URL and a single XmlPullParser; each call to downloadThemesList points that parser at a new
 * stream before parseThemesList walks it. The download, the parse and all listener callbacks run
 * on whatever thread calls downloadThemesList, so that call blocks for the whole network round
 * trip.
 */
package com.talbetor.beautiful.battery.features.themes.downloader;

import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemesDownloader {

    private static final String THEMES_LIST_URL
            = "https://themes.example/battery/themes_list.xml";
    private static final String TAG_THEME = "theme";
    private static final String TAG_SOURCE = "source";
    private static final String TAG_ADDITIONAL = "additional";
    private static final String ATTR_THUMB_URL = "thumbnailUrl";
    private static final String ATTR_URL = "url";
    private static final String ATTR_DOWNLOADS = "downloads";
    private static final String ATTR_PUBLISH_DATE = "publishDate";
    private static final String ATTR_NAME = "name";

    private static final String TAG = ThemesDownloader.class.getSimpleName();

    private static ThemesDownloader sInstance;

    private XmlPullParser mParser;
    private XmlPullParserFactory mParserFactory;
    private URL mUrl;

    /**
     * Started comes first, then finished with the parsed list, or error if anything threw on the
     * way.
     */
    public interface ThemesListLoadListener {
        void onThemesListLoadStarted();
        void onThemesListLoadFinished(ArrayList<ThemeInfo> list);
        void onThemesListLoadError();
    }

    public static synchronized ThemesDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new ThemesDownloader();
        }
        return sInstance;
    }

    /**
     * If the fixed URL does not parse, the early return also skips creating the parser, leaving
     * mUrl and mParser null; a later download then throws and ends in onThemesListLoadError.
     */
    private ThemesDownloader() {
        try {
            mUrl = new URL(THEMES_LIST_URL);
        } catch (MalformedURLException e) {
            Log.e();
            return;
        }

        try {
            mParserFactory = XmlPullParserFactory.newInstance();
            mParserFactory.setValidating(false);
            mParser = mParserFactory.newPullParser();
        } catch (XmlPullParserException e) {
            Log.e(e);
        }
    }

    public void downloadThemesList(ThemesListLoadListener listener) {
        InputStream in = null;

        try {
            listener.onThemesListLoadStarted();
            HttpsURLConnection connection = (HttpsURLConnection) mUrl.openConnection();
            HttpsURLConnection.setFollowRedirects(true);
            in = connection.getInputStream();

            // A null encoding lets the parser detect the encoding from the stream itself.
            mParser.setInput(in, null);
            ArrayList<ThemeInfo> themes = parseThemesList();
            listener.onThemesListLoadFinished(themes);

        } catch (UnknownHostException e) {
            // This catch has to stay ahead of the IOException one because UnknownHostException is
            // a subclass; an offline device is logged only as a warning.
            Log.w(TAG, "UnknownHostException");
            listener.onThemesListLoadError();
        } catch (IOException e) {
            Log.e(e);
            listener.onThemesListLoadError();
        } catch (XmlPullParserException e) {
            Log.e(e);
            listener.onThemesListLoadError();
        } catch (Exception e) {
            // Catches runtime failures too, such as a NumberFormatException from a bad numeric
            // attribute in parseThemesList, so the listener still hears of the error.
            Log.e(e);
            listener.onThemesListLoadError();
        } finally {
            Utils.closeQuietly(in);
        }
    }

    /**
     * A theme start tag opens a new ThemeInfo with its name, source and additional tags fill the
     * open one, and the theme end tag appends it; a theme named A holding a source with url p and
     * an additional with downloads 9 gives one entry with name A, package p and 9 downloads.
     */
    private ArrayList<ThemeInfo> parseThemesList() {
        ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
        ThemeInfo tmpInfo = null;

        try {
            int eventType = mParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    Log.d(TAG, "Theme list parsing started...");
                } else if (eventType == XmlPullParser.START_TAG) {
                    String tag = mParser.getName();

                    if (tag.equals(TAG_THEME)) {
                        tmpInfo = new ThemeInfo();
                        tmpInfo.setThemeName(mParser.getAttributeValue(null, ATTR_NAME));
                    }
                    // A source or additional tag seen before any theme start tag finds tmpInfo
                    // null and throws, which downloadThemesList reports as an error.
                    if (tag.equals(TAG_SOURCE)) {
                        tmpInfo.setThemePackage(mParser.getAttributeValue(null, ATTR_URL));
                        tmpInfo.setThumbUrl(mParser.getAttributeValue(null, ATTR_THUMB_URL));
                    }
                    if (tag.equals(TAG_ADDITIONAL)) {
                        tmpInfo.setPublishDate(
                                Long.valueOf(mParser.getAttributeValue(null, ATTR_PUBLISH_DATE)));
                        tmpInfo.setDownloads(
                                Integer.valueOf(mParser.getAttributeValue(null, ATTR_DOWNLOADS)));
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String tag = mParser.getName();
                    if (tag.equals(TAG_THEME)) {
                        themes.add(tmpInfo);
                    }
                }
                eventType = mParser.next();
            }
        } catch (XmlPullParserException e) {
            // A malformed document or read failure yields an empty list instead of an exception,
            // so the caller reports a successful load with no themes.
            themes.clear();
            Log.e(e);
        } catch (IOException e) {
            themes.clear();
            Log.e(e);
        }
        return themes;
    }
}
