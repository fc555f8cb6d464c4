package com.my.banana.ui.personal;

/**
 * Whether the user has accepted the privacy terms in this run of the app.
 */
public class PrivacyUtil {
    public static boolean isAgreePrivacy = false;
}
