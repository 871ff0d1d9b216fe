/*
 * Shows a dialog of five checkboxes that choose which touch and focus events trigger a reset. show
 * stores Home, and initialize then builds the Dialog, lets the base class find the views and load
 * their saved states, attaches listeners and applies fonts. There is no confirm step: every toggle
 * is saved to the settings store at once, and Close only dismisses.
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

import com.garsalia.browserbot.R;
import com.garsalia.browserbot.SettingsStore;
import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.home.Home;

public class ResetActionsDialog extends ResetActionsDialogBase
{
	private void initialize()
	{
		createDialog();
		bindViews();
		// Listeners are attached after bindViews has set the starting states, so loading those
		// states does not trigger any saves.
		bindListeners();
		prepareLayout(home);
	}
	
	private void createDialog()
	{
		dialog = new Dialog(home);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.reset_actions);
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
		closeButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		touchDownCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Each listener reads the current settings, changes only its own flag and saves
				// the whole object back. Toggling one box therefore leaves the other four flags as
				// they were stored.
				AppSettings newSettings = SettingsStore.getSettings();
				newSettings.resetOnTouchDown = isChecked;
				SettingsStore.saveSettings(newSettings);
			}
		});
		touchUpCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				AppSettings newSettings = SettingsStore.getSettings();
				newSettings.resetOnTouchUp = isChecked;
				SettingsStore.saveSettings(newSettings);
			}
		});
		touchMoveCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				AppSettings newSettings = SettingsStore.getSettings();
				newSettings.resetOnTouchMove = isChecked;
				SettingsStore.saveSettings(newSettings);
			}
		});
		focusLostCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				AppSettings newSettings = SettingsStore.getSettings();
				newSettings.resetOnFocusLost = isChecked;
				SettingsStore.saveSettings(newSettings);
			}
		});
		focusRefocusCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				AppSettings newSettings = SettingsStore.getSettings();
				newSettings.resetOnFocusRefocus = isChecked;
				SettingsStore.saveSettings(newSettings);
			}
		});		
	}
	
	public void show(Home home)
	{
		// Must be set before initialize, because createDialog uses it as the dialog's context.
		this.home = home;
		
		initialize();
		dialog.show();
	}
}
