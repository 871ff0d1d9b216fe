/*
 * Covers the language picker reached from the start-up dialog's flag, how the stored language
 * survives a configuration change, the wrong-translation mail, and when the rate prompt appears
 * and what each of its answers stores.
 */
package com.garsalia.browserbot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.data.LanguageOption;
import com.garsalia.browserbot.language.LanguageManager;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class LanguageRatingTest extends AppTestBase {

	private static final long HOUR = 3600000L;

	private String locale() {
		return home.getResources().getConfiguration().locale.getLanguage();
	}

	private Dialog openPicker() {
		start(new AppSettings());
		Dialog startUp = latestDialog();
		// With default settings Home shows its start-up dialog, and its flag image opens the
		// picker.
		click(startUp, R.id.flagImg);
		return latestDialog();
	}

	/** Native graphics measure the names, so a picker too narrow for them wraps them. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickerListsTheLanguagesAndChoosingOneAppliesIt() {
		Dialog picker = openPicker();
		Dialog startUp = home.startUpDialog.dialog;
		ViewGroup options = (ViewGroup) picker.findViewById(R.id.changeLanguageOptions);
		// One row per LANGUAGES entry, in the map's iteration order, which the loop below walks in
		// step with the rows.
		assertEquals(24, options.getChildCount());
		int i = 0;
		for (LanguageOption option : LanguageManager.LANGUAGES.values()) {
			ViewGroup row = (ViewGroup) options.getChildAt(i++);
			TextView name = (TextView) row.findViewById(R.id.langText);
			assertEquals(option.name, name.getText().toString());
			// Under native graphics the line count is measured, so each name must fit on one line.
			assertEquals(option.name, 1, name.getLineCount());
			int flag = home.getResources().getIdentifier(option.iconName, "drawable", home.getPackageName());
			assertEquals(flag, drawableRes(row.findViewById(R.id.langFlag)));
			// Only the row for the current language gets a ColorDrawable background; with nothing
			// chosen that is the row whose icon is icon_usen.
			boolean current = option.iconName.equals("icon_usen");
			assertEquals(current, row.getBackground() instanceof ColorDrawable);
		}

		// The second row saves "de", closes both dialogs and recreates the activity, so
		// controller.get() returns a new Home already in that locale.
		options.getChildAt(1).performClick();
		idle();
		assertEquals("de", SettingsStore.getSettings().language);
		assertEquals("de", locale());
		assertFalse(picker.isShowing());
		assertFalse(startUp.isShowing());
		assertNotSame(home, controller.get());
		assertEquals("de", controller.get().getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void cancelOnlyClosesThePicker() {
		Dialog picker = openPicker();
		click(picker, R.id.cancelBtn);
		assertFalse(picker.isShowing());
		assertTrue(home.startUpDialog.dialog.isShowing());
		// Settings started with an empty language, so "en" is the value Home stored at start, and
		// cancel left it.
		assertEquals("en", SettingsStore.getSettings().language);
	}

	@Test
	public void configurationChangeKeepsTheStoredLanguage() {
		AppSettings settings = new AppSettings();
		settings.language = "fr";
		start(settings);
		Configuration config = new Configuration(home.getResources().getConfiguration());
		config.setLocale(Locale.ENGLISH);
		// The activity is not recreated for this change, and the stored "fr" wins over the English
		// locale the change carries.
		controller.configurationChange(config);
		assertSame(home, controller.get());
		assertEquals("fr", locale());
	}

	@Test
	public void wrongTranslationMailNamesTheLanguage() {
		AppSettings settings = new AppSettings();
		settings.language = "de";
		start(settings);
		click(latestDialog(), R.id.localeWrongTranslation);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent is wrapped inside the chooser as its EXTRA_INTENT; the subject ends with
		// the stored language code.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Browser Bot Wrong Translations - de", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains("Enter a website\n\nRemember me\nAuto refresh"));

		// With this set, Robolectric throws when no activity resolves an intent, as on a device
		// without a mail app, and Home answers with a message.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(latestDialog(), R.id.localeWrongTranslation);
		assertEquals("No email app is installed.", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	private Dialog startWithLaunches(int launches, long hoursAgo) {
		AppSettings settings = remembered("example.com");
		settings.launchCount = launches;
		// Backdates the first launch by hoursAgo hours; the start then adds one to the launch
		// count before deciding.
		settings.firstLaunchTime = System.currentTimeMillis() - hoursAgo * HOUR;
		start(settings);
		return shownDialog(R.id.rateUsMainLayout);
	}

	@Test
	public void rateUsWaitsForFourStartsAnd72Hours() {
		// Traces: 2 saved starts become 3, too few despite 100 hours; 3 become 4 but 71 hours is
		// under 72; 3 with 73 hours shows the prompt.
		assertNull(startWithLaunches(2, 100));
		assertEquals(3, SettingsStore.getSettings().launchCount);
		assertNull(startWithLaunches(3, 71));
		assertNotNull(startWithLaunches(3, 73));
		assertEquals(4, SettingsStore.getSettings().launchCount);

		AppSettings first = remembered("example.com");
		start(first);
		// A zero count and time are treated as a first launch: the count becomes 1 and the time is
		// set.
		assertEquals(1, SettingsStore.getSettings().launchCount);
		assertTrue(SettingsStore.getSettings().firstLaunchTime > 0);
	}

	@Test
	public void rateUsAnswers() {
		click(startWithLaunches(9, 80), R.id.laterBtn);
		// Later restarts the count at 1 and keeps the prompt on, so it can return after more
		// starts.
		assertEquals(1, SettingsStore.getSettings().launchCount);
		assertTrue(SettingsStore.getSettings().rateUsEnabled);

		click(startWithLaunches(9, 80), R.id.noBtn);
		assertFalse(SettingsStore.getSettings().rateUsEnabled);
		// Restarting with the saved settings after No shows no prompt even though the launch count
		// is well past four.
		start(SettingsStore.getSettings());
		assertNull(shownDialog(R.id.rateUsMainLayout));

		Dialog dialog = startWithLaunches(9, 80);
		click(dialog, R.id.yesBtn);
		assertFalse(dialog.isShowing());
		assertFalse(SettingsStore.getSettings().rateUsEnabled);
		Intent market = shadowOf(home).getNextStartedActivity();
		assertEquals("market://details?id=com.garsalia.browserbot", market.getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		dialog = startWithLaunches(9, 80);
		click(dialog, R.id.yesBtn);
		assertFalse("no store app: the prompt still closes and stays off", dialog.isShowing());
		assertFalse(SettingsStore.getSettings().rateUsEnabled);
	}
}
