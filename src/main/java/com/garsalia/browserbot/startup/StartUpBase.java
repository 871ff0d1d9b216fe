/*
 * Wires the start-up dialog's widgets to fields and fills them from the stored settings, for a
 * subclass to build on. A subclass must first create dialog with the start-up layout as its
 * content, because every lookup reads from that dialog. It then calls initViews, adds its own
 * listeners, and calls prepareLayout to style the layout with the app fonts. The home field is left
 * for the subclass to set and is not read here.
 */
package com.garsalia.browserbot.startup;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsalia.browserbot.FontStyler;
import com.garsalia.browserbot.BrowserBotUtils;
import com.garsalia.browserbot.R;
import com.garsalia.browserbot.SettingsStore;
import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.home.Home;
import com.garsalia.browserbot.language.LanguageManager;

/**
 * 
 * Class: StartUpBase 
 * 
 * Base class for start up details
 *
 */
public class StartUpBase extends Activity {
	/** BrowserBot Home instance */
	public Home home;
	/** Go Button */
	public Button goUrlButton;
	/** Dialog instance */
	public Dialog dialog = null;
	/** Main layout */
	public ScrollView mainLayout;
	/** Image view for flag */
	public ImageView flagImage;
	/** Locale text view for alerting user of wrong translation */
	public TextView localeWarning;
	/** Credits text link */
	public TextView creditsLink;
	/** Terms text link */
	public TextView termsLink;
	/** Terminate/exit text link */
	public TextView terminateLink;
	/** Start up text view for refresh settings */
	public TextView startUpRefreshText;
	/** Input field for url */
	public EditText urlInput;
	/** Check box for remember me */
	public CheckBox rememberMeCheck;
	/** Check box for auto refresh */
	public CheckBox autoRefreshCheck;
	/** Check box for terms accept requirement */
	public CheckBox termsCheck;
	/** Terms year text view */
	public TextView termsYear;
	
	/**
	 * Looks up each widget by id in the dialog, so dialog must already be non-null with its
	 * content view set, or the first lookup throws a NullPointerException. Once looked up, the
	 * widgets are set to mirror the current settings snapshot.
	 */
	protected void initViews() {		
		goUrlButton = (Button)dialog.findViewById(R.id.goUrlBtn);
		flagImage = (ImageView)dialog.findViewById(R.id.flagImg);
		localeWarning = (TextView)dialog.findViewById(R.id.localeWrongTranslation);
		creditsLink = (TextView)dialog.findViewById(R.id.credits);
		termsLink = (TextView)dialog.findViewById(R.id.terms);
		terminateLink = (TextView)dialog.findViewById(R.id.terminate);
		startUpRefreshText = (TextView)dialog.findViewById(R.id.startUpTxtRefresh);
		urlInput = (EditText)dialog.findViewById(R.id.urlInput);
		rememberMeCheck = (CheckBox)dialog.findViewById(R.id.rememberMeCheck);
		autoRefreshCheck = (CheckBox)dialog.findViewById(R.id.autoRefreshCheck);
		termsCheck = (CheckBox)dialog.findViewById(R.id.termsCheck);	
		termsYear = (TextView)dialog.findViewById(R.id.termsYear);
		mainLayout = (ScrollView)dialog.findViewById(R.id.startUpMainLayout);
		
		AppSettings settings = SettingsStore.getSettings();
		
		termsYear.setText(BrowserBotUtils.getCopyrightYears());
		
		rememberMeCheck.setChecked(settings.rememberMe);
		
		autoRefreshCheck.setChecked(settings.autoRefresh);
						
		// The terms box is shown only until terms have been accepted once; after that it is gone,
		// and StartUpDialog.saveSettings skips the terms check.
		termsCheck.setVisibility(settings.termsAccepted ? View.GONE : View.VISIBLE);
		
		// The remembered url is restored only when remember me is on; otherwise the field keeps
		// whatever the layout gives it.
		if(settings.rememberMe) {
			urlInput.setText(settings.url);
		}
				
		LanguageManager.refreshFlag(flagImage);	
		
		// Any selected language other than "en" shows the wrong-translation warning;
		// settings.language must be non-null here or equals throws.
		localeWarning.setVisibility(!settings.language.equals("en") ? View.VISIBLE : View.GONE);
		
	}
	
	/**
	 * Applies the app fonts to the start up layout
	 * 
	 * @param home - BrowserBot home instance
	 */
	protected void prepareLayout(Home home) {
		// Must run after initViews, since mainLayout is null until then.
		FontStyler.applyFonts(home, mainLayout);
	}
	
	
}
