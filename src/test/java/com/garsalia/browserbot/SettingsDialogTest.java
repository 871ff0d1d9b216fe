/*
 * Opens the settings dialog over chosen saved settings and checks that every control starts from
 * them, that each change is saved and applied at once, that the interval value keeps a minimum per
 * unit, that section headers fold and summarize, and what each closing button does to the page and
 * the countdown. Opening the dialog stops the scheduler, and Back or the closing buttons restart
 * it.
 */
package com.garsalia.browserbot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garsalia.browserbot.data.AppSettings;

import org.junit.Test;

public class SettingsDialogTest extends AppTestBase {

	private Dialog dialog;

	private Dialog open(AppSettings settings) {
		start(settings);
		// The Menu key opens the dialog just as a tap on the status bar does.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		dialog = settingsDialog();
		return dialog;
	}

	private CheckBox box(int id) {
		return (CheckBox) dialog.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private int caret(int id) {
		// The caret icons show caret_right when a section is folded and caret_down when it is
		// open.
		return drawableRes(dialog.findViewById(id));
	}

	private static AppSettings autoRefreshOn() {
		AppSettings settings = remembered("example.com");
		settings.autoRefresh = true;
		return settings;
	}

	@Test
	public void opensWithTheSavedValuesAndPausesTheCountdown() {
		AppSettings settings = autoRefreshOn();
		settings.refreshValue = 7;
		settings.intervalUnit = "hours";
		settings.refreshCurrentPage = false;
		settings.refreshSpecificUrl = "example.net";
		settings.customUserAgent = true;
		settings.userAgent = "UA";
		settings.exitUrlEnabled = true;
		settings.exitUrl = "bye.example";
		settings.enableCookies = false;
		settings.enterSiteExpanded = false;
		open(settings);
		assertTrue(RefreshScheduler.isStopped());
		// A one-second tick may pass before the text is read, so both 7 hr and 6 hr 59 min 59 sec
		// are accepted.
		assertTrue(text(R.id.nextRefreshText), text(R.id.nextRefreshText).matches("Next refresh in (7 hr|6 hr 59 min 59 sec) after closing settings"));
		assertTrue(box(R.id.autoRefreshCheck).isChecked());
		assertEquals("7", text(R.id.refreshValue));
		// Spinner position 2 is the hours entry.
		assertEquals(2, ((Spinner) dialog.findViewById(R.id.refreshEveryDDL)).getSelectedItemPosition());
		assertTrue(((RadioButton) dialog.findViewById(R.id.refreshSpecificRadio)).isChecked());
		assertTrue(shown(dialog, R.id.refreshSpecificURL) && dialog.findViewById(R.id.refreshSpecificURL).isEnabled());
		assertEquals("example.net", text(R.id.refreshSpecificURL));
		// The hard-refresh box is hidden while a specific URL is chosen, and the clear-cookies box
		// while cookies are disabled.
		assertFalse(shown(dialog, R.id.hardRefreshCheck));
		assertTrue(shown(dialog, R.id.userAgentInnerLayout));
		assertEquals("UA", text(R.id.userAgentInput));
		assertTrue(shown(dialog, R.id.redirectOnExitLayout));
		assertEquals("bye.example", text(R.id.redirectOnExitURL));
		assertFalse(shown(dialog, R.id.clearCookiesCheck));
		assertTrue(box(R.id.javascriptCheck).isChecked());
		assertFalse(shown(dialog, R.id.enterSiteExpanded));
		// enterSiteExpanded false folds the website section, whose header then names the saved
		// site; the refresh header shows the collapsed summary with the exit URL.
		assertEquals(R.drawable.caret_right, caret(R.id.enterSiteIcon));
		assertEquals("Website: example.com", text(R.id.enterSiteToggle));
		assertEquals("Reload every 7 hours | Exit URL: bye.example", text(R.id.refreshSettingsToggle));
		assertFalse(shown(dialog, R.id.browserConfigExpanded) || shown(dialog, R.id.refreshSettingsExpanded) || shown(dialog, R.id.browserDataExpanded));
		assertEquals("Launch site & reset timer", text(R.id.launchCloseBtn));
		assertEquals("Close & Reload", text(R.id.closeAndRefresh));
	}

	@Test
	public void eachControlSavesAtOnce() {
		open(remembered("example.com"));
		// Turning auto refresh on shows its options and names the launch button for resetting the
		// timer.
		box(R.id.autoRefreshCheck).setChecked(true);
		assertTrue(shown(dialog, R.id.enableRefreshLayout));
		assertEquals("Launch site & reset timer", text(R.id.launchCloseBtn));
		box(R.id.rememberMeCheck).setChecked(false);
		dialog.findViewById(R.id.refreshSpecificRadio).performClick();
		assertTrue(dialog.findViewById(R.id.refreshSpecificURL).isEnabled());
		assertFalse(shown(dialog, R.id.hardRefreshCheck));
		dialog.findViewById(R.id.refreshCurrentRadio).performClick();
		// The hard-refresh box shows only with the current page chosen, so the radio is switched
		// back first; ticking it renames the close button to Close & Reload.
		box(R.id.hardRefreshCheck).setChecked(true);
		assertEquals("Close & Reload", text(R.id.closeAndRefresh));
		box(R.id.refreshWifiCheck).setChecked(true);
		// The agent text is typed before the box is ticked, and the WebView still ends up using
		// it.
		type(R.id.userAgentInput, "Bot/1");
		box(R.id.userAgentCheck).setChecked(true);
		box(R.id.javascriptCheck).setChecked(false);
		box(R.id.imageLoadingCheck).setChecked(false);
		box(R.id.doNotTrackCheck).setChecked(true);
		box(R.id.enableCookiesCheck).setChecked(false);
		assertFalse(shown(dialog, R.id.clearCookiesCheck));
		box(R.id.enableCachingCheck).setChecked(false);
		assertFalse(shown(dialog, R.id.clearCacheCheck));
		for (int id : new int[] {R.id.clearHistoryCheck, R.id.clearFormDataCheck, R.id.clearSslPreferencesCheck, R.id.clearMatchesCheck,
				R.id.redirectOnExitCheck, R.id.redirectWifiCheck})
			box(id).setChecked(true);
		assertTrue(shown(dialog, R.id.redirectOnExitLayout));
		type(R.id.redirectOnExitURL, "bye.example");
		type(R.id.urlInput, "example.org");
		box(R.id.statusBarCheck).setChecked(false);

		// Reinitializing reads the settings back through SettingsStore, so the asserts check what
		// was saved rather than the dialog's own state.
		SettingsStore.init(home);
		AppSettings saved = SettingsStore.getSettings();
		assertTrue(saved.autoRefresh && !saved.rememberMe && saved.refreshCurrentPage && saved.forceReload && saved.refreshWifi);
		assertTrue(saved.customUserAgent && saved.doNotTrack && saved.exitUrlEnabled && saved.redirectWifi);
		assertTrue(saved.clearHistory && saved.clearFormData && saved.clearSslPreferences && saved.clearMatches);
		assertFalse(saved.javascript || saved.loadImages || saved.enableCookies || saved.enableCaching || saved.statusBar);
		assertEquals("Bot/1", saved.userAgent);
		assertEquals("bye.example", saved.exitUrl);
		assertEquals("example.org", saved.url);

		WebSettings web = home.webView.getSettings();
		assertEquals("Bot/1", web.getUserAgentString());
		assertFalse(web.getJavaScriptEnabled() || web.getLoadsImagesAutomatically());
		// Caching off maps to LOAD_NO_CACHE, and cookies off turns off the shared CookieManager.
		assertEquals(WebSettings.LOAD_NO_CACHE, web.getCacheMode());
		assertFalse(CookieManager.getInstance().acceptCookie());

		dialog.findViewById(R.id.userAgentDefaultBtn).performClick();
		// The default button saves the userAgentDefaultValue string itself.
		assertEquals(home.getString(R.string.userAgentDefaultValue), SettingsStore.getSettings().userAgent);
		click(dialog, R.id.close);
		// The status bar hides once the dialog closes with statusBar off.
		assertEquals(View.GONE, home.statusBarTop.getVisibility());
	}

	@Test
	public void intervalValueKeepsItsMinimum() {
		AppSettings settings = remembered("example.com");
		settings.intervalUnit = "seconds";
		open(settings);
		// The live settings object, written directly below to set the previous value that each
		// typed entry is judged against.
		AppSettings saved = SettingsStore.getSettings();
		type(R.id.refreshValue, "");
		// For seconds the minimum is 5: empty gives 5, a too-small 3 keeps a valid previous 10 but
		// replaces a previous 2 with the minimum 5.
		assertEquals(5, saved.refreshValue);
		saved.refreshValue = 10;
		type(R.id.refreshValue, "3");
		assertEquals(10, saved.refreshValue);
		saved.refreshValue = 2;
		type(R.id.refreshValue, "3");
		assertEquals(5, saved.refreshValue);
		type(R.id.refreshValue, "12");
		assertEquals(12, saved.refreshValue);

		click(dialog, R.id.refreshSettingsInnerLayout);
		((Spinner) dialog.findViewById(R.id.refreshEveryDDL)).setSelection(1, false);
		idle();
		// The unit is saved as the spinner's capitalized text, not the lower-case word the
		// settings started with.
		assertEquals("Minutes", saved.intervalUnit);
		type(R.id.refreshValue, "");
		// For minutes the minimum is 1: empty gives 1, 0 keeps a previous 3, and a non-numeric "x"
		// over a previous 0 gives 1.
		assertEquals(1, saved.refreshValue);
		saved.refreshValue = 3;
		type(R.id.refreshValue, "0");
		assertEquals(3, saved.refreshValue);
		saved.refreshValue = 0;
		type(R.id.refreshValue, "x");
		assertEquals(1, saved.refreshValue);
	}

	@Test
	public void sectionHeadersOpenAndClose() {
		open(remembered("example.com"));
		int[][] sections = {{R.id.browserConfigInnerLayout, R.id.browserConfigExpanded, R.id.browserConfigIcon},
				{R.id.refreshSettingsInnerLayout, R.id.refreshSettingsExpanded, R.id.refreshSettingsIcon},
				{R.id.browserDataInnerLayout, R.id.browserDataExpanded, R.id.browserDataIcon}};
		for (int[] s : sections) {
			dialog.findViewById(s[0]).performClick();
			assertTrue(shown(dialog, s[1]));
			assertEquals(R.drawable.caret_down, caret(s[2]));
		}
		// While open, the refresh header reads Refresh settings; folded with auto refresh off, it
		// reads Auto refresh is off.
		assertEquals("Refresh settings", text(R.id.refreshSettingsToggle));
		for (int[] s : sections) {
			dialog.findViewById(s[0]).performClick();
			assertFalse(shown(dialog, s[1]));
			assertEquals(R.drawable.caret_right, caret(s[2]));
		}
		assertEquals("Auto refresh is off", text(R.id.refreshSettingsToggle));

		// The website section starts open because enterSiteExpanded defaults to true; each click
		// flips it and saves the new state.
		dialog.findViewById(R.id.enterSiteInnerLayout).performClick();
		assertFalse(shown(dialog, R.id.enterSiteExpanded));
		assertEquals("Website: example.com", text(R.id.enterSiteToggle));
		assertFalse(SettingsStore.getSettings().enterSiteExpanded);
		dialog.findViewById(R.id.enterSiteInnerLayout).performClick();
		assertEquals("Enter a website", text(R.id.enterSiteToggle));
		assertTrue(SettingsStore.getSettings().enterSiteExpanded);
	}

	@Test
	public void backResumesThePausedCountdown() {
		start(autoRefreshOn());
		RefreshScheduler.stopScheduler();
		// The schedule started here shows 2 min 30 sec, 150000 ms, left in the dialog, which Back
		// then resumes from.
		RefreshScheduler.start(60000, 2.5, 2.5);
		home.statusBarTop.performClick();
		dialog = settingsDialog();
		assertTrue(home.settingsOpen);
		assertTrue(text(R.id.nextRefreshText).matches("Next refresh in 2 min (30|29) sec after closing settings"));
		dialog.onBackPressed();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(home.settingsOpen);
		assertFalse(RefreshScheduler.isStopped());
		// A second or so may pass, so the resumed time is checked as at most 150000 ms and above
		// 140000 ms.
		assertTrue(RefreshScheduler.getRemaining() <= 150000 && RefreshScheduler.getRemaining() > 140000);
	}

	@Test
	public void closeAndRefreshReloadsWithAFreshCountdown() {
		open(autoRefreshOn());
		click(dialog, R.id.closeAndRefresh);
		assertFalse(dialog.isShowing());
		assertEquals(1, web().getReloadInvocations());
		// A fresh countdown of the default 5 minutes, 300000 ms, still has over 290000 ms left.
		assertTrue(RefreshScheduler.getRemaining() > 290000);
	}

	@Test
	public void launchSiteLoadsTheWebsiteOrShowsTheErrorPage() {
		open(autoRefreshOn());
		type(R.id.urlInput, "example.org");
		click(dialog, R.id.launchCloseBtn);
		assertFalse(dialog.isShowing());
		assertEquals("http://example.org", web().getLastLoadedUrl());
		assertTrue(RefreshScheduler.getRemaining() > 290000);

		open(autoRefreshOn());
		// A blank address shows the error page instead of loading.
		type(R.id.urlInput, " ");
		click(dialog, R.id.launchCloseBtn);
		assertEquals(View.VISIBLE, home.pageErrorLayout.getVisibility());

		AppSettings notAccepted = autoRefreshOn();
		notAccepted.termsAccepted = false;
		open(notAccepted);
		click(dialog, R.id.launchCloseBtn);
		assertEquals(View.VISIBLE, home.pageErrorLayout.getVisibility());
		// With the terms not accepted nothing is loaded at all and the error page shows.
		assertNull(web().getLastLoadedUrl());
	}

	@Test
	public void buttonsOpenTheirDialogs() {
		open(remembered("example.com"));
		click(dialog, R.id.clearDataNowBtn);
		assertNotNull(latestDialog().findViewById(R.id.clearDataNowMainLayout));
		click(dialog, R.id.timerActionBtn);
		assertNotNull(latestDialog().findViewById(R.id.resetActionMainLayout));
		// The wrong-translation button sends a chooser intent instead of opening a dialog.
		click(dialog, R.id.localeWrongTranslation);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
		click(dialog, R.id.flagImg);
		assertNotNull(latestDialog().findViewById(R.id.changeLanguageMainLayout));
		assertTrue(latestDialog().isShowing());
	}
}
