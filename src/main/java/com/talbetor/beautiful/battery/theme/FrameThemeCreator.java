/*
 * Reads a theme description document and builds one FrameTheme for each element child of the root,
 * all tied to the creator's package. Each theme element is walked depth first: parseNode checks
 * the current element's tag and copies its attributes into the theme, resolving names to resource
 * ids through the ThemeCreator helpers, and the walk then descends into child elements that write
 * into the same theme object. Level and preview elements accumulate in document order; for the
 * other tags, a later element overwrites what an earlier one set.
 */
package com.talbetor.beautiful.battery.theme;

import android.content.res.Resources;

import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FrameThemeCreator extends ThemeCreator {

    private static final String TAG = FrameThemeCreator.class.getSimpleName();

    private static final String TAG_LEVEL = "level";

    private static final String ATTR_FRAME_CONUT = "frame_count";

    private static final String ATTR_LEVEL_ID = "id";

    private static final String ATTR_LEVEL_NUM = "num";

    private static final String ATTR_IS_COLORED = "isColored";

    public FrameThemeCreator(Document doc, Resources res, String packageNam) {
        super(doc, res, packageNam);
    }

    @Override
    public List<BaseTheme> getThemes() {
        List<BaseTheme> themes_list = new ArrayList<BaseTheme>();
        Element themes = mDocument.getDocumentElement();
        // A root not named themes is only logged; the method then returns an empty list rather
        // than failing.
        if (!themes.getNodeName().equals(TAG_ROOT)) {
            Log.w(TAG, "The root element of themes ist is iccorect");
        } else {
            NodeList nodes = themes.getChildNodes();

            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // Text, comments and other non-element children are skipped; every element child
                // becomes a theme, whatever its tag.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    FrameTheme newTheme = new FrameTheme(mThemePackage);
                    parse(node, newTheme);
                    themes_list.add(newTheme);
                }
            }
        }
        return themes_list;
    }

    private void parseNode(Node node, FrameTheme theme) {
        // The cast holds because parse passes only element nodes here. The theme and layout tags
        // are compared ignoring case, every other tag must match exactly, and an unknown tag is
        // ignored here while parse still visits its children.
        Element elem = (Element) node;
        String tag = node.getNodeName();
        if (tag.equalsIgnoreCase(TAG_THEME_ROOT)) {
            String name = elem.getAttribute(ATTR_NAME);
            theme.setThemeName(name);
        } else if (tag.equalsIgnoreCase(TAG_LAYOUT)) {
            String layoutName = elem.getAttribute(ATTR_VIEW_NAME);
            int layoutId = nameToLayoutId(layoutName);
            theme.setLayoutId(layoutId);
            theme.setLayoutName(layoutName);
            // Integer.parseInt throws NumberFormatException when frame_count is not a whole
            // number, which ends the whole getThemes call; this count is also the divisor that
            // getFrameNumber later uses.
            int frameCount = Integer.parseInt(elem.getAttribute(ATTR_FRAME_CONUT));
            theme.setFrameCount(frameCount);
            int batteryImgId = nameToId(elem.getAttribute(ATTR_BAT_FRAME));
            theme.setBatteryImageId(batteryImgId);

        } else if (tag.equals(TAG_CHARGE_VIEW)) {
            int batteryChargeViewId = nameToId(elem.getAttribute(ATTR_VIEW_NAME));
            theme.setBatteryChargeViewId(batteryChargeViewId);
            String val = elem.getAttribute(ATTR_IS_COLORED);
            theme.setIsColored(Utils.isStringOk(val));
        } else if (tag.equals(TAG_LEVEL)) {
            // LevelColors is an inner class, so it is created through the theme instance; entries
            // are appended in document order, and that order decides which entry getLevelColor
            // picks when ranges overlap.
            FrameTheme.LevelColors lvColor = theme.new LevelColors();
            lvColor.num = Integer.parseInt(elem.getAttribute(ATTR_LEVEL_NUM));
            lvColor.background = drawToId(elem.getAttribute(ATTR_LEVEL_ID));
            theme.addLevelColor(lvColor);
        } else if (tag.equals(TAG_EXT_INFO)) {
            int extInfoViewId = nameToId(elem.getAttribute(ATTR_VIEW_NAME));
            theme.setExtInfoView(extInfoViewId);
        } else if (tag.equals(TAG_TEMP_VIEW)) {
            int tempViewId = nameToId(elem.getAttribute(ATTR_VIEW_NAME));
            theme.setTempViewId(tempViewId);
        } else if (tag.equals(TAG_VOLT_VIEW)) {
            int voltageViewId = nameToId(elem.getAttribute(ATTR_VIEW_NAME));
            theme.setVoltageViewId(voltageViewId);
        } else if (tag.equals(TAG_PLUG_TYPE)) {
            int plugTypeViewId = nameToId(elem.getAttribute(ATTR_VIEW_NAME));
            theme.setPlugTypeViewId(plugTypeViewId);
        } else if (tag.equals(TAG_HEALTH_VIEW)) {
            int healthViewId = nameToId(elem.getAttribute(ATTR_VIEW_NAME));
            theme.setHealthViewId(healthViewId);
        } else if (tag.equals(TAG_TECH_VIEW)) {
            int techViewId = nameToId(elem.getAttribute(ATTR_VIEW_NAME));
            theme.setTechViewId(techViewId);
        } else if (tag.equals(TAG_THEME_PREVIEW)) {
            // Each preview element adds one more frame to the theme's preview list; the img
            // attribute names a drawable in the theme package.
            int id = drawToId(elem.getAttribute(ATTR_PREVIEW_IMG));
            theme.addPreviewId(id);
        }
    }

    /**
     * Pre-order walk: a node is applied before its children, so an element nested inside another
     * can override values the outer one set.
     */
    protected void parse(Node node, FrameTheme theme) {
        parseNode(node, theme);
        NodeList nodes = node.getChildNodes();
        for (int i = 0, size = nodes.getLength(); i < size; i++) {
            Node childNode = nodes.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                parse(childNode, theme);
            }
        }
    }

}
