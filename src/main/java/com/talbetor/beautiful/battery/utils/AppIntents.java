/*
 * Holds the action and extra-key strings the app puts on its intents, and builds an email intent
 * for sending feedback to a fixed address.
 */
package com.talbetor.beautiful.battery.utils;

import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

public class AppIntents {

    public static final String WIDGET_ACTION = "com.talbetor.beautiful.battery.action";
    
    public static final String UPDTAE_INENT = "com.talbetor.beautiful.battery.UPDATE";

    public static final String THEMES_LOADING_FINISHED = "com.talbetor.beautiful.battery.THEMES_LOADING_FINISHED";

    public static final String THEME_INSTALLED = "com.talbetor.beautiful.battery.THEME_INSTALLED";

    public static final String THEME_REMOVED = "com.talbetor.beautiful.battery.THEME_REMOVED";

    public static final String ENABLE_CHARGING_ANIM = "com.talbetor.beautiful.battery.enable.charging.anim";

    public static final String DISABLE_CHARGING_ANIM = "com.talbetor.beautiful.battery.disable.charging.anim";

    public static final String APP_STARTUP = "com.talbetor.beautiful.battery.APP_STARTUP";

    public static final String EXTRA_APP_CRASHED = "com.talbetor.beautiful.battery.CRASHED";

    public static final String EXTRA_REPORT_FILE_NAME = "com.talbetor.beautiful.battery.REPORT_FILE_NAME";

    public static final String EXTRA_THEME_PACKAGE = "com.talbetor.beautiful.battery.EXTRA_THEME_PACKAGE";

    private static final String FEEDBACK_EMAIL = "feedback@mail.example";

    public static Intent getFeedbackIntent() {
        // ACTION_SENDTO with a mailto: URI leaves only apps that handle that scheme, usually email
        // clients, able to receive the intent.
        Intent email = new Intent(Intent.ACTION_SENDTO);
        // The subject is URL-encoded so the query stays a valid URI; the one-argument encode uses
        // the platform default charset, and "Feedback" passes through unchanged.
        String uriText = "mailto:" + FEEDBACK_EMAIL + "?subject=" +
                URLEncoder.encode("Feedback");
        email.setData(Uri.parse(uriText));
        return email;
    }

}
