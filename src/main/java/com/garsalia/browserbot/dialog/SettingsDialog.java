/*
 * Builds and runs the settings dialog for the Home browser screen: it binds each control to a
 * field of the shared AppSettings, and most controls save their change at once through
 * SettingsStore. Opening the dialog pauses RefreshScheduler and records how much of the countdown
 * was left. Closing goes through applySettings, which either resumes that countdown or starts a
 * new one. show() must run first, because it supplies the Home instance that serves as the
 * dialog's context and as the target for page loads and status-bar changes. Because fields are
 * saved as they change, closing or cancelling never rolls back an edit.
 */
package com.garsalia.browserbot.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garsalia.browserbot.BrowserBotUtils;
import com.garsalia.browserbot.FontStyler;
import com.garsalia.browserbot.R;
import com.garsalia.browserbot.RefreshScheduler;
import com.garsalia.browserbot.SettingsStore;
import com.garsalia.browserbot.home.Home;
import com.garsalia.browserbot.language.LanguageDialog;
import com.garsalia.browserbot.language.LanguageManager;

/**
 * Settings dialog whose views and state fields come from SettingsView; every path out of the
 * dialog ends in applySettings.
 */
public class SettingsDialog extends SettingsView {

    /**
     * Closes the dialog and restarts the refresh timer if needed. newCountdown is true only from
     * saveAndClose, and then a new countdown is always scheduled; cancel passes false so a paused
     * countdown can resume.
     */
    private void applySettings(boolean newCountdown) {

        // The checkbox is read, not the saved flag; both are kept equal by the autoRefreshCheck
        // listener.
        if (autoRefreshCheck.isChecked()) {
            // If the scheduler is already running, it is left as it is.
            if (RefreshScheduler.isStopped()) {
                // refreshDelay is set to -1 whenever the timing is reset (timer toggled, banner
                // refreshed, page launched), so a reset always leads to a fresh schedule. For
                // example, with refreshDelay = 0 or -1 the countdown restarts from the settings; with
                // refreshDelay = 4000 and newCountdown = false it resumes.
                if ((refreshDelay <= 0 || newCountdown)) {
                    RefreshScheduler.scheduleFromSettings();
                } else {
                    // Resume the countdown where it was paused
                    RefreshScheduler.startScheduler(delayMillis, refreshDelay / delayMillis
                            , SettingsStore.getSettings().refreshValue, true);
                }
            }
        } else {
            // With the timer off, no schedule is started and Home only shows its disabled text.
            home.setRefreshDisabledText();
        }

        // The status-bar checkbox only saves its value, so the top bar changes here, when the
        // dialog closes.
        home.statusBarTop.setVisibility(SettingsStore.getSettings().statusBar?View.VISIBLE:View.GONE);

        // Cleared as the dialog closes; setup set it when the dialog opened.
        home.settingsOpen = false;
        dialog.dismiss();
    }

    /**
     * Order matters: createDialog creates `dialog` and sets its layout, and the listeners below
     * call dialog.findViewById and pass `dialog` on, so it must exist before them.
     */
    private void setup() {
        createDialog();

        bindViews();

        // Runs before updateBanner, which later overwrites the timer label visibility set here.
        loadState();

        bindListeners();

        updateBanner();

        prepareLayout(home);

        // Stays true until applySettings clears it on close.
        home.settingsOpen = true;
    }


    /**
     * Label visibility follows the saved autoRefresh flag, replacing loadState's choice based on
     * remaining time.
     */
    private void updateBanner() {
        nextRefreshText.setVisibility(SettingsStore.getSettings().autoRefresh ? View.VISIBLE : View.GONE);
        nextRefreshText.setText(nextRefreshMessage());

        updateCloseLabel();
    }

    /**
     * Rebuilt whenever the refresh target or hard refresh changes, so the label matches what a
     * save-and-close will do.
     */
    private void updateCloseLabel() {
        closeAndRefreshButton.setText(SettingsStore.getString(R.string.closeAmp) + " " + BrowserBotUtils.refreshButtonLabel());
    }

    /**
     * Pauses the countdown and takes a snapshot of it so applySettings can later resume from the
     * same point.
     */
    private void loadState() {
        // The scheduler is stopped before getRemaining is read, so the snapshot is the paused
        // value that the resume path in applySettings expects.
        RefreshScheduler.stopScheduler();

        refreshDelay = RefreshScheduler.getRemaining();
        delayMillis = RefreshScheduler.delayMillis;
        ratio = RefreshScheduler.ratio;
        // Shown only when time is left on the countdown; updateBanner changes this later in setup.
        nextRefreshText.setVisibility(refreshDelay > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Creates a full-screen Dialog with no title on top of home, using the settings layout.
     */
    private void createDialog() {
        dialog = new Dialog(home);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If this fails, the exception is ignored and the default window background stays.
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) { }

        dialog.setContentView(R.layout.settings);

        // Back or an outside tap takes the same path as the close button, so a paused countdown
        // resumes instead of being rescheduled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });

        // Set after setContentView so the layout fills the whole window.
        dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Wires every control. Most checkbox listeners follow the same pattern: read the current
     * AppSettings, change one field, save it. Every change is therefore stored right away and is
     * kept even if the dialog is cancelled.
     */
    private void bindListeners() {
        timerActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ResetActionsDialog().show(home);
            }
        });

        clearDataNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClearDataDialog().show(home);
            }
        });

        flagImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gets the settings dialog as well as home, unlike the other dialogs opened from
                // here.
                new LanguageDialog().show(home, dialog);
            }
        });

        localeWrongTranslationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the wrong-translation email from LanguageManager; no dialog state
                // changes.
                LanguageManager.sendWrongTranslationEmail();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        closeAndRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only path that forces a reload and a fresh countdown.
                saveAndClose();
            }
        });

        // Loads the saved website in the WebView now, or shows the error page if loading can't go
        // ahead, then closes the dialog.
        launchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                if (autoRefreshCheck.isChecked()) {
                    // The start time is resynced only when the timer box is checked.
                    RefreshScheduler.syncStartTime();
                }
                // The terms check comes before the URL check, so with terms not yet accepted the
                // error page shows even if a website is set.
                if (!SettingsStore.getSettings().termsAccepted) {
                    BrowserBotUtils.showExitAndAcceptTerms(home);
                    home.showErrorPage();

                } else if (settings.url.trim().isEmpty()) {
                    home.showErrorPage();

                } else {
                    BrowserBotUtils.applyClearOnExit(home);
                    home.showWebPage();
                    // The raw saved text goes through normalizeUrl and is sent with the
                    // do-not-track headers.
                    home.webView.loadUrl(BrowserBotUtils.normalizeUrl(settings.url)
                            , BrowserBotUtils.doNotTrackHeaders());
                }
                // refreshDelay becomes -1 before cancel, so applySettings(false) schedules a new
                // countdown rather than resuming the old one.
                resetProgress();
                cancel();
            }
        });

        userAgentHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserBotUtils.showUserAgentInfo(home);
            }
        });

        doNotTrackHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserBotUtils.showDoNotTrackInfo(home);
            }
        });

        userAgentDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills in the default user agent, which the text watcher then saves.
                resetUserAgent();
            }
        });

        creditsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserBotUtils.showCredits(home);
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserBotUtils.showTerms(home);
            }
        });

        terminateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks Home's exit question; the settings dialog is not dismissed here first.
                BrowserBotUtils.showExitDialog(home);
            }
        });

        rememberMeCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.rememberMe = isChecked;
                SettingsStore.saveSettings(settings);
            }
        });

        // Called after every edit, so the delay is checked and saved on each keystroke.
        refreshValueInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(android.text.Editable s) {
                updateDelay();
            }
        });

        // The four URL and user-agent fields save their full text on every edit; nothing is saved
        // on close.
        redirectOnExitUrlInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(android.text.Editable s) {
                saveExitUrl();
            }
        });
        urlInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(android.text.Editable s) {
                saveWebsite();
            }
        });
        refreshSpecificUrlInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(android.text.Editable s) {
                saveRefreshSpecificUrl();
            }
        });
        userAgentInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(android.text.Editable s) {
                saveUserAgent();
            }
        });

        refreshRadioGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
                // The checked RadioButton is found by id so it can be compared by identity with
                // refreshSpecificRadio and refreshCurrentRadio below.
                android.widget.RadioButton checked = (android.widget.RadioButton) dialog.findViewById(checkedId);
                refreshSpecificUrlInput.setEnabled(checked == refreshSpecificRadio);
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();

                // refreshCurrentPage is true only when the current-page button is checked.
                settings.refreshCurrentPage = checked == refreshCurrentRadio;

                SettingsStore.saveSettings(settings);

                // hardRefreshCheck shows only for the current page and refreshSpecificUrlInput only for a specific URL, so
                // only one of the two is ever visible after a change.
                hardRefreshCheck.setVisibility(checked==refreshCurrentRadio?View.VISIBLE:View.GONE);

                refreshSpecificUrlInput.setVisibility(checked==refreshSpecificRadio?View.VISIBLE:View.GONE);


                updateCloseLabel();
            }
        });

        redirectOnExitCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.exitUrlEnabled = isChecked;
                SettingsStore.saveSettings(settings);
                // The visibility is read back from the checkbox, which equals isChecked here.
                redirectOnExitLayout.setVisibility(redirectOnExitCheck.isChecked() ? View.VISIBLE : View.GONE);
            }
        });

        userAgentCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.customUserAgent = isChecked;
                SettingsStore.saveSettings(settings);
                userAgentInnerLayout.setVisibility(userAgentCheck.isChecked() ? View.VISIBLE : View.GONE);
                // Called after the save, so the WebView gets the new customUserAgent value.
                BrowserBotUtils.applyUserAgent(home);
            }
        });

        enableCookiesCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.enableCookies = isChecked;
                SettingsStore.saveSettings(settings);
                BrowserBotUtils.applyCookiePolicy();

                // The clear-on-exit option is shown only while cookies are enabled; its saved
                // value is kept while it is hidden.
                clearCookiesCheck.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        enableCachingCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.enableCaching = isChecked;
                SettingsStore.saveSettings(settings);
                // applyCacheSettings runs after the save so it reads the new enableCaching value.
                BrowserBotUtils.applyCacheSettings(home);
                clearCacheCheck.setVisibility(isChecked?View.VISIBLE:View.GONE);

            }
        });

        // Show/hide sections: each click flips a GONE section to VISIBLE and the reverse, and
        // swaps the caret icon to match. Only the refresh and website sections do more than that.
        browserConfigInnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = browserConfigExpandedLayout.getVisibility() == View.GONE;
                browserConfigExpandedLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                browserConfigIcon.setImageResource(show ? R.drawable.caret_down : R.drawable.caret_right);
            }
        });

        refreshSettingsInnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = refreshSettingsExpandedLayout.getVisibility() == View.GONE;
                refreshSettingsExpandedLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                refreshSettingsIcon.setImageResource(show ? R.drawable.caret_down : R.drawable.caret_right);
                // The refresh section's header text depends on whether it is now expanded.
                refreshSettingsToggle.setText(BrowserBotUtils.getCollapsedSummary(show));
            }
        });

        browserDataInnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = browserDataExpandedLayout.getVisibility() == View.GONE;
                browserDataExpandedLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                browserDataIcon.setImageResource(show ? R.drawable.caret_down : R.drawable.caret_right);
            }
        });

        // Unlike the other three sections, this expanded state is saved, and the header changes between an
        // input prompt and a summary of the entered site.
        enterSiteInnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = enterSiteExpandedLayout.getVisibility() == View.GONE;
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.enterSiteExpanded = show;
                SettingsStore.saveSettings(settings);

                enterSiteExpandedLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                enterSiteIcon.setImageResource(show ? R.drawable.caret_down : R.drawable.caret_right);
                // An empty saved website is shown as the not-applicable text. A website made only
                // of spaces is not empty here, so it is shown as is.
                String w = SettingsStore.getSettings().url.isEmpty() ? SettingsStore.getString(R.string.notApplicable) : SettingsStore.getSettings().url;
                enterSiteToggle.setText(show ? SettingsStore.getString(R.string.enterAWebsite)
                : BrowserBotUtils.appendColon(SettingsStore.getString(R.string.enteredWebsiteColon)) + w);
            }
        });

        refreshWifiCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.refreshWifi = isChecked;
                SettingsStore.saveSettings(settings);
            }
        });

        // hardRefreshCheck is itself a checkable control; its value changes the close label.
        hardRefreshCheck.setOnCheckedChangeListener(new android.widget.CompoundButton
                        .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.forceReload = isChecked;
                SettingsStore.saveSettings(settings);
                updateCloseLabel();
            }
        });

        javascriptCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.javascript = isChecked;
                SettingsStore.saveSettings(settings);
                // JavaScript and image loading are also pushed to the live WebView, so they take
                // effect before the dialog closes.
                home.webView.getSettings().setJavaScriptEnabled(isChecked);
            }
        });

        imageLoadingCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.loadImages = isChecked;
                SettingsStore.saveSettings(settings);
                home.webView.getSettings().setLoadsImagesAutomatically(isChecked);
            }
        });

        doNotTrackCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.doNotTrack = isChecked;
                SettingsStore.saveSettings(settings);
            }
        });

        clearCacheCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.clearCache = isChecked;
                SettingsStore.saveSettings(settings);
            }
        });

        clearCookiesCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.clearCookies = isChecked;
                SettingsStore.saveSettings(settings);
            }
        });

        clearHistoryCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.clearHistory = isChecked;
                SettingsStore.saveSettings(settings);
            }
        });

        clearFormDataCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.clearFormData = isChecked;
                SettingsStore.saveSettings(settings);
            }
        });

        clearSslPreferencesCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.clearSslPreferences = isChecked;
                SettingsStore.saveSettings(settings);
            }
        });

        clearMatchesCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.clearMatches = isChecked;
                SettingsStore.saveSettings(settings);
            }
        });

        // Only saved here; applySettings applies it to Home's status bar when the dialog closes.
        statusBarCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.statusBar = isChecked;
                SettingsStore.saveSettings(settings);
            }
        });

        redirectWifiCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.redirectWifi = isChecked;
                SettingsStore.saveSettings(settings);
            }
        });

        // Turning the timer on resyncs the start time and updates the banner. Turning it off stops
        // the scheduler. Either way refreshDelay becomes -1, so closing starts a new countdown
        // instead of resuming.
        autoRefreshCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(android.widget.CompoundButton buttonView,
                                                   boolean isChecked) {
                com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
                settings.autoRefresh = isChecked;
                SettingsStore.saveSettings(settings);

                enableRefreshLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // The launch button's text depends on whether the timer is on.
                launchCloseButton.setText(BrowserBotUtils.launchLabel(isChecked));
                if (isChecked) {
                    refreshBanner();
                } else {
                    RefreshScheduler.stopScheduler();
                }
                refreshDelay = -1;
                nextRefreshText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        refreshIntervalSpinner.setOnItemSelectedListener(new android.widget.AdapterView
                .OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view,
                                       int position, long id) {
                // The row id of the chosen item is its unit index: seconds, minutes, hours, days.
                BrowserBotUtils.setIntervalUnitIndex(id);
                ((TextView)view).setTypeface(FontStyler.loadFont(home));
                // Runs again because the minimum delay depends on the unit. For example, switching
                // to seconds with "2" entered raises a delay below 5 up to 5.
                updateDelay();
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) { }
        });
    }

    /**
     * Resyncs the start time and shows the closing message. Clearing refreshDelay makes the next
     * close schedule a new countdown.
     */
    private void refreshBanner() {
        RefreshScheduler.syncStartTime();
        nextRefreshText.setText(closingRefreshMessage());
        refreshDelay = -1;
    }

    /**
     * Same as refreshBanner but leaves the timer label unchanged.
     */
    private void resetProgress() {
        RefreshScheduler.syncStartTime();
        refreshDelay = -1;
    }

    private void saveExitUrl() {

        com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
        // Joining with "" turns the Editable into a String for storage.
        settings.exitUrl = "" + redirectOnExitUrlInput.getText();
        SettingsStore.saveSettings(settings);
    }

    private void saveWebsite() {

        com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
        settings.url = "" + urlInput.getText();
        SettingsStore.saveSettings(settings);
    }

    private void saveRefreshSpecificUrl() {

        com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
        settings.refreshSpecificUrl = "" + refreshSpecificUrlInput.getText();
        SettingsStore.saveSettings(settings);
    }

    private void saveUserAgent() {

        com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
        settings.userAgent = "" + userAgentInput.getText();
        SettingsStore.saveSettings(settings);
    }

    private void resetUserAgent() {

        // setText fires userAgentInput's TextWatcher, which calls saveUserAgent, so the default
        // value is saved too.
        userAgentInput.setText(SettingsStore.getString(com.garsalia.browserbot.R.string.userAgentDefaultValue));
    }

    /**
     * Checks the interval text against a minimum for its unit (5 for seconds, 1 for other units)
     * and saves refreshValue. Input below the minimum does not replace a valid stored value; it
     * only raises a stored value that is under the minimum.
     */
    private void updateDelay() {

        com.garsalia.browserbot.data.AppSettings settings = SettingsStore.getSettings();
        String sValue = refreshValueInput.getText().toString().trim();
        // Seconds are recognised by the literal "seconds" or the localized seconds string,
        // compared in lowercase, so both stored forms count.
        boolean second = settings.intervalUnit.toLowerCase().equals("seconds")
                || settings.intervalUnit.toLowerCase().equals(SettingsStore.getString(com.garsalia.browserbot.R.string.seconds).toLowerCase());

        // Seconds need at least 5, other units at least 1
        if (sValue.isEmpty()) {
            // An empty box resets the delay to the minimum: 5 for seconds, 1 otherwise.
            settings.refreshValue = second ? 5 : 1;
        } else if (second && BrowserBotUtils.parseIntSafe(sValue) < 5) {
            // For example, typing "3" in seconds with a stored delay of 10 keeps 10, while a
            // stored delay of 2 becomes 5.
            if (settings.refreshValue < 5) {
                settings.refreshValue = 5;
            }
        } else if (BrowserBotUtils.parseIntSafe(sValue) <= 0) {
            // Values that are zero, negative, or that parseIntSafe can't read end up here. For
            // example, "0" in minutes keeps a stored delay of 3, and a stored delay of 0 becomes
            // 1.
            if (settings.refreshValue < 1) {
                settings.refreshValue = 1;
            }
        } else {
            // In range: for example, "12" saves 12, whatever the unit.
            settings.refreshValue = BrowserBotUtils.parseIntSafe(sValue);
        }

        // The first call after isLoaded is false does not touch the banner; every later
        // call refreshes it.
        if (isLoaded) {
            refreshBanner();
        }
        isLoaded = true;
        // The save is last, so it stores the value after the checks above.
        SettingsStore.saveSettings(settings);
    }

    /**
     * Resyncs the start time, reloads the page now, then closes with newCountdown = true so a new
     * countdown is always scheduled.
     */
    private void saveAndClose() {

        RefreshScheduler.syncStartTime();
        RefreshScheduler.reloadNow();

        applySettings(true);
    }

    /**
     * Closes without reloading; with newCountdown = false a paused countdown with time left
     * resumes.
     */
    private void cancel() {

        applySettings(false);
    }

    /**
     * Entry point; home must be set before setup, because createDialog uses it as the Dialog's
     * context.
     */
    public void show(Home home) {
        this.home = home;
        setup();

        // Shown only after setup has wired everything and stopped the scheduler.
        dialog.show();
    }
}
