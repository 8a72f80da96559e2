package com.talbetor.beautiful.battery;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The phone's own TabHost: Robolectric's stand-in keeps tabs in a list and never shows or hides
 * their content, so this shadow leaves TabHost and its TabSpec to run as Android's code does.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

    /**
     * The empty shadow also lets TabSpec's own Android code run in place of Robolectric's stock
     * shadow.
     */
    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }
}
