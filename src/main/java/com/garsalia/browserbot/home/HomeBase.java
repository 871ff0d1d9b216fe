/*
 * Plain public fields that other classes and the tests read and set directly, with no locking;
 * both Handlers post to the main looper, so their work runs on the UI thread.
 */
package com.garsalia.browserbot.home;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalia.browserbot.startup.StartUpDialog;

/**
 * The main screen's widgets and state, shared with the scheduler and the dialogs.
 */
public class HomeBase extends Activity {

	public WebView webView;
	public LinearLayout fullScreenLayout;
	public LinearLayout pageErrorLayout;
	public LinearLayout statusBarTop;
	public Button settingsFromErrorButton;
	public TextView lastRefreshStatus;
	public TextView nextRefreshStatus;

	public String homeUrl = "";
	public StartUpDialog startUpDialog;

	public boolean initialized = false;
	/**
	 * Set by touch or focus events and cleared by the scheduler when it restarts the countdown
	 * instead of reloading.
	 */
	public boolean refreshQueued = false;
	public boolean shuttingDown = false;
	/**
	 * A due reload waits while this is false.
	 */
	public boolean pageReady = false;
	public boolean settingsOpen = false;

	public Handler reloadHandler = new Handler(Looper.getMainLooper());
	public Handler notifyHandler = new Handler(Looper.getMainLooper());

}
