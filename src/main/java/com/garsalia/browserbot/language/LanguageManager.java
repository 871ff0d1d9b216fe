/*
 * Keeps the app's language: a fixed table of offered languages, and static helpers that save a
 * language code, switch the default locale and the activity's resource configuration to it, and
 * load flag drawables by name. The static home is set only by init and is used by getFlagDrawable,
 * refreshFlag and sendWrongTranslationEmail, so init must run first; before that they end in their
 * catch blocks or do nothing. setLanguage applies a language without a restart, while the picker
 * dialog asks for one.
 */
package com.garsalia.browserbot.language;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.garsalia.browserbot.BrowserBotUtils;
import com.garsalia.browserbot.R;
import com.garsalia.browserbot.SettingsStore;
import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.data.LanguageOption;
import com.garsalia.browserbot.home.Home;

import java.util.LinkedHashMap;
import java.util.Locale;

public class LanguageManager {

    private static Home home = null;

    /**
     * getCurrentFlag looks keys up by Locale.getLanguage(), which on Android reports Hebrew and
     * Indonesian as iw and in, so those are the keys that match them. Each value holds the name in
     * its own language and the flag's drawable name.
     */
    @SuppressWarnings("serial")
    public static final LinkedHashMap<String, LanguageOption> LANGUAGES = new LinkedHashMap<String, LanguageOption>() {{

        put("da", new LanguageOption("Dansk", "icon_dk"));
        put("de", new LanguageOption("Deutsch", "icon_de"));
        put("en", new LanguageOption("English", "icon_usen"));
        put("es", new LanguageOption("Español", "icon_es"));
        put("el", new LanguageOption("Ελληνικά", "icon_gr"));
        put("fr", new LanguageOption("Français", "icon_fr"));
        put("in", new LanguageOption("Indonesia", "icon_id"));
        put("is", new LanguageOption("Íslenska", "icon_is"));
        put("it", new LanguageOption("Italiano", "icon_it"));
        put("hu", new LanguageOption("Magyar", "icon_hu"));
        put("nl", new LanguageOption("Nederlands", "icon_nl"));
        put("no", new LanguageOption("Norsk", "icon_no"));
        put("pl", new LanguageOption("Polski", "icon_pl"));
        put("pt", new LanguageOption("Português", "icon_pt"));
        put("ru", new LanguageOption("Русский", "icon_ru"));
        put("fi", new LanguageOption("Suomi", "icon_fi"));
        put("sv", new LanguageOption("Svenska", "icon_se"));
        put("tr", new LanguageOption("Türkçe", "icon_tr"));
        put("uk", new LanguageOption("Українська", "icon_uk"));
        put("iw", new LanguageOption("עברית\u200e", "icon_il"));
        put("ar", new LanguageOption("اللغة العربية", "icon_ae"));
        put("zh", new LanguageOption("中文", "icon_cn"));
        put("ja", new LanguageOption("日本語", "icon_jp"));
        put("ko", new LanguageOption("한국어", "icon_kr"));

    }};

    /**
     * Trims and lower-cases the name and looks it up as a drawable in the app package, so "
     * Icon_DE" finds icon_de. An unknown name gives id 0, and loading id 0 throws, so the result
     * is null then, as it is before init has set home.
     */
    public static Drawable getFlagDrawable(String key) {
        Drawable icon = null;

        try {
            int resId = home.getResources().getIdentifier(
                    key.trim().toLowerCase(),
                    "drawable",
                    home.getPackageName()
            );

            icon = home.getResources().getDrawable(resId);
        } catch (Exception ignored) {

        }

        return icon;
    }

    /**
     * Reads the process default locale, which applyLanguage overwrites, so once a language has
     * been applied this returns that language, not the device's original one.
     */
    public static String getDeviceLanguage() {
        try {
            if (Locale.getDefault() != null &&
                    Locale.getDefault().getLanguage() != null) {
                return Locale.getDefault().getLanguage();
            }
        } catch (Exception ignored) {

        }

        return "en";
    }

    public static void restartActivity(Activity activity) {
        if (activity != null) {
            try {
                activity.recreate();
            } catch (Exception ignored2) {
            }
        }
    }

    /**
     * Does nothing when the view is null or init has not run, and keeps the current image when no
     * flag resolves.
     */
    public static void refreshFlag(ImageView imageView) {
        try {
            if (imageView != null && home != null) {
                Drawable flag = getCurrentFlag();

                if (flag != null)
                    imageView.setImageDrawable(flag);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Stores the activity for later resource lookups, then reapplies the saved language without a
     * restart; an empty saved value becomes the device language.
     */
    public static void init(Home mainActivity) {
        try {
            home = mainActivity;
            AppSettings settings = SettingsStore.getSettings();
            setLanguage(mainActivity, settings.language);
        } catch (Exception ignored) {

        }
    }

    public static void setLanguage(Home mainActivity, String language) {
        applyLanguage(mainActivity, language, false);
    }

    /**
     * A null or empty code falls back to the device language, so "" on a German-locale device
     * gives "de". The code is saved first, then the default locale and the activity's resource
     * configuration switch to it; any failure is caught and skips the steps after it.
     */
    public static void applyLanguage(Home mainActivity, String language, boolean restart) {
        try {
            AppSettings settings = SettingsStore.getSettings();

            if (language == null || language.isEmpty()) {
                language = getDeviceLanguage();
            }

            settings.language = language;

            SettingsStore.saveSettings(settings);

            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            mainActivity.getResources().updateConfiguration(config, mainActivity.getResources().getDisplayMetrics());

            if (restart)
                restartActivity(mainActivity);
        } catch (Exception ignored) {

        }
    }

    /**
     * The subject carries the current language code and the body quotes three app strings resolved
     * in the current locale, so the reader sees them as the user does; if no app can handle the
     * chooser, a no-mail-client notice is shown instead.
     */
    public static void sendWrongTranslationEmail() {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setType("message/rfc822");

            AppSettings settings = SettingsStore.getSettings();

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Browser Bot Wrong Translations - " + settings.language);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "The following translations are incorrect and should be updated with " +
                    "the following:\n\n" +
                    "[Please use the following format]\n" +
                    "Wrong translation -> Correct translation\n\n" +
                    "------------------------------\n\n" +
                    "From Google Translate:\n" +
                    SettingsStore.getString(R.string.emailBody1) + "\n\n" +
                    SettingsStore.getString(R.string.emailBody2) + "\n" +
                    SettingsStore.getString(R.string.emailBody3) + "\n\n" +
                    "------------------------------\n\n");
            emailIntent.setData(Uri.parse("mailto:translations@mail.example"));

            try {
                home.startActivity(Intent.createChooser(emailIntent, SettingsStore.getString(R.string.sendMail)));
            } catch (ActivityNotFoundException e) {
                BrowserBotUtils.showNoEmailClient(home);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Uses the language of the current resource configuration, so "pt" gives icon_pt; a code
     * missing from LANGUAGES, such as "vi", or an empty icon name falls back to the English
     * entry's flag.
     */
    private static Drawable getCurrentFlag() {
        Drawable flag = null;

        try {
            String code = home.getResources().getConfiguration().locale.getLanguage().toLowerCase();
            LanguageOption setting = LanguageManager.LANGUAGES.get(code);

            if (setting != null &&
                    !setting.iconName.isEmpty()) {
                flag = getFlagDrawable(setting.iconName);
            } else {
                LanguageOption defLang = LanguageManager.LANGUAGES.get("en");
                flag = getFlagDrawable(defLang.iconName);
            }
        } catch (Exception e) {

        }

        return flag;
    }
}
