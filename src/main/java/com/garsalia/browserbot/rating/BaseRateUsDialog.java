/*
 * Shared state for the rating prompt: the three answers it offers, the dialog, its three buttons
 * and the scrolling root layout. initViews finds these inside dialog, so the dialog's content view
 * must be set first, and applyTheme styles the root found there.
 */
package com.garsalia.browserbot.rating;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ScrollView;

import com.garsalia.browserbot.FontStyler;
import com.garsalia.browserbot.R;
import com.garsalia.browserbot.home.Home;

public class BaseRateUsDialog {

    protected enum Choice {
        YES,
        NO,
        LATER
    }

    protected Home home;
    protected Dialog dialog;

    protected Button laterButton;
    protected Button noButton;
    protected Button yesButton;
    protected ScrollView mainLayout;

    protected void initViews() {
        laterButton = (Button) dialog.findViewById(R.id.laterBtn);
        noButton = (Button) dialog.findViewById(R.id.noBtn);
        yesButton = (Button) dialog.findViewById(R.id.yesBtn);
        mainLayout = (ScrollView) dialog.findViewById(R.id.rateUsMainLayout);
    }

    protected void applyTheme(Home context) {
        FontStyler.applyFonts(context, mainLayout);
    }


}
