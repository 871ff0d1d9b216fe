/*
 * Calls the text helpers and SettingsStore's string helpers directly, using the settings object
 * SettingsStore holds, so changing a field here changes what the next helper call reports.
 */
package com.garsalia.browserbot;

import static org.junit.Assert.*;

import com.garsalia.browserbot.data.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the refresh texts rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private AppSettings settings;

	@Before
	public void init() {
		SettingsStore.init(RuntimeEnvironment.getApplication());
		settings = SettingsStore.getSettings();
	}

	@Test
	public void formatDurationSplitsIntoUnits() {
		// 90061000 ms is one day, one hour, one minute and one second; zero units are left out, as
		// in "2 days 3 hr".
		assertEquals("1 day 1 hr 1 min 1 sec", BrowserBotUtils.formatDuration(90061000));
		assertEquals("2 days 3 hr", BrowserBotUtils.formatDuration(2 * 86400000 + 3 * 3600000));
		assertEquals("5 min 30 sec", BrowserBotUtils.formatDuration(330000));
		// Under one second the value is shown in milliseconds with one decimal, and zero or
		// negative durations read "0 sec".
		assertEquals("250.0 ms", BrowserBotUtils.formatDuration(250));
		assertEquals("0 sec", BrowserBotUtils.formatDuration(0));
		assertEquals("0 sec", BrowserBotUtils.formatDuration(-4000));
	}

	@Test
	public void unitToMillisTakesEnglishAndStringWords() {
		assertEquals(1000, BrowserBotUtils.unitToMillis("seconds"));
		// Matching ignores case and also accepts the localized day word; an unknown word falls
		// back to one minute.
		assertEquals(3600000, BrowserBotUtils.unitToMillis("Hours"));
		assertEquals(86400000, BrowserBotUtils.unitToMillis(RuntimeEnvironment.getApplication().getString(R.string.days)));
		assertEquals(60000, BrowserBotUtils.unitToMillis("fortnights"));
	}

	@Test
	public void countdownWordsFollowTheRefreshMode() {
		assertEquals("Refresh in: 5 sec", BrowserBotUtils.describeCountdown(5000, false));
		assertEquals("Refresh on Wi-Fi connect", BrowserBotUtils.describeCountdown(5000, true));
		assertEquals("Last refresh: ", BrowserBotUtils.lastRefreshLabel());
		// The helpers read forceReload from the stored settings, so one field switches all three
		// texts from Refresh to Reload.
		settings.forceReload = true;
		assertEquals("Reload in: 5 sec", BrowserBotUtils.describeCountdown(5000, false));
		assertEquals("Reload on Wi-Fi connect", BrowserBotUtils.describeCountdown(5000, true));
		assertEquals("Last reload: ", BrowserBotUtils.lastRefreshLabel());
	}

	@Test
	public void refreshStatusAndSummaryNameModeAndUrl() {
		assertEquals("Refresh current page every 5 minutes", BrowserBotUtils.refreshStatusLabel(settings));
		// true gives the expanded header text; false sums up the refresh setup, or says auto
		// refresh is off.
		assertEquals("Auto refresh is off", BrowserBotUtils.getCollapsedSummary(false));
		assertEquals("Refresh settings", BrowserBotUtils.getCollapsedSummary(true));
		settings.autoRefresh = true;
		settings.exitUrlEnabled = true;
		// An enabled exit URL that is still empty shows as N/A.
		assertEquals("Refresh every 5 minutes | Exit URL: N/A", BrowserBotUtils.getCollapsedSummary(false));
		settings.exitUrl = "bye.example";
		settings.forceReload = true;
		assertEquals("Reload current page every 5 minutes", BrowserBotUtils.refreshStatusLabel(settings));
		assertEquals("Reload every 5 minutes | Exit URL: bye.example", BrowserBotUtils.getCollapsedSummary(false));
		settings.forceReload = false;
		settings.refreshCurrentPage = false;
		// A specific URL is worded as Reload here even with forceReload off.
		assertEquals("Reload specified URL every 5 minutes", BrowserBotUtils.refreshStatusLabel(settings));
	}

	@Test
	public void formattedStringFillsTheMarkerOrAppends() {
		assertEquals("Refresh every 7 days", SettingsStore.getFormattedString(R.string.refreshCatCollapsed1, "7 days"));
		// Without a slot in the text the value is appended; getString below returns the stored
		// text unfilled.
		assertEquals("Refresh!", SettingsStore.getFormattedString(R.string.refresh, "!"));
		assertEquals("Refresh every 90987654321 seconds", SettingsStore.getString(R.string.refreshCatCollapsed1));
	}
}
