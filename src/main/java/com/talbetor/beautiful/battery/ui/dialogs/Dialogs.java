/*
 * String keys under which AppDialogFragment reads a dialog's title, message and id from its
 * arguments Bundle, plus further shared constants.
 */
package com.talbetor.beautiful.battery.ui.dialogs;

public class Dialogs {

    public static int DOWNLOAD_THEME = 1;

    public static String KEY_DIALOG_TITLE = "dialog_title";
    public static String KEY_DIALOG_MSG = "dialog_msg";
    public static String KEY_DOWNLOAD_DIALOG_URL = "dialog_download_url";
    public static final String KEY_DIALOG_ID = "dialog_id";
}
