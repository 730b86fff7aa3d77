/*
 * Shows a non-cancelable dialog for withdrawing consent to personalized ads, with a title made of
 * the app name and a GDPR title, a privacy-policy link, a checkbox row and an OK button. Tapping
 * the row toggles the checkbox and enables OK in step with it. OK notifies the host activity
 * through PersonalizedAdsDlgListener and then dismisses the dialog. The host is captured on attach
 * and must implement that interface.
 */
package com.renlavex.huskydogwallpapers.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import com.renlavex.huskydogwallpapers.R;

public class PersonalizedAdsDlg extends DialogFragment {
    /**
     * The AlertDialog built in onCreateDialog. onStart and the OK handler both use it, so both
     * rely on onCreateDialog having run first.
     */
    private AlertDialog dialog;
    private PersonalizedAdsDlgListener personalizedAdsDlgListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            try {
                personalizedAdsDlgListener = (PersonalizedAdsDlgListener) activity;
            } catch (ClassCastException e) {
                // When the host does not implement PersonalizedAdsDlgListener, the exception is
                // rethrown with only the activity's string as its message.
                throw new ClassCastException(activity.toString());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below API 23 attach arrives through this overload, so the cast is repeated here.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                personalizedAdsDlgListener = (PersonalizedAdsDlgListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString());
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.DialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        Resources resources = inflater.getContext().getResources();
        builder.setTitle(resources.getString(R.string.app_name) + " " + resources.getString(R.string.text_dialog_gdpr_title));
        View view = inflater.inflate(R.layout.personalized_ads_dialog, null);

        TextView privacyPolicyTxtView = view.findViewById(R.id.privacyPolicy);
        privacyPolicyTxtView.setMovementMethod(LinkMovementMethod.getInstance());

        final Button btnOk = view.findViewById(R.id.button_ok_withdraw_consent);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalizedAdsDlgListener.withdrawClickBtnOk();
                // Passes the stored AlertDialog to the fragment's onDismiss, which defers to
                // DialogFragment.
                onDismiss(dialog);
            }
        });

        final AppCompatCheckBox gdprCheckBox = view.findViewById(R.id.view_check_box_withdraw_consent);
        View container = view.findViewById(R.id.container_check_box_withdraw_consent);
        // The whole row handles taps, not the checkbox alone. Each tap flips the checkbox and
        // leaves OK enabled exactly when it is checked; for example, an unchecked box becomes
        // checked and OK becomes enabled.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gdprCheckBox.isChecked()) {
                    btnOk.setEnabled(false);
                    gdprCheckBox.setChecked(false);
                } else {
                    btnOk.setEnabled(true);
                    gdprCheckBox.setChecked(true);
                }
            }
        });

        builder.setView(view);

        dialog = builder.create();
        // Together with setCancelable(false) in onStart, this keeps both an outside touch and back
        // from closing the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        dialog.setCancelable(false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
