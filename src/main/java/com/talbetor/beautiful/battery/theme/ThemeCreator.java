/*
 * Base for parsers that turn a theme description document into BaseTheme objects for one theme
 * package. It keeps the document, that package's Resources and its name, and offers lookups that
 * turn a resource name into its numeric id in that package as an id, layout or drawable resource.
 * Subclasses implement getThemes to walk the document with these helpers.
 */
package com.talbetor.beautiful.battery.theme;

import android.content.res.Resources;

import java.util.List;

import org.w3c.dom.Document;

public abstract class ThemeCreator {
    
    protected static final String SKIN_PATH = "skins/";

    protected static final String LAYOUT_DEF_TYPE = "layout";

    protected static final String DRAW_DEF_TYPE = "drawable";

    protected static final String ATTR_VIEW_NAME = "view";

    protected static final String ATTR_BAT_FRAME = "bat_img_view";

    protected static final String ATTR_PREVIEW_IMG = "img";

    protected static final String ATTR_NAME = "name";

    protected static final String TAG_CHARGE_VIEW = "charge_text_view";

    protected static final String TAG_ROOT = "themes";

    protected static final String TAG_THEME_ROOT = "theme";

    protected static final String TAG_LAYOUT = "layout";
    
    protected static final String TAG_TEMP_VIEW = "temperature_view";
    
    protected static final String TAG_VOLT_VIEW = "voltage_view";
    
    protected static final String TAG_PLUG_TYPE = "plug_type_view";
    
    protected static final String TAG_HEALTH_VIEW = "bat_health_view";
    
    protected static final String TAG_TECH_VIEW = "bat_tech";

    protected static final String ID_DEF_TYPE = "id";

    protected static final String TAG_EXT_INFO = "extended_info";

    protected static final String TAG_THEME_PREVIEW = "preview";

    protected String mThemePackage;

    protected Resources mResources;

    protected Document mDocument;

    public ThemeCreator(Document doc, Resources res, String packageNam) {
        this.mDocument = doc;
        this.mResources = res;
        this.mThemePackage = packageNam;
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists in
     * mThemePackage, so a misspelt name reaches the theme as id 0 instead of raising an error.
     */
    protected int nameToId(String name) {
        return mResources.getIdentifier(name, ID_DEF_TYPE, mThemePackage);
    }

    protected int nameToLayoutId(String name) {
        return mResources.getIdentifier(name, LAYOUT_DEF_TYPE, mThemePackage);
    }

    protected int drawToId(String name) {
        return mResources.getIdentifier(name, DRAW_DEF_TYPE, mThemePackage);
    }

    public abstract List<BaseTheme> getThemes();
}
