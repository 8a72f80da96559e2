/*
 * Builds a ThemeCreator for one package by loading that package's Resources through PackageManager
 * and parsing its skin.xml asset into a DOM Document. Every creator it returns is a
 * FrameThemeCreator. A package that cannot be resolved, or whose skin.xml cannot be read or
 * parsed, makes getThemeCreator throw ThemeCreatorException, which ThemeEngine logs before
 * skipping that package.
 */
package com.talbetor.beautiful.battery.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.talbetor.beautiful.battery.theme.exception.ThemeCreatorException;
import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ThemeFactory {

    private Context mContext;

    public ThemeFactory(Context context) {
        this.mContext = context;
    }

    public ThemeCreator getThemeCreator(String packageName) throws ThemeCreatorException {
        Resources res = getResourses(packageName);

        // A package that is not installed makes getResourses return null, since the lookup
        // exception is swallowed there.
        if (res == null) {
            throw new ThemeCreatorException("Unable to get resource for package : " + packageName);
        }

        Document document = getXmlDocument(res);

        if (document == null) {
            throw new ThemeCreatorException("Unable to get theme configuariton");
        }

        return new FrameThemeCreator(document, res, packageName);
    }

    private Resources getResourses(String packageName) {
        PackageManager packageManager = this.mContext.getPackageManager();
        Resources resources = null;
        try {
            // Gives the resources of another installed package, so the assets read below come from
            // the theme package, not from this app.
            resources = packageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return resources;
    }

    private Document getXmlDocument(Resources res) {
        Document document = null;
        if (res == null) {
            return null;
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Non-validating, so the document is parsed without checking it against a DTD.
        factory.setValidating(false);
        InputStream in = null;
        try {
            in = res.getAssets().open("skin.xml");
            DocumentBuilder builder = factory.newDocumentBuilder();
            // A missing asset, a parser setup error or malformed XML is logged as a warning and
            // leaves document null, which the caller turns into an exception.
            document = builder.parse(in);
        } catch (IOException e) {
            Log.w(e);
        } catch (ParserConfigurationException e) {
            Log.w(e);
        } catch (SAXException e) {
            Log.w(e);
        } finally {
            // Closes the asset stream on every path, including after a parse failure.
            Utils.closeQuietly(in);
        }
        return document;
    }
}
