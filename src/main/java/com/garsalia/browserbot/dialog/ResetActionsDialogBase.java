/*
 * Finds the reset-action widgets inside a dialog that is already built and sets each checkbox from
 * its saved reset flag. The subclass supplies dialog and home and adds the listeners afterwards.
 */
package com.garsalia.browserbot.dialog;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.garsalia.browserbot.FontStyler;
import com.garsalia.browserbot.R;
import com.garsalia.browserbot.SettingsStore;
import com.garsalia.browserbot.home.Home;

public class ResetActionsDialogBase
{
	// =======================================================================
	// Access Fields
	// =======================================================================
	protected Dialog dialog;

	protected Button closeButton;
	protected CheckBox touchDownCheck;
	protected CheckBox touchUpCheck;
	protected CheckBox touchMoveCheck;
	protected CheckBox focusLostCheck;
	protected CheckBox focusRefocusCheck;
	
	protected ScrollView mainLayout;

	protected Home home;

	// =======================================================================
	// Methods
	// =======================================================================
	protected void bindViews()
	{
		// dialog must already hold the reset_actions content. Otherwise these lookups return null,
		// and the setChecked calls below throw.
		closeButton = (Button)dialog.findViewById(R.id.closeBtn);
		touchDownCheck = (CheckBox)dialog.findViewById(R.id.touchDown);
		touchUpCheck = (CheckBox)dialog.findViewById(R.id.touchUp);
		touchMoveCheck = (CheckBox)dialog.findViewById(R.id.touchMove);
		focusLostCheck = (CheckBox)dialog.findViewById(R.id.focusLost);
		focusRefocusCheck = (CheckBox)dialog.findViewById(R.id.focusRefocus);
		
		mainLayout = (ScrollView)dialog.findViewById(R.id.resetActionMainLayout);
			
		// The settings are read again for each box. No listeners exist yet, so these calls only
		// set what is displayed.
		touchDownCheck.setChecked(SettingsStore.getSettings().resetOnTouchDown);
		touchUpCheck.setChecked(SettingsStore.getSettings().resetOnTouchUp);
		touchMoveCheck.setChecked(SettingsStore.getSettings().resetOnTouchMove);
		focusLostCheck.setChecked(SettingsStore.getSettings().resetOnFocusLost);
		focusRefocusCheck.setChecked(SettingsStore.getSettings().resetOnFocusRefocus);
	}

	protected void prepareLayout(Home home)
	{
		// Depends on mainLayout from bindViews, so it has to run after bindViews.
		FontStyler.applyFonts(home, mainLayout);
	}
}
