/*
 * Holds every widget of the settings dialog and fills them from the saved settings when the dialog
 * opens. The class does not build the Dialog itself. Callers must assign dialog, with its content
 * view already set, before bindViews, and call prepareLayout after it. bindViews first looks up
 * all the views and then copies checkbox and text values from one settings snapshot. It then works
 * out the visibility of dependent rows, the collapsed state of the four sections, the header
 * summaries and the spinner position for the refresh unit. Two helpers build the next-refresh
 * message: one from the refreshDelay field and one from the saved interval.
 */
package com.garsalia.browserbot.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garsalia.browserbot.BrowserBotUtils;
import com.garsalia.browserbot.FontStyler;
import com.garsalia.browserbot.R;
import com.garsalia.browserbot.SettingsStore;
import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.home.Home;
import com.garsalia.browserbot.language.LanguageManager;

public class SettingsView
{
	// =======================================================================
	// Fields
	// =======================================================================
	protected boolean isLoaded = false;
	
	/**
	 * Assigned from outside. bindViews calls findViewById on it, so it must hold the settings
	 * content view before that call, or the first lookup throws NullPointerException.
	 */
	public Dialog dialog = null;
	
	// =======================================================================
	// Access Fields
	// =======================================================================
	public double refreshDelay = -1;
	public int delayMillis = -1;
	public double ratio = -1;
	
	// Widgets
	public EditText refreshSpecificUrlInput;
	public EditText urlInput;
	public EditText userAgentInput;
	public EditText redirectOnExitUrlInput;
	public EditText refreshValueInput;
	public CheckBox rememberMeCheck;
	public CheckBox autoRefreshCheck;
	public CheckBox redirectOnExitCheck;
	public CheckBox redirectWifiCheck;
	public CheckBox statusBarCheck;
	public CheckBox javascriptCheck;
	public CheckBox imageLoadingCheck;
	public CheckBox doNotTrackCheck;
	public Button timerActionButton;
	public Button clearDataNowButton;
	public Button launchCloseButton;
	public Button closeAndRefreshButton;
	public Button closeButton;
	public Button goUrlButton;
	
	public LinearLayout redirectOnExitLayout;
	public LinearLayout closeLayout;
	public LinearLayout enableRefreshLayout;
	public LinearLayout logoutActionLayout;
	public LinearLayout userAgentInnerLayout;
	public LinearLayout browserConfigExpandedLayout;
	public LinearLayout refreshSettingsExpandedLayout;
	public LinearLayout browserDataExpandedLayout;
	public LinearLayout enterSiteExpandedLayout;
	public LinearLayout browserConfigInnerLayout;
	public LinearLayout refreshSettingsInnerLayout;
	public LinearLayout browserDataInnerLayout;
	public LinearLayout enterSiteInnerLayout;
	
	public ScrollView settingsScrollView;
	
	public Spinner refreshIntervalSpinner;
	
	public RadioGroup refreshRadioGroup;
	public RadioButton refreshCurrentRadio;
	public RadioButton refreshSpecificRadio;

	public TextView nextRefreshText;
	public TextView localeWrongTranslationText;
	public TextView creditsText;
	public TextView termsText;
	public TextView terminateText;
	public TextView termsYearText;
	
	public TextView browserConfigToggle;
	public TextView enterSiteToggle;
	public TextView refreshSettingsToggle;
	
	public ImageView userAgentDefaultButton;
	public ImageView userAgentHelpButton;
	public ImageView doNotTrackHelpButton;
	public ImageView flagImage;
	
	/**
	 * Caret icons for the section headers: caret_down marks an expanded section and caret_right a
	 * collapsed one.
	 */
	public ImageView browserConfigIcon;
	public ImageView refreshSettingsIcon;
	public ImageView browserDataIcon;
	public ImageView enterSiteIcon;

	public CheckBox userAgentCheck;
	public CheckBox hardRefreshCheck;
	public CheckBox refreshWifiCheck;
	
	public CheckBox enableCookiesCheck;
	public CheckBox enableCachingCheck;
	public CheckBox clearCookiesCheck;
	public CheckBox clearCacheCheck;
	public CheckBox clearHistoryCheck;
	public CheckBox clearFormDataCheck;
	public CheckBox clearSslPreferencesCheck;
	public CheckBox clearMatchesCheck;

	// Content
	public Home home;

	// =======================================================================
	// Methods
	// =======================================================================
	
	protected void bindViews()
	{
		// Every lookup happens before any value is set, because the code below writes through
		// these fields. An id missing from the content view leaves its field null, and the
		// matching call below then throws.
		goUrlButton = (Button)dialog.findViewById(R.id.goUrlBtn);
		userAgentDefaultButton = (ImageView)dialog.findViewById(R.id.userAgentDefaultBtn);
		urlInput = (EditText)dialog.findViewById(R.id.urlInput);
		userAgentInput = (EditText)dialog.findViewById(R.id.userAgentInput);
		refreshValueInput = (EditText)dialog.findViewById(R.id.refreshValue);
		redirectOnExitUrlInput = (EditText)dialog.findViewById(R.id.redirectOnExitURL);
		refreshSpecificUrlInput = (EditText)dialog.findViewById(R.id.refreshSpecificURL);
		rememberMeCheck = (CheckBox)dialog.findViewById(R.id.rememberMeCheck);
		autoRefreshCheck = (CheckBox)dialog.findViewById(R.id.autoRefreshCheck);
		redirectWifiCheck = (CheckBox)dialog.findViewById(R.id.redirectWifiCheck);
		redirectOnExitCheck = (CheckBox)dialog.findViewById(R.id.redirectOnExitCheck);
		userAgentCheck = (CheckBox)dialog.findViewById(R.id.userAgentCheck);
		hardRefreshCheck = (CheckBox)dialog.findViewById(R.id.hardRefreshCheck);
		refreshWifiCheck = (CheckBox)dialog.findViewById(R.id.refreshWifiCheck);
		javascriptCheck = (CheckBox)dialog.findViewById(R.id.javascriptCheck);
		imageLoadingCheck = (CheckBox)dialog.findViewById(R.id.imageLoadingCheck);
		doNotTrackCheck = (CheckBox)dialog.findViewById(R.id.doNotTrackCheck);
		enableCookiesCheck = (CheckBox)dialog.findViewById(R.id.enableCookiesCheck);
		enableCachingCheck = (CheckBox)dialog.findViewById(R.id.enableCachingCheck);
		clearCookiesCheck = (CheckBox)dialog.findViewById(R.id.clearCookiesCheck);
		clearCacheCheck = (CheckBox)dialog.findViewById(R.id.clearCacheCheck);
		clearHistoryCheck = (CheckBox)dialog.findViewById(R.id.clearHistoryCheck);
		clearFormDataCheck = (CheckBox)dialog.findViewById(R.id.clearFormDataCheck);
		clearSslPreferencesCheck = (CheckBox)dialog.findViewById(R.id.clearSslPreferencesCheck);
		clearMatchesCheck = (CheckBox)dialog.findViewById(R.id.clearMatchesCheck);
		logoutActionLayout = (LinearLayout)dialog.findViewById(R.id.logoutActionLayout);
		launchCloseButton = (Button)dialog.findViewById(R.id.launchCloseBtn);
		timerActionButton = (Button)dialog.findViewById(R.id.timerActionBtn);
		clearDataNowButton = (Button)dialog.findViewById(R.id.clearDataNowBtn);
		closeButton = (Button)dialog.findViewById(R.id.close);
		closeAndRefreshButton = (Button)dialog.findViewById(R.id.closeAndRefresh);		
		enableRefreshLayout = (LinearLayout)dialog.findViewById(R.id.enableRefreshLayout);
		closeLayout = (LinearLayout)dialog.findViewById(R.id.closeLayout);
		redirectOnExitLayout = (LinearLayout)dialog.findViewById(R.id.redirectOnExitLayout);
		userAgentInnerLayout = (LinearLayout)dialog.findViewById(R.id.userAgentInnerLayout);
		browserConfigExpandedLayout = (LinearLayout)dialog.findViewById(R.id.browserConfigExpanded);
		refreshSettingsExpandedLayout = (LinearLayout)dialog.findViewById(R.id.refreshSettingsExpanded);
		browserDataExpandedLayout = (LinearLayout)dialog.findViewById(R.id.browserDataExpanded);
		enterSiteExpandedLayout = (LinearLayout)dialog.findViewById(R.id.enterSiteExpanded);
		browserConfigInnerLayout = (LinearLayout)dialog.findViewById(R.id.browserConfigInnerLayout);
		refreshSettingsInnerLayout = (LinearLayout)dialog.findViewById(R.id.refreshSettingsInnerLayout);
		browserDataInnerLayout = (LinearLayout)dialog.findViewById(R.id.browserDataInnerLayout);
		enterSiteInnerLayout = (LinearLayout)dialog.findViewById(R.id.enterSiteInnerLayout);
		settingsScrollView = (ScrollView)dialog.findViewById(R.id.settingsMainLayout);		
		refreshRadioGroup = (RadioGroup)dialog.findViewById(R.id.refreshRadioGroup);
		refreshSpecificRadio = (RadioButton)dialog.findViewById(R.id.refreshSpecificRadio);
		refreshCurrentRadio = (RadioButton)dialog.findViewById(R.id.refreshCurrentRadio);
		nextRefreshText = (TextView)dialog.findViewById(R.id.nextRefreshText);
		localeWrongTranslationText = (TextView)dialog.findViewById(R.id.localeWrongTranslation);
		creditsText = (TextView)dialog.findViewById(R.id.credits);
		termsText = (TextView)dialog.findViewById(R.id.terms);
		terminateText = (TextView)dialog.findViewById(R.id.terminate);
		flagImage = (ImageView)dialog.findViewById(R.id.flagImg);
		termsYearText = (TextView)dialog.findViewById(R.id.termsYear);
		browserConfigToggle = (TextView)dialog.findViewById(R.id.browserConfigToggle);
		enterSiteToggle = (TextView)dialog.findViewById(R.id.enterSiteToggle);
		refreshSettingsToggle = (TextView)dialog.findViewById(R.id.refreshSettingsToggle);
		refreshIntervalSpinner = (Spinner)dialog.findViewById(R.id.refreshEveryDDL);
		userAgentHelpButton = (ImageView)dialog.findViewById(R.id.userAgentHelpBtn);
		doNotTrackHelpButton = (ImageView)dialog.findViewById(R.id.doNotTrackHelpBtn);
		browserConfigIcon = (ImageView)dialog.findViewById(R.id.browserConfigIcon);
		refreshSettingsIcon = (ImageView)dialog.findViewById(R.id.refreshSettingsIcon);
		browserDataIcon = (ImageView)dialog.findViewById(R.id.browserDataIcon);
		enterSiteIcon = (ImageView)dialog.findViewById(R.id.enterSiteIcon);		
		statusBarCheck = (CheckBox)dialog.findViewById(R.id.statusBarCheck);
		
		// This one snapshot feeds all the value writes below.
		AppSettings settings = SettingsStore.getSettings();
		
		termsYearText.setText(BrowserBotUtils.getCopyrightYears());
		rememberMeCheck.setChecked(settings.rememberMe);
		autoRefreshCheck.setChecked(settings.autoRefresh);
		// The launch button label follows the saved auto-refresh flag.
		launchCloseButton.setText(BrowserBotUtils.launchLabel(settings.autoRefresh));
		urlInput.setText(settings.url);
		userAgentInput.setText(settings.userAgent);
		// Concatenating with an empty string turns the int into text. Passing the int directly
		// would make TextView treat it as a string resource id.
		refreshValueInput.setText("" + settings.refreshValue);
		refreshSpecificUrlInput.setText(settings.refreshSpecificUrl);
		redirectOnExitCheck.setChecked(settings.exitUrlEnabled);
		userAgentCheck.setChecked(settings.customUserAgent);
		enableCookiesCheck.setChecked(settings.enableCookies);
		enableCachingCheck.setChecked(settings.enableCaching);
		clearCookiesCheck.setChecked(settings.clearCookies);
		clearCacheCheck.setChecked(settings.clearCache);
		clearHistoryCheck.setChecked(settings.clearHistory);
		clearFormDataCheck.setChecked(settings.clearFormData);
		clearSslPreferencesCheck.setChecked(settings.clearSslPreferences);
		clearMatchesCheck.setChecked(settings.clearMatches);
		hardRefreshCheck.setChecked(settings.forceReload);
		javascriptCheck.setChecked(settings.javascript);
		imageLoadingCheck.setChecked(settings.loadImages);
		doNotTrackCheck.setChecked(settings.doNotTrack);
		// Current-page and specific-URL refreshing are mutually exclusive. When refreshCurrentPage
		// is true, the hard-refresh box shows and the URL field is hidden; when it is false, the
		// reverse. The two radio buttons and the URL field's enabled state follow the same flag.
		hardRefreshCheck.setVisibility(settings.refreshCurrentPage ? View.VISIBLE : View.GONE);
		refreshSpecificUrlInput.setVisibility(!settings.refreshCurrentPage ? View.VISIBLE : View.GONE);
		redirectOnExitUrlInput.setText(settings.exitUrl);
		redirectWifiCheck.setChecked(settings.redirectWifi);
		refreshWifiCheck.setChecked(settings.refreshWifi);
		refreshCurrentRadio.setChecked(settings.refreshCurrentPage);
		refreshSpecificRadio.setChecked(!settings.refreshCurrentPage);
		statusBarCheck.setChecked(settings.statusBar);
				
		refreshSpecificUrlInput.setEnabled(!settings.refreshCurrentPage);
		// Cleared on every open. Nothing in bindViews computes a next-refresh time.
		nextRefreshText.setText("");

		// Lowercased so the comparisons below ignore case; for example, a saved "Hours" still
		// matches "hours".
		String temp = settings.intervalUnit.toLowerCase();
		// Defaults to 1 (minutes), so a unit that matches none of the four cases below selects
		// minutes.
		int selectedIndx = 1;
		
		// Each dependent row shows only while its controlling option is on. For example, the
		// refresh options appear only with auto-refresh, and the clear-cookies box only while
		// cookies are enabled.
		enableRefreshLayout.setVisibility(!settings.autoRefresh ? View.GONE : View.VISIBLE);
		redirectOnExitLayout.setVisibility(!settings.exitUrlEnabled ? View.GONE : View.VISIBLE);
		userAgentInnerLayout.setVisibility(!settings.customUserAgent ? View.GONE : View.VISIBLE);
		clearCookiesCheck.setVisibility(!settings.enableCookies ? View.GONE : View.VISIBLE);
		clearCacheCheck.setVisibility(!settings.enableCaching ? View.GONE : View.VISIBLE);
		// Only the enter-site section keeps its saved expanded state. The other three always open
		// collapsed, with a right caret.
		enterSiteExpandedLayout.setVisibility(!settings.enterSiteExpanded ? View.GONE : View.VISIBLE);
		browserConfigExpandedLayout.setVisibility(View.GONE);
		refreshSettingsExpandedLayout.setVisibility(View.GONE);
		browserDataExpandedLayout.setVisibility(View.GONE);
		browserConfigIcon.setImageResource(R.drawable.caret_right);
		refreshSettingsIcon.setImageResource(R.drawable.caret_right);
		browserDataIcon.setImageResource(R.drawable.caret_right);
		enterSiteIcon.setImageResource(settings.enterSiteExpanded ? R.drawable.caret_down : R.drawable.caret_right);
		
		String website = "";
		
		// settings.url must be non-null here, since isEmpty is called on it. An empty URL is shown
		// as the not-applicable string rather than a blank.
		if(settings.url.isEmpty())
		{
			website = SettingsStore.getString(R.string.notApplicable);
		}
		else
		{
			website = settings.url;
		}
		
		// When expanded, the header shows the enter-a-website prompt. When collapsed, it shows the
		// entered-website label passed through appendColon, followed by the URL. For example, an
		// empty URL gives that label followed by the not-applicable text.
		enterSiteToggle.setText(settings.enterSiteExpanded ? SettingsStore.getString(R.string.enterAWebsite) : (BrowserBotUtils.appendColon(SettingsStore.getString(R.string.enteredWebsiteColon)) + website));
		// The refresh section always opens collapsed, matching the hidden
		// refreshSettingsExpandedLayout above, so its header gets the collapsed summary.
		refreshSettingsToggle.setText(BrowserBotUtils.getCollapsedSummary(false));

		// Each unit matches either its English name or its lowercased localized string, so both a
		// stored "seconds" and the translated word give index 0. The indices 0 to 3 assume the
		// spinner lists seconds, minutes, hours and days in that order.
		if (temp.equals("seconds") || temp.equals(SettingsStore.getString(R.string.seconds).toLowerCase()))
		{
			selectedIndx = 0;
		}
		else if (temp.equals("minutes") || temp.equals(SettingsStore.getString(R.string.minutes).toLowerCase()))
		{
			selectedIndx = 1;
		}
		else if (temp.equals("hours") || temp.equals(SettingsStore.getString(R.string.hours).toLowerCase()))
		{
			selectedIndx = 2;
		}
		else if (temp.equals("days") || temp.equals(SettingsStore.getString(R.string.days).toLowerCase()))
		{
			selectedIndx = 3;
		}

		// Example: a saved unit of "Days" lowercases to "days", matches the fourth case and
		// selects index 3.
		refreshIntervalSpinner.setSelection(selectedIndx);
		LanguageManager.refreshFlag(flagImage);
		// The wrong-translation note shows for every language code except exactly "en".
		// settings.language must be non-null for equals to be called on it.
		localeWrongTranslationText.setVisibility(!settings.language.equals("en") ? View.VISIBLE : View.GONE);
	}

	protected void prepareLayout(Home home)
	{
		// Uses settingsScrollView, which bindViews sets, so this has to run after bindViews.
		FontStyler.applyFonts(home, settingsScrollView);
	}
	
	protected String nextRefreshMessage()
	{
		// Formats the current refreshDelay field rather than the saved settings, so the message
		// reflects whatever delay was last stored in that field.
		return SettingsStore.getFormattedString(R.string.nextRefreshInXAfterClosingSettings, BrowserBotUtils.formatDuration(refreshDelay));
	}

	protected String closingRefreshMessage()
	{
		// Unlike nextRefreshMessage, this takes the duration from the saved settings: unitToMillis
		// of the saved unit times refreshValue. For example, if unitToMillis returns 60000 and
		// refreshValue is 5, formatDuration receives 300000. Both messages use the same string
		// resource and differ only in where the duration comes from.
		AppSettings settings = SettingsStore.getSettings();
		
		return SettingsStore.getFormattedString(R.string.nextRefreshInXAfterClosingSettings, BrowserBotUtils.formatDuration(BrowserBotUtils.unitToMillis(settings.intervalUnit) * settings.refreshValue));
	}
}
