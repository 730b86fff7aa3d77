package com.renlavex.huskydogwallpapers.screens;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renlavex.huskydogwallpapers.R;

/**
 * "Please wait" dialog shown while an image is prepared for sharing; it can't be cancelled.
 */
public class WaitDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireActivity(), R.style.DialogTheme)
                .setMessage(R.string.text_wait)
                .create();
    }
}
