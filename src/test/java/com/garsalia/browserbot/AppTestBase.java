/*
 * Each test builds a real Home under Robolectric over settings it saved first, then drives it
 * through the WebView shadow, the main looper and the latest shown dialog; the After hook stops
 * the static refresh scheduler so a schedule from one test cannot keep firing into the next.
 */
package com.garsalia.browserbot;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.home.Home;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** Starts Home as the launcher does, over settings saved beforehand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Home home;
	protected ActivityController<Home> controller;

	protected Home start(AppSettings settings) {
		// Settings are saved before the activity is built because setup runs create, start and
		// resume, and Home reads them during that startup.
		SettingsStore.init(RuntimeEnvironment.getApplication());
		SettingsStore.saveSettings(settings);
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		return home;
	}

	/** Settings of a remembered site with the terms accepted: Home loads it at once. */
	protected static AppSettings remembered(String url) {
		AppSettings settings = new AppSettings();
		settings.rememberMe = true;
		settings.termsAccepted = true;
		settings.url = url;
		return settings;
	}

	protected ShadowWebView web() {
		return shadowOf(home.webView);
	}

	protected static void idle() {
		// Runs every task already posted to the main looper, such as work the scheduler or a click
		// handler posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The drawable resource an ImageView shows. */
	protected static int drawableRes(View image) {
		// Works only for drawables created from a resource id; the result is compared with
		// R.drawable values.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	protected static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Idling after the click lets anything the handler posted, like opening another dialog,
		// finish before the test looks.
		idle();
	}

	/** The latest dialog, when it is showing the layout of the given root view. */
	protected static Dialog shownDialog(int rootId) {
		Dialog dialog = latestDialog();
		// Null when the latest dialog is closed or holds another layout, so a test can assert that
		// a given dialog did not appear.
		return dialog != null && dialog.isShowing() && dialog.findViewById(rootId) != null ? dialog : null;
	}

	protected static Dialog settingsDialog() {
		return shownDialog(R.id.settingsMainLayout);
	}

	protected static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	protected static boolean shown(Dialog dialog, int id) {
		return dialog.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing first leaves exactly one network, a Wi-Fi one that is available but either
		// connected or disconnected.
		shadowOf(cm).clearAllNetworks();
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	@After
	public void stopScheduler() {
		RefreshScheduler.stopScheduler();
	}
}
