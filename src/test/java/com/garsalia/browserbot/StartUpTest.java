/*
 * Robolectric tests of the start-up dialog that Home shows on launch. They cover fresh and saved
 * settings filling the dialog, and Go refusing to load until the terms are accepted and then
 * loading a normalized URL. They also cover a blank URL showing the error page, a remembered URL
 * skipping the dialog, and settings carrying over to the next launch. Each test starts Home with
 * given settings through the shared base class, then inspects the dialog views, the WebView shadow
 * and the stored settings.
 */
package com.garsalia.browserbot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.home.Home;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartUpTest extends AppTestBase {

	/**
	 * Casts the found view to TextView, so an id that is missing from the dialog fails with a
	 * NullPointerException and a non-text view fails with a ClassCastException.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartShowsTheStartUpDialog() {
		start(new AppSettings());
		Dialog dialog = latestDialog();
		assertSame(home.startUpDialog.dialog, dialog);
		assertTrue(dialog.isShowing());
		assertEquals("", text(dialog, R.id.urlInput));
		assertFalse(((CheckBox) dialog.findViewById(R.id.rememberMeCheck)).isChecked());
		assertFalse(shown(dialog, R.id.startUpTxtRefresh));
		assertTrue(shown(dialog, R.id.termsCheck));
		assertFalse(shown(dialog, R.id.localeWrongTranslation));
		assertTrue(text(dialog, R.id.termsYear).startsWith("2016 - "));
		assertEquals(R.drawable.icon_usen, drawableRes(dialog.findViewById(R.id.flagImg)));

		((CheckBox) dialog.findViewById(R.id.autoRefreshCheck)).setChecked(true);
		// The refresh hint stays hidden until auto-refresh is ticked; the text it then shows names
		// a five-minute interval.
		assertTrue(shown(dialog, R.id.startUpTxtRefresh));
		assertEquals("Refresh current page every 5 minutes", text(dialog, R.id.startUpTxtRefresh));
	}

	@Test
	public void savedSettingsFillTheStartUpDialog() {
		AppSettings settings = new AppSettings();
		settings.rememberMe = true;
		settings.autoRefresh = true;
		settings.url = "example.com";
		settings.language = "de";
		start(settings);
		Dialog dialog = latestDialog();
		assertEquals("example.com", text(dialog, R.id.urlInput));
		assertTrue(((CheckBox) dialog.findViewById(R.id.autoRefreshCheck)).isChecked());
		assertTrue(shown(dialog, R.id.startUpTxtRefresh));
		// A saved language of "de" reveals the wrong-translation notice and the German flag, where
		// fresh settings showed the US flag.
		assertTrue(shown(dialog, R.id.localeWrongTranslation));
		assertEquals(R.drawable.icon_de, drawableRes(dialog.findViewById(R.id.flagImg)));
	}

	@Test
	public void goNeedsTheTermsThenLoadsTheNormalizedUrl() {
		AppSettings settings = new AppSettings();
		settings.doNotTrack = true;
		start(settings);
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.urlInput)).setText(" example .com/a ");
		// Without the terms ticked, Go only raises an alert: the dialog stays open and nothing is
		// loaded.
		click(dialog, R.id.goUrlBtn);
		assertEquals("Please accept the terms first.", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertTrue(dialog.isShowing());
		assertNull(web().getLastLoadedUrl());

		((CheckBox) dialog.findViewById(R.id.termsCheck)).setChecked(true);
		click(dialog, R.id.goUrlBtn);
		assertFalse(dialog.isShowing());
		assertEquals("http://example.com/a", web().getLastLoadedUrl());
		assertEquals("1", web().getLastAdditionalHttpHeaders().get("DNT"));
		assertTrue(SettingsStore.getSettings().termsAccepted);
		assertEquals("", SettingsStore.getSettings().url);
	}

	@Test
	public void goWithABlankUrlShowsTheErrorPage() {
		start(new AppSettings());
		Dialog dialog = latestDialog();
		((CheckBox) dialog.findViewById(R.id.termsCheck)).setChecked(true);
		// A blank URL with the terms accepted shows the error layout and hides the WebView instead
		// of loading.
		click(dialog, R.id.goUrlBtn);
		assertEquals(View.VISIBLE, home.pageErrorLayout.getVisibility());
		assertEquals(View.GONE, home.webView.getVisibility());
		assertNull(web().getLastLoadedUrl());
	}

	@Test
	public void rememberedUrlLoadsWithoutTheDialog() {
		start(remembered("example.com"));
		assertNull(home.startUpDialog);
		assertEquals("http://example.com", web().getLastLoadedUrl());
		assertEquals(View.GONE, home.pageErrorLayout.getVisibility());

		// A remembered URL of only spaces counts as none, so the dialog returns.
		start(remembered("  "));
		assertTrue(home.startUpDialog.dialog.isShowing());
		assertNull(web().getLastLoadedUrl());
	}

	@Test
	public void settingsPersistToTheNextStart() {
		start(new AppSettings());
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.urlInput)).setText("https://example.org");
		((CheckBox) dialog.findViewById(R.id.rememberMeCheck)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.termsCheck)).setChecked(true);
		click(dialog, R.id.goUrlBtn);

		// A second launch reads the settings saved by the first Go, and the https scheme is loaded
		// unchanged.
		Home next = Robolectric.buildActivity(Home.class).setup().get();
		assertNull(next.startUpDialog);
		assertEquals("https://example.org", shadowOf(next.webView).getLastLoadedUrl());
	}
}
