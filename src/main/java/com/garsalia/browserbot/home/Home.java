/*
 * Runs the main browser screen: it loads settings, then either opens the remembered url straight
 * away or shows the start-up dialog and waits for its go button. setupWebView configures the
 * WebView from the settings, loads the home url or shows the error layout, and attaches the
 * refresh scheduler. Touch, pause and resume events only set the shared refreshQueued flag, and
 * only once initialized is true. Exiting either ends the process or, when an exit url applies,
 * loads it with shuttingDown set so the next page finish or error ends the process and a resume
 * goes to the launcher.
 */
package com.garsalia.browserbot.home;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalia.browserbot.BrowserBotUtils;
import com.garsalia.browserbot.FontStyler;
import com.garsalia.browserbot.R;
import com.garsalia.browserbot.RefreshScheduler;
import com.garsalia.browserbot.SettingsStore;
import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.dialog.SettingsDialog;
import com.garsalia.browserbot.language.LanguageManager;
import com.garsalia.browserbot.rating.RateUsPrompt;
import com.garsalia.browserbot.startup.StartUpDialog;

/**
 * 
 * Class: Home 
 * 
 * BrowserBot main activity
 *
 */
public class Home extends HomeBase {
	
	/**
	 * Shows BrowserBot settings menu
	 */
	private void showMenu() {
		new SettingsDialog().show(this);
    }

	
	/**
	 * Binds layout widgets to the fields inherited from HomeBase; both the error-page button and
	 * the top status bar open the settings menu. The status lines start as never refreshed and
	 * refresh disabled.
	 */
	private void initViews() {
		webView = (WebView) findViewById(R.id.webview);
		fullScreenLayout = ((LinearLayout)findViewById(R.id.fullScreen));	
		pageErrorLayout = ((LinearLayout)findViewById(R.id.pageErrorLayout));	
		settingsFromErrorButton = ((Button)findViewById(R.id.settingsFromError));
		lastRefreshStatus = (TextView)findViewById(R.id.lastRefreshAtStatus);
		nextRefreshStatus = (TextView)findViewById(R.id.nextRefreshInStatus);
		statusBarTop = (LinearLayout)findViewById(R.id.statusBarTop);
				
		settingsFromErrorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showMenu();
			}
		});	
		
		statusBarTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showMenu();
			}
		});
		
		lastRefreshStatus.setText(SettingsStore.getString(R.string.lastRefreshNever));
		
		setRefreshDisabledText();
	}
	

	
	/**
	 * Called only once a home url is known, either from the remembered setting or after the
	 * start-up dialog saves. WebView options are applied before any load, so the JavaScript, image
	 * and user agent choices hold for the first request.
	 */
	private void setupWebView() {
		AppSettings settings = SettingsStore.getSettings();
				
		webView.setWebViewClient(new HomeWebViewClient());
				
		WebSettings webSettings = webView.getSettings();
		
		webSettings.setJavaScriptEnabled(settings.javascript);
		webSettings.setLoadsImagesAutomatically(settings.loadImages);
		
		//handle cache
		BrowserBotUtils.applyCacheSettings(this);

		// cookie handling
		BrowserBotUtils.applyCookiePolicy();

		// user agent
		if(settings.customUserAgent) {
			// The user agent is overridden only when the custom flag is on; otherwise the WebView
			// default stays.
			webView.getSettings().setUserAgentString(settings.userAgent);
		}
		//zoom handling
		webView.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
				
		statusBarTop.setVisibility(settings.statusBar ? View.VISIBLE : View.GONE);

		// The current time is positive, so the last refresh line shows now rather than the
		// scheduler start time or never.
		setLastRefreshText(BrowserBotUtils.now());

		// Without accepted terms nothing is loaded; the user is told to exit and accept, and the
		// error layout replaces the web view.
		if(!SettingsStore.getSettings().termsAccepted) {
			BrowserBotUtils.showExitAndAcceptTerms(this);
			showErrorPage();
		} else if(BrowserBotUtils.isBlankUrl(homeUrl)) { //home url not specified
			showErrorPage();
		} else {
			BrowserBotUtils.applyClearOnExit(this);

			// The request carries the do-not-track headers built by BrowserBotUtils.
			webView.loadUrl(BrowserBotUtils.normalizeUrl(homeUrl), BrowserBotUtils.doNotTrackHeaders());
		}
		
		// Each case only raises refreshQueued once initialized is set and the matching touch
		// option is on; a refresh already queued is left as is. Returning false leaves the touch
		// to the WebView, so scrolling and links still work.
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
		    	switch(event.getAction()) {
				    case MotionEvent.ACTION_DOWN:
				    	if(!refreshQueued && initialized && SettingsStore.getSettings().resetOnTouchDown){ 
				    		refreshQueued = true;				    		
				    	}
				    	break;
				    case MotionEvent.ACTION_UP:
				    	if(!refreshQueued && initialized && SettingsStore.getSettings().resetOnTouchUp){ 
				    		refreshQueued = true; 
				    		
				    	}
				    	break;
				    case MotionEvent.ACTION_MOVE:
				    	if(!refreshQueued && initialized && SettingsStore.getSettings().resetOnTouchMove){ 
				    		refreshQueued = true; 
				    		
				    	}
				    	break;
		    	}
				return false;
			}
		});
		
		// The scheduler is attached on every path above, whether a page was loaded or the error
		// layout is showing.
		RefreshScheduler.attach(this);

		applyFonts();				    	
	}

	
	/**
	 * Initializes application state
	 */
	private void initAppState() {
        BrowserBotUtils.initConnectivity(this);								
	}
	
	/**
	 * Navigates to Home Launcher
	 */
	private void goToLauncher() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);	
	}
	
	/**
	 * Loads settings
	 */
	private void loadSettings() {
		SettingsStore.init(this);		
	}
			
	/** 
	 * Initializes home view logic
	 * Sets up the users current locale & views, then either loads the remembered url
	 * or shows the start up dialog.
	 * 
	 */
	public void initHome() {
		
		LanguageManager.init(this);
		
		BrowserBotUtils.syncIntervalUnit();
		
		initViews();
		// The web view starts visible; setupWebView may later switch to the error layout.
		showWebPage();
		initAppState();	
		
		RateUsPrompt.maybeShow(this);
						
		// The remembered url is used only when remember me is on, terms were accepted and
		// clearStoredUrl returns false; any other case goes through the start-up dialog.
		if(SettingsStore.getSettings().rememberMe && SettingsStore.getSettings().termsAccepted && !BrowserBotUtils.clearStoredUrl()) {  
			homeUrl = BrowserBotUtils.normalizeUrl(SettingsStore.getSettings().url);
			setupWebView();
		} else {
			// homeUrl stays blank until saveSettings fills it from the dialog.
			homeUrl = "";
			startUpDialog = new StartUpDialog();
			startUpDialog.show(this);
			
			// Replaces the dialog's own go listener. If saveSettings returns false, for example
			// because the terms box is unchecked, the dialog stays open and no page loads.
			startUpDialog.goUrlButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				    if(startUpDialog.saveSettings()) {
				    	startUpDialog.dismissDialog();
					   	setupWebView();
				    }
				}
			});
		}
		
		// Key handling and the refresh triggers check this flag, so they stay inactive until
		// initHome finishes.
		initialized = true;
		
	}

	
	/**
	 * Sets next refresh text - amount of time left until refresh occurs
	 * 
	 * @param millisecondsLeft
	 * @param waitingForWifi - whether the due refresh waits for a Wi-Fi connection
	 */
	public void setNextRefreshText(double millisecondsLeft, boolean waitingForWifi) {
		// Any error while formatting or setting the countdown is ignored, leaving the previous
		// text.
		try {
			nextRefreshStatus.setText(BrowserBotUtils.describeCountdown(millisecondsLeft, waitingForWifi));
		} catch(Exception e) {}
	}
	
	/**
	 * Sets last refresh text - the last time page refreshed on
	 * 
	 * @param refreshedOn time in milliseconds
	 */
	public void setLastRefreshText(long refreshedOn) {
		try {
			String lastRefreshed = "";

			// A value of 0 or less means no refresh time was given: with a scheduler start time
			// of, say, 1000 that time is formatted; with 0 the never string is shown.
			// resetLastRefresh relies on this by passing 0.
			if(refreshedOn <= 0) {
				if(RefreshScheduler.getStartTime() > 0) {
					lastRefreshed = BrowserBotUtils.formatTimestamp(RefreshScheduler.getStartTime());
				} else {
					lastRefreshed = SettingsStore.getString(R.string.never);
				}
			} else {
				lastRefreshed = BrowserBotUtils.formatTimestamp(refreshedOn);
			}

			// The label comes before the formatted time; any exception leaves the old text in
			// place.
			lastRefreshStatus.setText(BrowserBotUtils.lastRefreshLabel() + lastRefreshed);
		} catch(Exception e) {}
	}
	
	/**
	* Shows error page view (the error layout), hides web view
	*/
	public void showErrorPage() {		
		pageErrorLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);			
	}
	
	/**
	* Shows web view, hides page error view (the error layout)
	*/
	public void showWebPage() {
		pageErrorLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Applies the app fonts to the full screen layout
	 * 
	 */
	protected void applyFonts() {

		FontStyler.applyFonts(this, fullScreenLayout);			
	   	
	}
		
	/**
	 * Shows Exit Confirm dialog
	 */
	public void showExitDialog() {
		
		AppSettings settings = SettingsStore.getSettings();
		
		// The message picks one of three endings: exitBB2 when an exit url is enabled, non-empty
		// and isWifiAllowed is true, exitBB3 when it is enabled and non-empty but isWifiAllowed is
		// false, and nothing otherwise.
		AlertDialog alert = new AlertDialog.Builder(this, R.style.RoundCornerAlertDialog)
		.setMessage(
				SettingsStore.getString(R.string.exitBB1)
				+
				(
						settings.exitUrlEnabled 
						&& !settings.exitUrl.isEmpty() 
						&& BrowserBotUtils.isWifiAllowed(this)
						? "\n\n" + SettingsStore.getFormattedString(R.string.exitBB2, BrowserBotUtils.normalizeUrl(settings.exitUrl))
						: 
						settings.exitUrlEnabled && !settings.exitUrl.isEmpty() && !BrowserBotUtils.isWifiAllowed(this)
						? "\n\n" + SettingsStore.getFormattedString(R.string.exitBB3, BrowserBotUtils.normalizeUrl(settings.exitUrl))
						: ""
				)
		)	.setPositiveButton(
			SettingsStore.getString(R.string.yes),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { 
							// Yes leads to finishOrGoBack; No has no listener and only closes the
							// dialog.
							finishOrGoBack();
						}
					}
				)
			.setNegativeButton(SettingsStore.getString(R.string.no), null)
			.show();
		
		// Any failure while recoloring the buttons is ignored and they keep their default colors.
		try {
			alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.bbRed));
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bbRed));
		} catch(Exception e) {}
	}
	
	/**
	 * Exits BrowserBot. If an exit url is enabled and allowed and terms were accepted,
	 * the exit url is loaded and the launcher is shown; otherwise the app is killed.
	 */
	public void finishOrGoBack() {
		AppSettings settings = SettingsStore.getSettings();

		// The exit url path needs the exit option, isWifiAllowed and accepted terms all true; if
		// any is false the process ends at once.
		if(settings.exitUrlEnabled && BrowserBotUtils.isWifiAllowed(this) && SettingsStore.getSettings().termsAccepted) {
			// Set before the load so the WebViewClient ends the process when the exit page
			// finishes or fails, and onResume sends the user to the launcher.
			shuttingDown = true;
			
			if(settings.exitUrl.trim().isEmpty() || settings.exitUrl.trim().equals("http://")) {
				killApp();
			} else {
				BrowserBotUtils.applyClearOnExit(this);
				webView.loadUrl(BrowserBotUtils.normalizeUrl(settings.exitUrl), BrowserBotUtils.doNotTrackHeaders());
				// The launcher is opened right after the load starts; the process ends only when
				// one of the client callbacks fires.
				goToLauncher();
			}
		} else {
			killApp();
		}
	}
	
	
	/**
	 * Stops BrowserBot app
	 */
	public void killApp() {					
		// Ends the whole process with status 0 instead of finishing the activity, so no later
		// lifecycle callbacks of this activity run.
		System.exit(0);
	}
	
	/**
	 * Resets last refresh, to never
	 */
	public void resetLastRefresh() {
		setLastRefreshText(0);
	}
		
	/**
	 * Sets refresh disabled
	 */
	public void setRefreshDisabledText() {
		nextRefreshStatus.setText(SettingsStore.getString(R.string.refreshInDisabled));
	}
		
	/**
	 * Re-applies the selected language on configuration change
	 */
	@Override		
	public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    	try {
	    	 	// Re-applies the stored language after the configuration change; any error is
	    	 	// ignored.
	    	 	LanguageManager.setLanguage(this, SettingsStore.getSettings().language);
	    	} catch(Exception e) {}	 	
   }
	
	
	/**
	 * Handles application initialization
	 * 
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get & store settings
        loadSettings();        
	
        // Settings are loaded before the layout and initHome, since nearly every later step reads
        // SettingsStore.
        this.setContentView(R.layout.home);
        	initHome();	        
       
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
                
        // Menu opens the settings once initialized; every other key goes on to the handling below.
        if((keyCode == KeyEvent.KEYCODE_MENU && initialized)) {
        	showMenu();
        } else { //intercept back/all other keys
        	
        	// Back on key down walks the WebView history and, at its start, opens the menu instead
        	// of leaving; returning true consumes the key.
        	if (event.getAction() == KeyEvent.ACTION_DOWN && initialized) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    	if (webView != null && webView.canGoBack()) {
                                webView.goBack();
                        } else {
                        	showMenu();
                        }
                    	return ret;
                    default:
                       break;

                }
            }
        	
        	// Every other key, and any key before initialization, goes to the default Activity
        	// handling.
        	ret = super.onKeyDown(keyCode, event);
                
        }                
        return ret;
    }
	
	/**
	 * Queues refresh when the activity is paused
	 */
	 public void onPause() {
		super.onPause();
	    
		// Pause only queues a refresh; refreshQueued is not cleared here, so repeated pauses add
		// nothing.
		if(!refreshQueued && initialized && SettingsStore.getSettings().resetOnFocusLost) {
			refreshQueued = true;
		}
	}
	 
	/**
	 * Goes to the launcher while shutting down, otherwise queues refresh on resume
	 */
	@Override
	public void onResume() {
		super.onResume();

		// While shutting down, returning to the app shows a toast and goes to the launcher instead
		// of queuing a refresh.
		if(shuttingDown) {
			Toast.makeText(this, SettingsStore.getString(R.string.bbShuttingDown), Toast.LENGTH_LONG).show();
			goToLauncher();
		} else {
			if(!refreshQueued && initialized && SettingsStore.getSettings().resetOnFocusRefocus) {
				refreshQueued = true;			
			}
		}

				
	}
	
	/**
	 * 
	 * Class HomeWebViewClient - custom webview client for handling events / errors
	 *
	 */
	class HomeWebViewClient extends WebViewClient {
		/**
		 * During shutdown the finished exit page ends the process; otherwise the default handling
		 * runs.
		 */
		public void onPageFinished(WebView view, String url) {
			pageReady = true;
			if(shuttingDown) {
				killApp();
			}

			super.onPageFinished(view, url);
		}
		
	    /**
	     * Legacy error callback: ends the process during shutdown, otherwise swaps the web view
	     * for the error layout.
	     */
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	if(shuttingDown) {
				killApp();
			}

	    	showErrorPage();
	    }

	    @TargetApi(Build.VERSION_CODES.M)
	    @Override
	    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
	        // On API 23 and up the resource-error callback is forwarded to the legacy one so both
	        // share the same handling. It also fires for subresources, so only the main frame's
	        // errors are forwarded: a failed image or script keeps the page.
	        if(req.isForMainFrame())
	        	onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
	    }
	}
			  	
}
