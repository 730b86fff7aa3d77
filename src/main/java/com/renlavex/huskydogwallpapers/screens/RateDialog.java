/*
 * Dialog fragment that asks for a star rating. The positive button saves the rating and opens the
 * app's store listing; the negative one only closes. The store page is first tried with the market
 * link, and if no activity handles that, with the web link.
 */
package com.renlavex.huskydogwallpapers.screens;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renlavex.huskydogwallpapers.R;
import com.renlavex.huskydogwallpapers.preferences.AppsPrefs;
import com.renlavex.huskydogwallpapers.preferences.Constants;

/**
 * Asks for a star rating, stores it and opens the app's store page: the market link first, the
 * web link when no store app handles it.
 */
public class RateDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is given here; the alert dialog places the view through setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.rate_dialog, null);
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);

        return new AlertDialog.Builder(requireActivity(), R.style.DialogTheme)
                .setTitle(R.string.text_rate)
                .setView(view)
                .setPositiveButton(R.string.rate, (dialog, which) -> {
                    // Saved whatever the bar shows, including zero stars.
                    AppsPrefs.setRating(requireContext(), ratingBar.getRating());
                    openStorePage();
                })
                .setNegativeButton(R.string.later, null)
                .create();
    }

    private void openStorePage() {
        String packageName = requireContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GP_MAIN_LINK + packageName)));
        } catch (ActivityNotFoundException e) {
            // Same package name with the web link, so the same listing is opened without a store
            // app.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GP_ADDITIONAL_LINK + packageName)));
        }
    }
}
