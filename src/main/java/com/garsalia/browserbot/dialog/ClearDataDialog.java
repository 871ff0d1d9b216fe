/*
 * Shows a dialog that wipes the chosen kinds of browser data on demand. show stores the Home
 * context and then builds a fresh Dialog each time. It creates the window, lets the base class
 * find the views and load the saved clear-data choices, attaches listeners and applies fonts.
 * Clear Now runs only the checked wipes and closes, and Cancel just closes. The checkbox choices
 * apply to that one run only, because nothing here writes them back to the settings.
 */
package com.garsalia.browserbot.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.garsalia.browserbot.BrowserBotUtils;
import com.garsalia.browserbot.R;
import com.garsalia.browserbot.home.Home;

public class ClearDataDialog extends ClearDataDialogBase
{
	// =======================================================================
	// Methods
	// =======================================================================
	private void initialize()
	{
		// Must come first, because every later step calls findViewById on the dialog created here.
		createDialog();
		bindViews();
		// Listeners are attached after bindViews has set the starting check states, so loading the
		// saved choices does not run updateSelectAll once per box.
		bindListeners();
		prepareLayout(home);
	}

	private void createDialog()
	{
		dialog = new Dialog(home);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.clear_data);
		try
		{
	        // If sizing the window to its content fails, the failure is ignored and the dialog
	        // keeps its default size.
	        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    }
		catch (Exception e)
		{
	    }
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void bindListeners()
	{
		cancelButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		// Each wipe runs only if its box is checked, in a fixed order: cache, cookies, history,
		// form data, SSL preferences, then find matches. With no box checked, the button only
		// dismisses.
		clearNowButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{				
				// Cache
				if (cacheCheck.isChecked())
				{
					BrowserBotUtils.clearWebCache(home);
				}
				// Cookies
				if (cookiesCheck.isChecked())
				{
					BrowserBotUtils.clearCookies();
				}
				// History
				if (historyCheck.isChecked())
				{
					BrowserBotUtils.clearWebHistory(home);
				}
				// Form Data
				if (formDataCheck.isChecked())
				{
					BrowserBotUtils.clearFormAndAuth(home);
				}
				// SSL Preferences
				if (sslCheck.isChecked())
				{
					BrowserBotUtils.clearSslPrefs(home);
				}
				// Matches
				if (matchesCheck.isChecked())
				{
					BrowserBotUtils.clearFindMatches(home);
				}
								
				dialog.dismiss();
			}
		});
		// Every individual box reports to updateSelectAll, so Select All turns on only when all
		// six are checked and turns off as soon as any one is cleared.
		cacheCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateSelectAll();
			}
		});
		cookiesCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateSelectAll();
			}
		});
		historyCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateSelectAll();
			}
		});
		formDataCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateSelectAll();
			}
		});
		sslCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateSelectAll();
			}
		});
		matchesCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateSelectAll();
			}
		});
		// This is attached last and through the shared field, because updateSelectAll removes and
		// restores this same listener object.
		selectAllCheck.setOnCheckedChangeListener(selectAllListener);
	}
	
	public void show(Home home)
	{
		// Must be set before initialize, because createDialog uses it as the context for the new
		// Dialog.
		this.home = home;

		initialize();
		dialog.show();
	}
}
