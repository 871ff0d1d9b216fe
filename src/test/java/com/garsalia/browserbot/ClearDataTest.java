/*
 * Opens the clear-now dialog from Home's status bar through the settings dialog and checks that
 * its six item boxes start from the saved clear settings, that the select-all box tracks them,
 * that confirming clears what is ticked and leaves the rest, and that cancel clears nothing.
 */
package com.garsalia.browserbot;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.webkit.CookieManager;
import android.widget.CheckBox;

import com.garsalia.browserbot.data.AppSettings;

import org.junit.Test;

public class ClearDataTest extends AppTestBase {

	/**
	 * The six item boxes without select-all, so ticked() counts from 0 to 6.
	 */
	private static final int[] BOXES = {R.id.clearCacheNowCheck, R.id.clearCookiesNowCheck, R.id.clearHistoryNowCheck,
			R.id.clearFormDataNowCheck, R.id.clearSSLPrefNowCheck, R.id.clearMatchesNowCheck};

	private Dialog dialog;

	private Dialog open(AppSettings settings) {
		start(settings);
		home.statusBarTop.performClick();
		click(settingsDialog(), R.id.clearDataNowBtn);
		dialog = latestDialog();
		return dialog;
	}

	private CheckBox box(int id) {
		return (CheckBox) dialog.findViewById(id);
	}

	private int ticked() {
		int n = 0;
		for (int id : BOXES)
			n += box(id).isChecked() ? 1 : 0;
		return n;
	}

	@Test
	public void startsFromTheClearSettingsAndClearsOnlyTheTickedData() {
		AppSettings settings = remembered("example.com");
		settings.clearCache = true;
		settings.clearHistory = true;
		open(settings);
		// The cookie is set after opening so it exists when Clear now runs; it survives because
		// clearCookies was not saved as true.
		CookieManager.getInstance().setCookie("http://example.com", "a=b");
		assertTrue(box(R.id.clearCacheNowCheck).isChecked() && box(R.id.clearHistoryNowCheck).isChecked());
		assertEquals(2, ticked());
		assertFalse(box(R.id.selectAllClearDataNowCheck).isChecked());
		click(dialog, R.id.clearNowBtn);
		assertFalse(dialog.isShowing());
		assertTrue(web().wasClearCacheCalled());
		assertTrue(web().wasClearHistoryCalled());
		assertFalse(web().wasClearFormDataCalled());
		assertTrue(CookieManager.getInstance().hasCookies());
	}

	@Test
	public void cancelOnlyCloses() {
		AppSettings settings = remembered("example.com");
		settings.clearCache = settings.clearCookies = settings.clearHistory = true;
		settings.clearFormData = settings.clearSslPreferences = settings.clearMatches = true;
		open(settings);
		// With all six clear settings saved, the select-all box opens ticked.
		assertTrue(box(R.id.selectAllClearDataNowCheck).isChecked());
		assertEquals(6, ticked());
		CookieManager.getInstance().setCookie("http://example.com", "a=b");
		click(dialog, R.id.cancelNowBtn);
		assertFalse(dialog.isShowing());
		assertTrue(CookieManager.getInstance().hasCookies());
	}

	@Test
	public void selectAllFollowsTheSixBoxes() {
		open(remembered("example.com"));
		CheckBox all = box(R.id.selectAllClearDataNowCheck);
		all.setChecked(true);
		assertEquals(6, ticked());
		// Unticking one box drops select-all without touching the other five, and ticking it back
		// restores select-all; unticking select-all then empties all six.
		box(R.id.clearCookiesNowCheck).setChecked(false);
		assertFalse(all.isChecked());
		assertEquals(5, ticked());
		box(R.id.clearCookiesNowCheck).setChecked(true);
		assertTrue(all.isChecked());
		assertEquals(6, ticked());
		all.setChecked(false);
		assertEquals(0, ticked());
		// Ticking all six one by one ticks select-all too.
		for (int id : BOXES)
			box(id).setChecked(true);
		assertTrue(all.isChecked());
	}
}
