/*
 * Shows a dialog that lists every entry of LanguageManager.LANGUAGES as a row with flag and name,
 * and highlights the saved language. Picking a row saves and applies that language through
 * LanguageManager with an activity restart, then closes both this dialog and the parent dialog it
 * was opened from, while Cancel closes only this one. The order in setupDialog matters: views are
 * looked up only after the content view is set, and rows are added only after optionsLayout has
 * been found.
 */
package com.garsalia.browserbot.language;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalia.browserbot.R;
import com.garsalia.browserbot.SettingsStore;
import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.data.LanguageOption;
import com.garsalia.browserbot.home.Home;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LanguageDialog extends BaseLanguageDialog {

    public void show(Home home, Dialog parent) {
        this.home = home;
        parentDialog = parent;
        setupDialog();
        dialog.show();
    }

    private void setupDialog() {
        createDialog();
        initViews();
        populateLanguages();
        bindCancelButton();
        applyTheme(home);
    }

    private void createDialog() {
        dialog = new Dialog(home);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_language);
        try {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        } catch (Exception ignored) {

        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void populateLanguages() {
        // An exception outside the highlight check ends the whole loop in the outer catch, so the
        // dialog shows only the rows added before it.
        try {
            AppSettings settings = SettingsStore.getSettings();
            String selectedLanguage = settings.language;

            // A copy is iterated so that the it.remove() at the end of each pass empties only the
            // copy and never the shared LANGUAGES map; insertion order is kept, so rows appear in
            // the order the map was filled.
            LinkedHashMap<String, LanguageOption> languages =
                    new LinkedHashMap<>(LanguageManager.LANGUAGES);

            for (Iterator<Map.Entry<String, LanguageOption>> it = languages.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, LanguageOption> entry = it.next();
                LanguageOption option = entry.getValue();
                // Both this key and the saved setting below are trimmed and lower-cased, so "EN "
                // and "en" match; this normalized key is also what gets saved on click.
                final String key = entry.getKey().trim().toLowerCase();

                LayoutInflater inflater = LayoutInflater.from(home);
                LinearLayout view = (LinearLayout) inflater.inflate(
                        R.layout.language_option,
                        null
                );

                // If the saved language is null the comparison throws, and the catch keeps the
                // row, just unhighlighted.
                try {
                    if (selectedLanguage.trim().toLowerCase().equals(key)) {
                        view.setBackgroundColor(
                                view.getResources().getColor(R.color.languageSelected)
                        );
                    }
                } catch (Exception ignored) {

                }

                ImageView flagIcon = (ImageView) view.findViewById(R.id.langFlag);
                TextView languageName = (TextView) view.findViewById(R.id.langText);

                languageName.setText(option.name);
                flagIcon.setImageDrawable(LanguageManager.getFlagDrawable(option.iconName));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LanguageManager.applyLanguage(home, key, true);

                        if (dialog != null)
                            dialog.dismiss();

                        if (parentDialog != null)
                            parentDialog.dismiss();
                    }
                });

                optionsLayout.addView(view);
                it.remove();
            }
        } catch (Exception ignored) {

        }
    }

    private void bindCancelButton() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this dialog closes; the parent dialog stays open.
                dialog.dismiss();
            }
        });
    }
}
