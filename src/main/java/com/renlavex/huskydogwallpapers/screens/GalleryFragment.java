/*
 * Builds the gallery list. onCreateView inflates the gallery layout and fills its RecyclerView, in
 * a vertical LinearLayoutManager, with NUM_LINES rows. Each row is an ImageItem holding two
 * drawable ids that Image.getImageSRC looks up for consecutive indices, and ImageAdapter displays
 * the rows.
 */
package com.renlavex.huskydogwallpapers.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlavex.huskydogwallpapers.R;
import com.renlavex.huskydogwallpapers.preferences.Constants;
import com.renlavex.huskydogwallpapers.utils.Image;
import com.renlavex.huskydogwallpapers.utils.ImageAdapter;
import com.renlavex.huskydogwallpapers.utils.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so the view is not attached here; the fragment manager
        // attaches the returned view.
        View v = inflater.inflate(R.layout.gallery, null);

        setUpListThemes(v);

        return v;
    }

    private void setUpListThemes(View v) {

        FragmentActivity activity = getActivity();

        RecyclerView recyclerView = v.findViewById(R.id.rv_images);
        // Tells the RecyclerView that changes to adapter contents do not change its own size.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        List<ImageItem> list = new ArrayList<>();
        // Row i gets image 2i on the left and 2i+1 on the right: row 0 uses 0 and 1, and row 15
        // uses 30 and 31.
        for(int i=0; i< Constants.NUM_LINES; i++) {

            // getActivity() is null when the fragment is not attached; the list then stays empty
            // and no adapter is set.
            if (activity != null) {
                int leftImgSRC = Image.getImageSRC(activity, i*2);
                int rightImgSRC = Image.getImageSRC(activity, i*2+1);

                ImageItem item = new ImageItem(leftImgSRC, rightImgSRC);
                list.add(item);

                RecyclerView.Adapter adapter = new ImageAdapter(activity, list);
                recyclerView.setAdapter(adapter);
            }
        }
    }
}
