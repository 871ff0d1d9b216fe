/*
 * Shared fields and setup steps for the language-picker dialog. initViews looks its views up
 * inside dialog, so the dialog's content view must be set first, and applyTheme passes mainLayout
 * to the font styler, so initViews must run before it.
 */
package com.garsalia.browserbot.language;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garsalia.browserbot.FontStyler;
import com.garsalia.browserbot.R;
import com.garsalia.browserbot.home.Home;

public class BaseLanguageDialog {

    protected Home home;
    protected Dialog dialog;
    protected Dialog parentDialog;

    protected LinearLayout mainLayout;
    protected LinearLayout optionsLayout;
    protected Button cancelButton;

    protected void initViews() {
        mainLayout = (LinearLayout) dialog.findViewById(R.id.changeLanguageMainLayout);
        optionsLayout = (LinearLayout) dialog.findViewById(R.id.changeLanguageOptions);
        cancelButton = (Button) dialog.findViewById(R.id.cancelBtn);
    }

    protected void applyTheme(Home context) {
        FontStyler.applyFonts(context, mainLayout);
    }

}
