/*
 * Public mutable fields with no methods, so the dialogs, the scheduler and the tests read and
 * write them directly, and each initializer is the value a fresh install starts from.
 */
package com.garsalia.browserbot.data;

/**
 * Every saved setting; SettingsStore keeps it as JSON.
 */
public class AppSettings {

    public boolean autoRefresh = false;
    public boolean rememberMe = false;
    public String url = "";
    public int refreshValue = 5;
    /**
     * intervalUnit and intervalUnitIndex start as a pair: the settings dialog's unit spinner shows
     * minutes at position 1, and with refreshValue 5 a fresh install refreshes every 5 minutes.
     */
    public String intervalUnit = "minutes";
    public int intervalUnitIndex = 1;
    public boolean refreshCurrentPage = true;
    public boolean forceReload = false;
    public String refreshSpecificUrl = "";
    public boolean exitUrlEnabled = false;
    public String exitUrl = "";
    public boolean redirectWifi = false;
    public boolean refreshWifi = false;
    public boolean customUserAgent = false;
    public String userAgent = "";
    public boolean enableCookies = true;
    public boolean enableCaching = true;
    public boolean clearCookies = false;
    public boolean clearCache = false;
    public boolean clearHistory = false;
    public boolean clearFormData = false;
    public boolean clearSslPreferences = false;
    public boolean clearMatches = false;
    public boolean javascript = true;
    public boolean loadImages = true;
    public boolean doNotTrack = false;
    public boolean statusBar = true;
    public boolean enterSiteExpanded = true;
    public boolean resetOnTouchDown = false;
    public boolean resetOnTouchUp = false;
    public boolean resetOnTouchMove = false;
    public boolean resetOnFocusLost = false;
    public boolean resetOnFocusRefocus = false;
    public boolean allowRefresh = true;
    public boolean termsAccepted = false;
    public String language = "";
    public boolean rateUsEnabled = true;
    /**
     * Both start at zero, meaning no launch recorded yet; the first start of Home sets the count
     * to 1 and stores a nonzero first-launch time, which the rate prompt measures against.
     */
    public int launchCount = 0;
    public long firstLaunchTime = 0;

}
