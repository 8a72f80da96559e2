/*
 * Plain holder for one entry of the downloadable themes list; ThemesDownloader fills it one setter
 * at a time while parsing, so any field whose tag or attribute was absent stays null or zero.
 */
package com.talbetor.beautiful.battery.features.themes.downloader;

public class ThemeInfo {

    private String mThemeName;
    private String mThemePackage;
    private String mThumbUrl;
    /**
     * Holds the publishDate attribute exactly as Long.valueOf parsed it, with no unit conversion.
     */
    private long mPublishDate;
    private int mDownloadsCount;

    public String getThemeName() {
        return mThemeName;
    }

    public void setThemeName(String themeName) {
        mThemeName = themeName;
    }

    public String getThemePackage() {
        return mThemePackage;
    }

    public void setThemePackage(String themePackage) {
        mThemePackage = themePackage;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
    }

    public long getPublishDate() {
        return mPublishDate;
    }

    public void setPublishDate(long publishDate) {
        mPublishDate = publishDate;
    }

    public int getDownloads() {
        return mDownloadsCount;
    }

    public void setDownloads(int downloads) {
        mDownloadsCount = downloads;
    }

    /**
     * Prints only the name, package and thumbnail URL, one per line; the publish date and download
     * count never appear.
     */
    @Override
    public String toString() {
        StringBuffer res = new StringBuffer();
        res.append("Name = " + mThemeName + "\n");
        res.append("Package =  " + mThemePackage + "\n");
        res.append("ThumbUrl = " + mThumbUrl + "\n");
        return res.toString();
    }
}
