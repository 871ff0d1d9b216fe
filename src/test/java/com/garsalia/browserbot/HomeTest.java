/*
 * Drives Home through WebView errors, hardware keys, the exit confirmation and the info dialogs,
 * reaching the settings dialog by whichever route each case uses. Keys go straight to onKeyDown
 * and WebView callbacks are invoked on the client the shadow holds, so no real page loads.
 */
package com.garsalia.browserbot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.garsalia.browserbot.data.AppSettings;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

	private void key(int code) {
		// onKeyDown is called directly rather than dispatched, then the looper is idled so any
		// dialog it posts is showing.
		home.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	private void assertErrorPageOpensSettings() {
		assertEquals(View.VISIBLE, home.pageErrorLayout.getVisibility());
		assertEquals(View.GONE, home.webView.getVisibility());
		home.settingsFromErrorButton.performClick();
		assertNotNull(settingsDialog());
		// Dismissed first so the status bar check sees a newly opened dialog rather than the one
		// already showing.
		settingsDialog().dismiss();
		home.statusBarTop.performClick();
		assertNotNull(settingsDialog());
	}

	@Test
	public void legacyPageErrorShowsTheErrorPage() {
		start(remembered("example.com"));
		// The older onReceivedError overload, with no frame information, is enough to show the
		// error page.
		web().getWebViewClient().onReceivedError(home.webView, -2, "down", "http://example.com");
		assertErrorPageOpensSettings();
	}

	@Test
	public void resourcePageErrorShowsTheErrorPage() {
		start(remembered("example.com"));
		// A one-element array lets the anonymous request switch from a subresource to the main
		// frame between the two calls.
		boolean[] mainFrame = {false};
		WebResourceRequest request = new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse("http://example.com"); }
			public boolean isForMainFrame() { return mainFrame[0]; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return null; }
		};
		WebResourceError error = new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "down"; }
		};
		web().getWebViewClient().onReceivedError(home.webView, request, error);
		assertEquals("a failed image or script keeps the page", View.VISIBLE, home.webView.getVisibility());
		mainFrame[0] = true;
		web().getWebViewClient().onReceivedError(home.webView, request, error);
		assertErrorPageOpensSettings();
	}

	@Test
	public void backGoesBackThenOpensSettingsAndMenuOpensSettings() {
		start(remembered("example.com"));
		// With history to go back to, Back calls goBack once and opens nothing; without it, goBack
		// is not called again and the settings dialog opens instead.
		web().setCanGoBack(true);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, web().getGoBackInvocations());
		assertNull(settingsDialog());

		web().setCanGoBack(false);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, web().getGoBackInvocations());
		assertNotNull(settingsDialog());
		settingsDialog().dismiss();

		key(KeyEvent.KEYCODE_MENU);
		assertNotNull(settingsDialog());
	}

	@Test
	public void startUpTerminateAsksToConfirm() {
		// With default settings Home opens its start-up dialog, whose terminate control asks
		// before exiting.
		start(new AppSettings());
		click(latestDialog(), R.id.terminate);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit Browser Bot?", message(confirm));
		assertEquals("Yes", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void exitLoadsTheExitUrlAndGoesToTheLauncher() {
		AppSettings settings = remembered("example.com");
		settings.exitUrlEnabled = true;
		settings.exitUrl = "bye.example";
		settings.redirectWifi = true;
		start(settings);
		// Wi-Fi is off and redirectWifi is set, so the message warns that the exit page will not
		// load; the scheme is added to the stored bye.example.
		setWifi(false);
		key(KeyEvent.KEYCODE_MENU);
		click(settingsDialog(), R.id.terminate);
		assertEquals("Exit Browser Bot?\n\nThe exit page http://bye.example loads only on Wi-Fi, so it will not load now.",
				message(ShadowAlertDialog.getLatestAlertDialog()));

		setWifi(true);
		// Called directly so the message is rebuilt with Wi-Fi now on.
		home.showExitDialog();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit Browser Bot?\n\nThe exit page http://bye.example will load first.", message(confirm));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://bye.example", web().getLastLoadedUrl());
		// Confirming loads the exit page, marks Home as shutting down and sends the launcher
		// intent.
		assertTrue(home.shuttingDown);
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// Coming back to a shutting-down Home shows the toast and sends the user to the launcher
		// again.
		controller.pause().resume();
		assertEquals("Browser Bot is shutting down", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void infoLinksAndHelpButtonsShowTheirMessages() {
		start(new AppSettings());
		Dialog startUp = latestDialog();
		int[][] cases = {{R.id.credits, R.string.credits}, {R.id.terms, R.string.terms}};
		for (int[] c : cases) {
			click(startUp, c[0]);
			assertInfo(c[1]);
		}
		// Showing the error page exposes its button, which opens the settings dialog whose help
		// buttons are checked next.
		home.showErrorPage();
		home.settingsFromErrorButton.performClick();
		Dialog settings = settingsDialog();
		int[][] helps = {{R.id.userAgentHelpBtn, R.string.userAgentTxt}, {R.id.doNotTrackHelpBtn, R.string.doNotTrackTxt},
				{R.id.credits, R.string.credits}, {R.id.terms, R.string.terms}};
		for (int[] c : helps) {
			click(settings, c[0]);
			assertInfo(c[1]);
		}
	}

	private void assertInfo(int text) {
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertEquals(home.getString(text), message(info));
		assertEquals("Close", info.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Each info dialog is dismissed so the next click's dialog is the latest one looked up.
		info.dismiss();
	}
}
