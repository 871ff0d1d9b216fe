/*
 * Static helpers for a browser app that refreshes or reloads a page on a timer. They turn
 * durations, timestamps and settings into labels, read and write the shared AppSettings through
 * SettingsStore, check Wi-Fi state, show dialogs on the Home activity, and apply or clear WebView
 * state such as cache, cookies, history, form data and user agent. Most methods fetch settings
 * from SettingsStore on each call, so labels follow the latest saved values. Refresh versus reload
 * mode is decided by isRefreshMode and shared by several label builders. Many methods catch every
 * exception and fall back to a default result.
 */
package com.garsalia.browserbot;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebViewDatabase;
import android.widget.TextView;

import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.home.Home;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class BrowserBotUtils {

    /**
     * Set only by initConnectivity and read only by the fallback path in isWifiConnected; while it
     * is null that fallback throws, the exception is caught, and the result stays false.
     */
    static ConnectivityManager connectivityManager = null;

    /**
     * Any unparsable input, including null, yields -1, so a caller cannot tell it apart from a
     * real "-1"; for example "12" gives 12 and "abc" gives -1.
     */
    public static int parseIntSafe(String test) {
        int result = -1;
        try {
            result = Integer.parseInt(test);
        } catch (Exception e){}

        return result;
    }

    /**
     * Format a duration in milliseconds as days, hours, minutes and seconds
     */
    public static String formatDuration(double millisecondsAll) {
        String output = "";
        double days = 0;
        double hours = 0;
        double minutes = 0;
        double seconds = 0;
        double milliseconds = millisecondsAll;

        // Each stage takes the whole units and carries only the remainder down to the next stage.
        // For example, 90061000 ms gives 1 day, then 1 hour, 1 minute and 1 second.
        if(milliseconds/(1000.0*60.0*60.0*24.0) >= 1) {
            days = milliseconds/(1000.0*60.0*60.0*24.0);
            milliseconds = milliseconds % (1000.0*60.0*60.0*24.0);
        }

        // days can be above zero only when the branch above ran, since it starts at 0; it holds a
        // fractional value and is floored here, and only days picks between a singular and a
        // plural abbreviation.
        if (days > 0) {
            String meas = ((Math.floor(days) == 1) ? SettingsStore.getString(R.string.dayAbbr) : SettingsStore.getString(R.string.daysAbbr));
            output += (int) (Math.floor(days)) + " " + meas;
        }

        if(milliseconds/(1000.0*60.0*60.0) >= 1) {
            hours = milliseconds/(1000.0*60.0*60.0);
            milliseconds = milliseconds % (1000.0*60.0*60.0);
        }

        if (hours > 0) {
            String prefix = output.isEmpty() ? "" : " ";
            output += prefix + (int)(Math.floor(hours)) + " " + SettingsStore.getString(R.string.hourAbbr);
        }

        if(milliseconds/(1000.0*60.0) >= 1) {
            minutes = milliseconds/(1000.0*60.0);
            milliseconds = milliseconds % (1000.0*60.0);
        }

        if (minutes > 0) {
            String prefix = output.isEmpty() ? "" : " ";
            output += prefix + (int)(Math.floor(minutes)) + " " + SettingsStore.getString(R.string.minuteAbbr);
        }

        // The seconds stage keeps the fraction as the millisecond remainder instead of using
        // modulo; 1500 ms gives seconds 1.5, then milliseconds 500.
        if(milliseconds/(1000.0) >= 1) {
            seconds = milliseconds/(1000.0);
            milliseconds = ((seconds - (Math.floor(seconds)))*(1000.0));
        }

        if (seconds > 0) {
            String prefix = output.isEmpty() ? "" : " ";
            output += prefix + (int)(Math.floor(seconds)) + " " + SettingsStore.getString(R.string.secondAbbr);
        }

        // Milliseconds are shown only when no larger unit was written, so 1500 ms prints just "1"
        // seconds; zero or negative input matches no stage and ends as "0" seconds, while 250
        // prints as "250.0" because the value is a double.
        if (output.isEmpty()) {
            if (milliseconds > 0) {
                String prefix = output.isEmpty() ? "" : " ";
                output += prefix + milliseconds + " " + SettingsStore.getString(R.string.millisecondAbbr);
            } else {
                output = "0 " + SettingsStore.getString(R.string.secondAbbr);
            }
        }

        return output;
    }

    /**
     * Describe the time left on the timer, or that the timer waits for a Wi-Fi connection
     */
    public static String describeCountdown(double millisecondsTimeLeft, boolean showWifiOnly) {
        String output = "";
        boolean refreshMode = isRefreshMode();

        // When waiting for Wi-Fi the time left is ignored entirely.
        if (showWifiOnly) {

            if (refreshMode) {
                output = SettingsStore.getString(R.string.refreshOnWifiConnect);
            } else {
                output = SettingsStore.getString(R.string.reloadOnWifiConnect);
            }

        } else {

            String dur = formatDuration(millisecondsTimeLeft);

            if (refreshMode) {
                output = appendColon(SettingsStore.getString(R.string.refreshInColon)) + dur;
            } else {
                output = appendColon(SettingsStore.getString(R.string.reloadInColon)) + dur;
            }
        }

        return output;
    }

    /**
     * Format a timestamp into a human readable date and time
     */
    public static String formatTimestamp(long timestamp) {

        String result = "";

        try {

            // This fixed pattern is used below API 18; from API 18 on it is replaced by the
            // locale's best pattern from getDatePattern.
            String datePattern = "h:mm:ss a 'on' M/d/yy";

            try {

                Locale currentLocale = Locale.getDefault();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    datePattern = getDatePattern(currentLocale);
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
                Date now = new Date(timestamp);
                result = dateFormat.format(now);

            } catch (Exception e){

                Date now = new Date(timestamp);
                SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm:ss a 'on' M/d/yy");
                result = dateFormat.format(now);

            }

        } catch (Exception e){}

        return result;
    }

    /**
     * Create a label describing the current refresh settings
     */
    public static String refreshStatusLabel(AppSettings settings) {

        String refreshCategory = "";
        // Nothing here is caught, so a null intervalUnit throws to the caller; a refreshValue of 5
        // with unit "Minutes" gives "5 minutes" for the format argument.
        String intervalText = settings.refreshValue + " " + settings.intervalUnit.toLowerCase();

        if (isRefreshMode()) {

            if (settings.refreshCurrentPage) {
                refreshCategory = SettingsStore.getFormattedString(R.string.refreshMainRefreshCurrentURL, intervalText);
            } else {
                refreshCategory = SettingsStore.getFormattedString(R.string.refreshMainRefreshSpecifiedURL, intervalText);
            }

        } else {

            if (settings.refreshCurrentPage) {
                refreshCategory = SettingsStore.getFormattedString(R.string.refreshMainReloadCurrentURL, intervalText);
            } else {
                refreshCategory = SettingsStore.getFormattedString(R.string.refreshMainReloadSpecifiedURL, intervalText);
            }

        }

        return refreshCategory;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getDatePattern(Locale currentLocale) {
        return DateFormat.getBestDateTimePattern(currentLocale, "h:mm:ss a 'on' M/d/yy");
    }

    public static String launchLabel(boolean refresh) {
        if (refresh) {
            return SettingsStore.getString(R.string.launchSiteAndResetTimer);
        } else {
            return SettingsStore.getString(R.string.launchSite);
        }
    }

    /**
     * Save the interval unit in app settings
     */
    public static void setIntervalUnit(int intervalUnitIndexIn) {

        try {

            AppSettings settings  = SettingsStore.getSettings();
            // Indexes outside 0 to 3 are stored as 1, and the label chain below also falls through
            // to minutes, so a value such as 7 saves index 1 with the minutes label and the two
            // fields never disagree.
            settings.intervalUnitIndex = (!(intervalUnitIndexIn < 0) && !(intervalUnitIndexIn > 3)) ? intervalUnitIndexIn : 1;
            settings.intervalUnit = (intervalUnitIndexIn == 0) ? SettingsStore.getString(R.string.seconds) : ((intervalUnitIndexIn == 1) ? SettingsStore.getString(R.string.minutes) : ((intervalUnitIndexIn == 2) ? SettingsStore.getString(R.string.hours) : ((intervalUnitIndexIn == 3) ? SettingsStore.getString(R.string.days) : SettingsStore.getString(R.string.minutes))));

            // Both fields are set before one save, so the stored index and label are written
            // together.
            SettingsStore.saveSettings(settings);

        } catch (Exception e){
        }

    }

    /**
     * Initialize the connectivity manager so it can be used to determine connectivity status
     */
    public static void initConnectivity(Home activityIn) {
        try {
            // Must run before isWifiConnected can use its fallback path.
            connectivityManager = (ConnectivityManager)activityIn.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        }
    }

    private static void showMessageDialog(Home activityIn, int message_id) {
        try {
            // The styled dialog uses the Home activity as its context; the message is a string
            // resource id and the only button is a close button with no action.
            AlertDialog dialog = new AlertDialog.Builder(activityIn, R.style.RoundCornerAlertDialog).setMessage(message_id).setNegativeButton(SettingsStore.getString(R.string.close), null).show();
            TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
            // Makes links inside the message text clickable.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activityIn.getResources().getColor(R.color.bbRed));
        } catch (Exception e) {
            // If the styled path throws, a plain unstyled dialog with the same message and close
            // button is shown instead.
            new AlertDialog.Builder(activityIn).setMessage(message_id).setNegativeButton(SettingsStore.getString(R.string.close), null).show();
        }
    }

    /**
     * Clear the stored URL if it's blank or empty
     */
    public static boolean clearStoredUrl() {
        boolean result = false;
        AppSettings settings = SettingsStore.getSettings();
        if (isBlankUrl(settings.url)) {
            settings.url = "";
            SettingsStore.saveSettings(settings);
            result = true;
        }
        return result;
    }

    /**
     * Return true of WiFi connection is made
     */
    public static boolean isWifiConnected(Context contextIn) {
        boolean connected = false;
        try {
            // The primary check builds its own ConnectivityManager from the given context; the
            // static manager is consulted only if that throws.
            connected = isNetworkTypeConnected(contextIn, ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            try {
                connected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            } catch(Exception e2) {
            }
        }

        return connected;
    }

    private static boolean isNetworkTypeConnected(Context contextIn, int type) {
        ConnectivityManager cm = (ConnectivityManager) contextIn.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result;

        // Before Lollipop the network is queried by type directly and a missing NetworkInfo counts
        // as not connected; from Lollipop on every network is scanned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            NetworkInfo netInfo = cm.getNetworkInfo(type);
            result = netInfo != null && netInfo.isConnected();

        } else {
            result = BrowserBotUtils.hasConnectedNetwork(cm, type);
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean hasConnectedNetwork(ConnectivityManager cm, int type) {

        boolean result = false;
        Network[] nwArray = cm.getAllNetworks();

        // Returns true at the first network of the requested type that reports connected; an empty
        // array gives false.
        for (Network nw : nwArray) {
            NetworkInfo netInfo = cm.getNetworkInfo(nw);
            if (netInfo != null && netInfo.getType() == type && netInfo.isConnected()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Current wall-clock time in milliseconds since the epoch.
     */
    public static long now() { return new Date().getTime(); }

    /**
     * Remove all whitespace and add the http:// prefix if no scheme is present
     */
    public static String normalizeUrl(String urlIn) {
        String result = urlIn;

        try {

            if (result == null) {
                result = "";
            }

            // Get rid of all whitespace
            result = result.replaceAll("\\s+", "");

            // The check looks for "://" anywhere, so a string holding a scheme only inside a query
            // part is also returned without a prefix.
            if (result.contains("://")) return result;
            result = "http://" + result;

        } catch (Exception e){
        }

        return result;
    }

    /**
     * Show a context-aware summary describing the main activity settings
     */
    public static String getCollapsedSummary(boolean manualExpanded) {

        // With manualExpanded true this expanded text is returned as is, and it is also the result
        // if anything below throws, because summary is replaced only after the whole text is
        // built.
        String summary = SettingsStore.getString(R.string.refreshCatExpanded);

        if (!manualExpanded) {

            try {

                String categoryloc = "";
                AppSettings settings  = SettingsStore.getSettings();
                boolean enabled = settings.autoRefresh;
                boolean reloadMode = false;

                if (enabled) {

                    // Reload mode means enabled and either forced reload or a specified URL, the
                    // same split isRefreshMode makes, but worked out here from the same settings
                    // object.
                    if ((settings.forceReload) || (!settings.refreshCurrentPage)) {
                        reloadMode = true;
                    }

                }

                String intervalText = settings.refreshValue + " " + settings.intervalUnit.toLowerCase();

                if (!enabled) {
                    categoryloc += SettingsStore.getString(R.string.disabledCatCollapsed1);
                } else if (!reloadMode) {
                    categoryloc += SettingsStore.getFormattedString(R.string.refreshCatCollapsed1, intervalText);
                } else {
                    categoryloc += SettingsStore.getFormattedString(R.string.reloadCatCollapsed1, intervalText);
                }

                // The exit part is appended even when auto refresh is disabled; an empty exitUrl
                // shows a not-available text instead of the address.
                if (settings.exitUrlEnabled) {

                    categoryloc += " | ";

                    if (settings.exitUrl.isEmpty()) {
                        categoryloc += SettingsStore.getString(R.string.redirectNACatCollapsed1);
                    } else {
                        categoryloc += SettingsStore.getFormattedString(R.string.redirectSiteCatCollapsed1 , settings.exitUrl);
                    }
                }

                summary = categoryloc;

            } catch (Exception e){
            }

        }

        return summary;
    }

    /**
     * Re-apply the saved interval unit
     */
    public static void syncIntervalUnit() {
        // An index of -1 means the saved unit could not be read, and then the settings are left
        // untouched.
        int index = readIntervalUnitIndex();
        if (index > -1) {
            setIntervalUnit(index);
        }
    }

    /**
     * Return the saved interval unit
     */
    private static int readIntervalUnitIndex() {
        int intervalUnitIndex = -1;
        try {

            AppSettings settings = SettingsStore.getSettings();
            String unit = settings.intervalUnit.toLowerCase();

            // English unit words are matched first, ignoring case, and any other text falls back
            // to the stored index; -1 remains only when reading throws, for example on a null
            // intervalUnit.
            intervalUnitIndex = unit.equals("seconds") ? 0 : unit.equals("minutes") ? 1 : unit.equals("hours") ? 2 : unit.equals("days") ? 3 : settings.intervalUnitIndex;

        } catch(Exception e) {
        }
        return intervalUnitIndex;
    }

    /**
     * Convert a seconds, minutes, hours, or days label to milliseconds
     */
    public static int unitToMillis(String unit){

        // Unknown labels default to one minute; the largest result, one day as 86400000 ms, still
        // fits in an int.
        int milliseconds = 60000;// 60000ms in a minute
        String unitLower = unit.toLowerCase();

        // Each unit matches either the English word or the localized resource text, both
        // lowercased, so labels saved in either form convert.
        if(unitLower.equals("seconds") || unitLower.equals(SettingsStore.getString(R.string.seconds).toLowerCase())) {
            milliseconds = 1000;
        } else if(unitLower.equals("minutes") || unitLower.equals(SettingsStore.getString(R.string.minutes).toLowerCase())) {
            milliseconds = 60000;
        } else if(unitLower.equals("hours") || unitLower.equals(SettingsStore.getString(R.string.hours).toLowerCase())) {
            milliseconds = 3600000;
        } else if(unitLower.equals("days") || unitLower.equals(SettingsStore.getString(R.string.days).toLowerCase())) {
            milliseconds = 86400000;
        }

        return milliseconds;

    }

    /**
     * Generate a label from the Refresh/Reload setting
     */
    public static String refreshButtonLabel() {
        return (isRefreshMode() ? SettingsStore.getString(R.string.refresh) : SettingsStore.getString(R.string.reload));
    }

    private static boolean isRefreshMode() {
        AppSettings settings = SettingsStore.getSettings();
        // Refresh mode needs both refreshing the current page and no forced reload; every other
        // combination is reload mode.
        return ((settings.refreshCurrentPage) && (!settings.forceReload));
    }

    public static void showUserAgentInfo(Home activityIn) { showMessageDialog(activityIn, R.string.userAgentTxt); }

    public static void showDoNotTrackInfo(Home activityIn) { showMessageDialog(activityIn, R.string.doNotTrackTxt); }

    public static void showTerms(Home activityIn) { showMessageDialog(activityIn, R.string.terms); }

    public static void showExitAndAcceptTerms(Home activityIn) { showMessageDialog(activityIn, R.string.exit_and_accept_terms); }

    public static void showAcceptToSFirst(Home activityIn) { showMessageDialog(activityIn, R.string.acceptToSFirst); }

    public static void showCredits(Home activityIn) { showMessageDialog(activityIn, R.string.credits); }

    public static void showExitDialog(Home activityIn) { activityIn.showExitDialog(); }

    /**
     * Tell the user that no email client is available
     */
    public static void showNoEmailClient(Home activityIn) { showMessageDialog(activityIn, R.string.noEmailClient); }

    /**
     * Choosing Yes ends the app through killApp.
     */
    public static void showExitConfirm(Home activityIn) {
        try {
            // Yes calls killApp on the activity; No has no listener and only closes the dialog.
            AlertDialog dialog = new AlertDialog.Builder(activityIn, R.style.RoundCornerAlertDialog).setMessage(SettingsStore.getString(R.string.exitBB1)).setPositiveButton(SettingsStore.getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activityIn.killApp();
                }
            }).setNegativeButton(SettingsStore.getString(R.string.no), null).show();
            // Both buttons are tinted after show(), since getButton returns the buttons only once
            // the dialog is shown.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activityIn.getResources().getColor(R.color.bbRed));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activityIn.getResources().getColor(R.color.bbRed));
        } catch (Exception e) {
            // Same confirm dialog without the custom style, used when the styled path throws.
            new AlertDialog.Builder(activityIn).setMessage(SettingsStore.getString(R.string.exitBB1)).setPositiveButton(SettingsStore.getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activityIn.killApp();
                }
            }).setNegativeButton(SettingsStore.getString(R.string.no), null).show();
        }
    }

    public static boolean isMobileAllowed(Home activityIn) {

        // Without the refreshWifi setting any connection is allowed; with it, refreshing needs
        // Wi-Fi.
        if (SettingsStore.getSettings().refreshWifi) {
            return isWifiConnected(activityIn);
        }

        return true;

    }

    public static boolean isWifiAllowed(Home activityIn) {

        // Same rule as isMobileAllowed, driven by the redirectWifi setting instead.
        if (SettingsStore.getSettings().redirectWifi) {
            return isWifiConnected(activityIn);
        }

        return true;

    }

    public static String appendColon(String stringResource) {
        // "Refresh in" becomes "Refresh in: ", ready for a value to follow.
        return stringResource + ": ";
    }

    public static String lastRefreshLabel() {
        return (isRefreshMode() ? appendColon(SettingsStore.getString(R.string.lastRefreshColon)) : appendColon(SettingsStore.getString(R.string.lastReloadColon)));
    }

    public static String getCopyrightYears() {

        try {

            int year = Calendar.getInstance().get(Calendar.YEAR);
            // The start year is fixed; a clock that reports a year before the fixed upper bound
            // still shows the fixed range.
            return (year >= 2017) ? "2016 - " + year : "2016 - " + "2017";

        } catch (Exception e){
        }

        return "2016 - " + "2017";
    }

    public static void applyUserAgent(Home activityIn) {
        AppSettings settings = SettingsStore.getSettings();
        // A null user agent string makes the WebView go back to its default user agent when the
        // custom setting is off.
        activityIn.webView.getSettings().setUserAgentString(settings.customUserAgent ? settings.userAgent : null);
    }

    public static HashMap<String, String> doNotTrackHeaders() {

        // A new map is built on each call, empty when Do Not Track is off, so callers can pass or
        // extend it freely.
        HashMap<String, String> headers =  new HashMap<>();

        if (SettingsStore.getSettings().doNotTrack) {
            headers.put("DNT", "1");
        }

        return headers;
    }

    public static boolean isBlankUrl(String urlIn) {

        try {

            if (urlIn == null || urlIn.isEmpty()) {
                return true;
            }

            return urlIn.replace("http://", "").replace("https://", "").trim().isEmpty();

        } catch (Exception e){
        }

        // Reached only when the check throws, so an error counts as blank.
        return true;
    }

    public static String clearIfBlank(String url) {

        try {

            // A non-blank URL is returned unchanged, without trimming or normalizing.
            if (BrowserBotUtils.isBlankUrl(url)) {
                url = "";
            }

        } catch(Exception e) {
        }
        return url;
    }

    public static void setIntervalUnitIndex(long unitIndex) {
        try {
            // The long is cast to int before the range check, so 4294967296 becomes 0 and saves
            // seconds.
            setIntervalUnit((int) unitIndex);
        } catch (Exception e) {
        }
    }

    public static void applyCacheSettings(Home activityIn) {
        try {
            boolean useCache = SettingsStore.getSettings().enableCaching;
            // The app cache flag and cache mode follow the same setting, so turning caching off
            // also skips the cache when loading.
            activityIn.webView.getSettings().setAppCacheEnabled(useCache);
            activityIn.webView.getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        } catch (Exception e) { }
    }

    public static void applyClearOnExit(Home activityIn) {
        try {

            // Each cleanup step has its own flag, and each helper catches its own exceptions, so
            // one failing step does not skip the later ones.
            AppSettings settings = SettingsStore.getSettings();

            if (settings.clearCache) {
                clearWebCache(activityIn);
            }

            if (settings.clearCookies) {
                clearCookies();
            }

            if (settings.clearHistory) {
                clearWebHistory(activityIn);
            }

            if (settings.clearFormData) {
                clearFormAndAuth(activityIn);
            }

            if (settings.clearSslPreferences) {
               clearSslPrefs(activityIn);
            }

            if (settings.clearMatches) {
               clearFindMatches(activityIn);
            }

        } catch (Exception e) { }
    }

    public static void clearWebCache(Home activityIn) {
        try {
            // Passing true also removes the cache files kept on disk, not only the in-memory
            // cache.
            activityIn.webView.clearCache(true);
        } catch (Exception e) { }
    }

    public static void clearCookies() {
        try {
            // The CookieManager singleton is shared by the whole app, so this clears cookies for
            // every WebView, not just this one.
            CookieManager.getInstance().removeAllCookie();
        } catch (Exception e) { }
    }

    public static void clearWebHistory(Home activityIn) {
        try {
            activityIn.webView.clearHistory();
        } catch (Exception e) { }
    }

    public static void clearFormAndAuth(Home activityIn) {

        try {

            activityIn.webView.clearFormData();

            // Besides the WebView's own form data, the shared WebView database drops stored HTTP
            // auth credentials and form data; a null database just skips that part.
            WebViewDatabase db = WebViewDatabase.getInstance(activityIn);

            if (db != null) {
                db.clearHttpAuthUsernamePassword();
                db.clearFormData();
            }

        } catch (Exception e) {
        }
    }

    public static void clearSslPrefs(Home activityIn) {
        try {
            // Removes remembered decisions about SSL certificate errors for this WebView.
            activityIn.webView.clearSslPreferences();
        } catch (Exception e) {
        }
    }

    public static void clearFindMatches(Home activityIn) {
        try {
            // Removes the highlights left by a find-in-page search.
            activityIn.webView.clearMatches();
        } catch (Exception e) {
        }
    }

    public static void applyCookiePolicy() {
        try {
            // The cookie policy is set on the app-wide CookieManager, so it applies to every
            // WebView in the process.
            CookieManager.getInstance().setAcceptCookie(SettingsStore.getSettings().enableCookies);
        } catch (Exception e) {
        }
    }

}
