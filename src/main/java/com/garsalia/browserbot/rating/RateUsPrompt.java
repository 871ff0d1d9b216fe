package com.garsalia.browserbot.rating;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garsalia.browserbot.R;
import com.garsalia.browserbot.SettingsStore;
import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.home.Home;

public class RateUsPrompt extends BaseRateUsDialog {

    public static void maybeShow(final Home baseActivity) {
        try {
            AppSettings settings = SettingsStore.getSettings();
            if (settings.rateUsEnabled) {
                // The count stops growing at 10000, and while the prompt is disabled nothing is
                // counted or saved.
                if (settings.launchCount < 10000) {
                    settings.launchCount++;
                }

                // Set once, on the first counted launch, and never reset here, not even by Later.
                if (settings.firstLaunchTime <= 0) {
                    settings.firstLaunchTime = System.currentTimeMillis();
                }

                SettingsStore.saveSettings(settings);

                // Elapsed milliseconds divided by 3,600,000 give hours, so 259,200,000 ms is
                // exactly 72 hours.
                double hours = (System.currentTimeMillis() - settings.firstLaunchTime) / (1000d * 60d * 60d);

                // Ask only after at least 4 launches and 72 hours since the first one
                if ((settings.launchCount >= 4) && (hours >= 72d)) {
                    new RateUsPrompt().showDialog(baseActivity);
                }
            }
        } catch (Exception ignored) {

        }
    }

    private void setupDialog() {
        createDialog();
        initViews();
        bindListeners();
        applyTheme(home);
    }

    private void createDialog() {
        this.dialog = new Dialog(home);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.rate_us);
        // Neither back nor an outside tap closes the dialog, so the user must pick one of the
        // buttons.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);

        try {
            this.dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        } catch (Exception ignored) {

        }
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void showDialog(Home baseActivity) {
        this.home = baseActivity;
        setupDialog();
        this.dialog.show();
    }

    private void bindListeners() {
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleChoice(Choice.LATER);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleChoice(Choice.NO);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleChoice(Choice.YES);
            }
        });
    }

    private void handleChoice(Choice choice) {
        AppSettings settings = SettingsStore.getSettings();

        switch (choice) {
            case LATER:
                // With the count at 1, the prompt returns on the third launch after this one: each
                // launch adds 1 and reaches 4 on the third, and the 72 hours have already passed
                // because firstLaunchTime is unchanged.
                settings.launchCount = 1;
                break;

            case NO:
                settings.rateUsEnabled = false;
                break;

            case YES:
                settings.rateUsEnabled = false;
                // With nothing to handle market links the prompt still closes and the disable is
                // stored.
                try {
                    home.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.garsalia.browserbot")));
                } catch (ActivityNotFoundException e) {
                }
                break;
        }

        SettingsStore.saveSettings(settings);
        dialog.dismiss();
    }
}
