/*
 * Runs the real refresh scheduler against a live Home and the WebView shadow, waiting in real time
 * because the schedule runs on its own executor and reaches the UI only through posts to the main
 * looper. Covers the status texts, reloads when due, each reload mode, the Wi-Fi-only wait and the
 * touch and focus resets.
 */
package com.garsalia.browserbot;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.garsalia.browserbot.data.AppSettings;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** Auto refresh on the scheduler's real 5-second tick, with a 5-second interval. */
public class RefreshTest extends AppTestBase {

	private static AppSettings every5Seconds() {
		AppSettings settings = remembered("example.com");
		settings.autoRefresh = true;
		settings.refreshValue = 5;
		// The lower-case word "seconds" is accepted as the unit.
		settings.intervalUnit = "seconds";
		return settings;
	}

	/** Runs the main looper until the condition holds, for at most the given time. */
	private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.nanoTime() + millis * 1000000L;
		do {
			// Sleeps before checking so at least one 100 ms pass runs; on timeout it returns
			// quietly and the caller's asserts report the failure, and with an always-false
			// condition it simply waits the full time.
			Thread.sleep(100);
			idle();
		} while (!condition.getAsBoolean() && System.nanoTime() < end);
	}

	private String nextText() {
		return home.nextRefreshStatus.getText().toString();
	}

	@Test
	public void statusBarShowsTheCountdownOrDisabledText() throws Exception {
		AppSettings settings = every5Seconds();
		settings.forceReload = true;
		start(settings);
		idle();
		// Real time has passed since the last tick, so any whole second from 2 to 5 may show;
		// forceReload switches the wording to Reload.
		assertTrue(nextText(), nextText().matches("Reload in: [2-5] sec"));
		assertTrue(home.lastRefreshStatus.getText().toString().matches("Last reload: \\d.+"));

		// The executor sits in a private static field, read by reflection to check that a second
		// start shuts it down.
		Field scheduler = RefreshScheduler.class.getDeclaredField("scheduler");
		scheduler.setAccessible(true);
		ExecutorService first = (ExecutorService) scheduler.get(null);
		start(settings);
		assertTrue("a new Home attaching stops the running schedule", first.isShutdown());

		settings.autoRefresh = false;
		RefreshScheduler.stopScheduler();
		start(settings);
		idle();
		assertEquals("Auto refresh is off", nextText());
	}

	@Test
	public void reloadsWhenDueAndTheCountdownStartsAgain() throws Exception {
		AppSettings settings = every5Seconds();
		settings.clearCache = true;
		start(settings);
		waitFor(() -> false, 6000);
		// With the page never finished the due reload is held, so the remaining time has gone
		// below zero instead of restarting.
		assertTrue("a reload due before the page finished is kept", RefreshScheduler.getRemaining() < 0);
		web().getWebViewClient().onPageFinished(home.webView, "http://example.com");
		String last = home.lastRefreshStatus.getText().toString();
		// Once the page finishes, the next tick runs the held reload, clears the cache with it as
		// clearCache asks, and restarts the 5000 ms countdown.
		waitFor(() -> web().getReloadInvocations() > 0, 5500);
		assertEquals(1, web().getReloadInvocations());
		assertTrue(web().wasClearCacheCalled());
		assertNotEquals(last, home.lastRefreshStatus.getText().toString());
		assertTrue(RefreshScheduler.getRemaining() > 4000);
	}

	@Test
	public void eachModeReloadsItsOwnWay() {
		AppSettings settings = every5Seconds();
		settings.doNotTrack = true;
		start(settings);
		// The live settings object Home reads, so the field changes below take effect on the next
		// reloadPage without saving.
		settings = SettingsStore.getSettings();
		RefreshScheduler.reloadPage(home);
		idle();
		assertEquals("page not finished: no reload", 0, web().getReloadInvocations());

		home.pageReady = true;
		// forceReload loads the current history entry again instead of calling reload(), sending
		// DNT 1 because doNotTrack is on.
		settings.forceReload = true;
		web().pushEntryToHistory("http://example.com/current");
		RefreshScheduler.reloadPage(home);
		idle();
		assertEquals("http://example.com/current", web().getLastLoadedUrl());
		assertEquals("1", web().getLastAdditionalHttpHeaders().get("DNT"));

		settings.refreshCurrentPage = false;
		settings.refreshSpecificUrl = "example.net/page";
		RefreshScheduler.reloadPage(home);
		idle();
		assertEquals("http://example.net/page", web().getLastLoadedUrl());
		assertEquals(0, web().getReloadInvocations());
	}

	@Test
	public void wifiOnlyWaitsForWifi() throws Exception {
		AppSettings settings = every5Seconds();
		settings.refreshWifi = true;
		setWifi(false);
		start(settings);
		home.pageReady = true;
		// Without Wi-Fi the status waits for a connection and no reload happens; connecting lets
		// the next tick reload once.
		waitFor(() -> nextText().equals("Refresh on Wi-Fi connect"), 7000);
		assertEquals("Refresh on Wi-Fi connect", nextText());
		assertEquals(0, web().getReloadInvocations());

		setWifi(true);
		waitFor(() -> web().getReloadInvocations() > 0, 7000);
		assertEquals(1, web().getReloadInvocations());
	}

	@Test
	public void resetActionsDialogSavesEachTick() {
		AppSettings settings = remembered("example.com");
		settings.resetOnTouchUp = true;
		start(settings);
		home.statusBarTop.performClick();
		click(settingsDialog(), R.id.timerActionBtn);
		Dialog dialog = latestDialog();
		assertTrue(((CheckBox) dialog.findViewById(R.id.touchUp)).isChecked());
		assertFalse(((CheckBox) dialog.findViewById(R.id.focusLost)).isChecked());
		((CheckBox) dialog.findViewById(R.id.focusLost)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.touchUp)).setChecked(false);
		// init is called again so the asserts read the settings as SettingsStore holds them after
		// each box change.
		SettingsStore.init(home);
		assertTrue(SettingsStore.getSettings().resetOnFocusLost);
		assertFalse(SettingsStore.getSettings().resetOnTouchUp);
		click(dialog, R.id.closeBtn);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void touchAndFocusQueueAResetThatRestartsTheCountdown() throws Exception {
		AppSettings settings = every5Seconds();
		settings.resetOnTouchDown = settings.resetOnTouchUp = settings.resetOnTouchMove = true;
		settings.resetOnFocusLost = settings.resetOnFocusRefocus = true;
		start(settings);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE}) {
			// The flag is cleared before each action so each assert shows that this action alone
			// set it; pause and resume stand for focus lost and refocus.
			home.refreshQueued = false;
			long now = SystemClock.uptimeMillis();
			home.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
			assertTrue(home.refreshQueued);
		}
		home.refreshQueued = false;
		controller.pause();
		assertTrue(home.refreshQueued);
		home.refreshQueued = false;
		controller.resume();
		assertTrue(home.refreshQueued);

		home.pageReady = true;
		// With the page ready the scheduler takes the queued reset: the flag clears, nothing
		// reloads and the countdown starts again above 4000 ms.
		waitFor(() -> !home.refreshQueued, 7000);
		assertFalse(home.refreshQueued);
		assertEquals(0, web().getReloadInvocations());
		assertTrue(RefreshScheduler.getRemaining() > 4000);
	}
}
