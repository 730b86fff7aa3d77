/*
 * Builds the wallpaper preview screen, whose view holds share, full-screen and set-wallpaper
 * buttons plus a banner ad. Each button only forwards to the host activity through PWFListener.
 * The listener is captured when the fragment attaches, so the host must implement PWFListener or
 * attaching fails with a ClassCastException naming the activity. Banner ads are switched on in CAS
 * before the banner view is created.
 */
package com.renlavex.huskydogwallpapers.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.renlavex.huskydogwallpapers.R;
import com.cleversolutions.ads.AdPosition;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.CASBannerView;

public class PWFragment extends Fragment {
    /**
     * Set in onAttach. The click handlers assume it is non-null, so the fragment must be attached
     * to a PWFListener activity before any button is tapped.
     */
    private PWFListener pwfListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Contexts that are not an Activity are skipped, which leaves the listener unset.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            try {
                pwfListener = (PWFListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement PWFListener");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // On older platforms attach arrives through this Activity overload, so the same cast is
        // repeated here below API 23.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                pwfListener = (PWFListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement PWFListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview_fragment, null);
        ImageButton shareBtn = view.findViewById(R.id.btnShareImgPF);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwfListener.shareApp();
            }
        });

        ImageButton btnFullScreen = view.findViewById(R.id.btnFullScreenPF);
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwfListener.createScaleImgViewActivity();
            }
        });

        ImageButton btnSetWallpaper = view.findViewById(R.id.btnSetPF);
        btnSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwfListener.createSetWallpaperActivity();
            }
        });

        setUpBanner(view);

        return view;
    }

    /**
     * Enabling the Banner type is skipped when no CAS manager exists yet. A new banner view is
     * added to the container every time the view is created.
     */
    private void setUpBanner(View view) {
        RelativeLayout adContainer = view.findViewById(R.id.PWF_ad_container);
        if (CAS.getManager() != null)
            CAS.getManager().setEnabled(AdType.Banner, true);
        CASBannerView previewFragBannerView = new CASBannerView(requireContext());
        previewFragBannerView.setSize(AdSize.getAdaptiveBannerInScreen(requireContext()));
        previewFragBannerView.setPosition(AdPosition.Center);
        adContainer.addView(previewFragBannerView);
    }
}
