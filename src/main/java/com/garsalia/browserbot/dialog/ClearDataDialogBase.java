/*
 * Holds the views and checkbox logic for the clear-data dialog. It finds the widgets inside a
 * dialog that is already built, fills them from the saved settings, and keeps Select All
 * consistent with the six individual boxes. Select All and the individual boxes drive each other,
 * so the Select All listener lives in a field that updateSelectAll can remove and restore. A
 * subclass must set dialog before bindViews and call prepareLayout only afterwards.
 */
package com.garsalia.browserbot.dialog;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ScrollView;

import com.garsalia.browserbot.FontStyler;
import com.garsalia.browserbot.R;
import com.garsalia.browserbot.SettingsStore;
import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.home.Home;

public class ClearDataDialogBase
{
	// =======================================================================
	// Access Fields
	// =======================================================================
	protected Dialog dialog;
	
	protected CheckBox selectAllCheck;

	protected CheckBox cacheCheck;
	protected CheckBox cookiesCheck;
	protected CheckBox historyCheck;
	protected CheckBox formDataCheck;
	protected CheckBox sslCheck;
	protected CheckBox matchesCheck;

	protected Button clearNowButton;
	protected Button cancelButton;
	
	protected ScrollView mainLayout;

	protected Home home;

	/*===========
	 * Listeners
	 *===========*/	
	protected OnCheckedChangeListener selectAllListener = null;
	
	// =======================================================================
	// Methods
	// =======================================================================
	private void setAllChecked(boolean check)
	{
		// setChecked fires a box's own listener only when its state actually changes. Each such
		// change therefore runs updateSelectAll once.
		cacheCheck.setChecked(check);
		cookiesCheck.setChecked(check);
		historyCheck.setChecked(check);
		formDataCheck.setChecked(check);
		sslCheck.setChecked(check);
		matchesCheck.setChecked(check);
	}
	
	private void syncCheckboxes()
	{
		AppSettings settings = SettingsStore.getSettings();
		
		// Select All is ticked only when all six saved flags are true. Otherwise each box takes
		// its own flag, and Select All is left as it is.
		if (settings.clearCache && settings.clearCookies && settings.clearHistory && settings.clearFormData && settings.clearSslPreferences && settings.clearMatches)
		{
			selectAllCheck.setChecked(true);
			setAllChecked(true);
		}
		else
		{
			cacheCheck.setChecked(settings.clearCache);
			cookiesCheck.setChecked(settings.clearCookies);
			historyCheck.setChecked(settings.clearHistory);
			formDataCheck.setChecked(settings.clearFormData);
			sslCheck.setChecked(settings.clearSslPreferences);
			matchesCheck.setChecked(settings.clearMatches);
		}
	}
	
	protected void bindViews()
	{
		selectAllListener = new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				setAllChecked(isChecked);
			}
		};

		cancelButton = (Button)dialog.findViewById(R.id.cancelNowBtn);
		clearNowButton = (Button)dialog.findViewById(R.id.clearNowBtn);
		selectAllCheck = (CheckBox)dialog.findViewById(R.id.selectAllClearDataNowCheck);
		cacheCheck = (CheckBox)dialog.findViewById(R.id.clearCacheNowCheck);
		cookiesCheck = (CheckBox)dialog.findViewById(R.id.clearCookiesNowCheck);
		historyCheck = (CheckBox)dialog.findViewById(R.id.clearHistoryNowCheck);
		formDataCheck = (CheckBox)dialog.findViewById(R.id.clearFormDataNowCheck);
		sslCheck = (CheckBox)dialog.findViewById(R.id.clearSSLPrefNowCheck);
		matchesCheck = (CheckBox)dialog.findViewById(R.id.clearMatchesNowCheck);
		mainLayout = (ScrollView)dialog.findViewById(R.id.clearDataNowMainLayout);
		
		// Runs only after every lookup above, because syncCheckboxes writes to all seven
		// checkboxes.
		syncCheckboxes();
	}

	protected void updateSelectAll()
	{
		// The listener is removed first so that setting Select All here does not also run
		// setAllChecked. Without this, clearing one of six checked boxes would set Select All to
		// false, and the listener would then clear the other five as well.
		selectAllCheck.setOnCheckedChangeListener(null);
		if (cacheCheck.isChecked() 
				&& cookiesCheck.isChecked()
				&& historyCheck.isChecked()
				&& formDataCheck.isChecked()
				&& sslCheck.isChecked()
				&& matchesCheck.isChecked())
		{
			selectAllCheck.setChecked(true);
		}
		else
		{
			selectAllCheck.setChecked(false);
		}
		selectAllCheck.setOnCheckedChangeListener(selectAllListener);
	}

	protected void prepareLayout(Home home)
	{
		// Relies on mainLayout, which bindViews sets, so this has to run after bindViews.
		FontStyler.applyFonts(home, mainLayout);
	}
}
