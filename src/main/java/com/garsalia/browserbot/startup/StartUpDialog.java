/*
 * Builds and shows the full-screen start-up dialog where the user enters a url, sets remember me
 * and auto refresh, and accepts the terms. show stores the Home, creates the dialog, then runs the
 * base view lookup, the listeners and the refresh text in that order, because each step reads
 * fields the step before it set. Home later calls saveSettings from the go button and, only on
 * success, dismissDialog.
 */
package com.garsalia.browserbot.startup;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CompoundButton;

import com.garsalia.browserbot.BrowserBotUtils;
import com.garsalia.browserbot.R;
import com.garsalia.browserbot.SettingsStore;
import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.home.Home;
import com.garsalia.browserbot.language.LanguageDialog;
import com.garsalia.browserbot.language.LanguageManager;

/**
 * Class: StartUpDialog
 * 
 * Start up dialog for onload activity
 *
 */
public class StartUpDialog extends StartUpBase {
	
	private void setUpDialog() {		
		createDialog();
	}
	
	/**
	 * Each link or widget hands off to a Home-based helper; the flag opens the language chooser on
	 * top of this dialog.
	 */
	private void bindListeners() {
		creditsLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				BrowserBotUtils.showCredits(home);
			}
		});
		
		termsLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				BrowserBotUtils.showTerms(home);
			}
		});
		
		flagImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new LanguageDialog().show(home, dialog);
			}
		});
		
		localeWarning.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				LanguageManager.sendWrongTranslationEmail();
			}
		});
		
		// Keeps the refresh description in step with the box as the user toggles it, before
		// anything is saved.
		autoRefreshCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    startUpRefreshText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		
		// Home.initHome sets its own listener on this button right after show returns, which
		// replaces this one.
		goUrlButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {}
		});
		
		terminateLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				BrowserBotUtils.showExitConfirm(home);
			}
		});
	}
	
	private void bindSettings() {
		AppSettings settings = SettingsStore.getSettings();
		
		startUpRefreshText.setText(BrowserBotUtils.refreshStatusLabel(settings));
		// Initial visibility follows the stored autoRefresh value, matching the box state set in
		// initViews.
		startUpRefreshText.setVisibility(settings.autoRefresh ? View.VISIBLE : View.GONE);

	}
	
	/**
	 * Needs home set first, since it is the dialog's context. The title feature is requested
	 * before setContentView, as Dialog requires.
	 */
	private void createDialog() {		
		dialog = new Dialog(home);						
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A failure to clear the window background is ignored so the dialog still opens.
		try {
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		} catch(Exception e) {}
		dialog.setContentView(R.layout.startup_dialog);
		dialog.setCanceledOnTouchOutside(false);
		// With both cancel paths off, the dialog closes only through dismissDialog.
		dialog.setCancelable(false);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Shows start up dialog
	 * 
	 * @param home - BrowserBot Home
	 */
	public void show(Home home) {		
		this.home = home;
		
		setUpDialog();
		initViews();
		bindListeners();
		bindSettings();
		prepareLayout(this.home);
		
		dialog.show();
	}
	
	/**
	 * Saves start up settings and also home landing url
	 * 
	 * @returns whether settings were saved
	 */
	public boolean saveSettings() {
		// The typed text is normalized and then passed through clearIfBlank before it becomes
		// home.homeUrl.
		String url = BrowserBotUtils.normalizeUrl(String.valueOf(urlInput.getText()));

		url = BrowserBotUtils.clearIfBlank(url);
		
		home.homeUrl = url;
		AppSettings settings = SettingsStore.getSettings();
		settings.autoRefresh = autoRefreshCheck.isChecked();
		settings.rememberMe = rememberMeCheck.isChecked();
		// The url is remembered only while remember me is checked; otherwise an empty string is
		// stored.
		settings.url = rememberMeCheck.isChecked() ? home.homeUrl : "";
				
		// The url and box values are set on the settings object before this check but only reach
		// SettingsStore.saveSettings if it passes; an unchecked terms box shows a prompt and returns
		// false, so the caller keeps the dialog open.
		if(!settings.termsAccepted) {		
			if(!termsCheck.isChecked()) {
				BrowserBotUtils.showAcceptToSFirst(home);
				return false;
			} else {
				settings.termsAccepted = termsCheck.isChecked();
			}			
		}
		
		SettingsStore.saveSettings(settings);
		
		return true;
	}
	
	/**
	 * Dismisses start up dialog
	 */
	public void dismissDialog() {
		dialog.dismiss();
	}
		
}
