/*
 * Opens the gallery with Robolectric and checks that the list has one row per line with two
 * thumbnails each, that a banner view fills its container, that tapping a thumbnail starts the
 * preview with the row and side as extras, and that back finishes the screen.
 */
package com.renlavex.huskydogwallpapers;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cleversolutions.ads.android.CASBannerView;
import com.renlavex.huskydogwallpapers.preferences.Constants;
import com.renlavex.huskydogwallpapers.screens.GalleryActivity;
import com.renlavex.huskydogwallpapers.screens.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A2 gallery: NUM_LINES rows of two thumbnails, a banner, a tap opens the preview, back closes. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void galleryListsRowsAndTapOpensPreview() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Runs what the screen posted to the main looper while starting, such as the banner setup,
        // before the views are checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(((ViewGroup) gallery.findViewById(R.id.smartBannerAdmobGallery)).getChildAt(0) instanceof CASBannerView);
        RecyclerView list = gallery.findViewById(R.id.rv_images);
        // Each adapter item is one row of two images, so the count is NUM_LINES and not the number
        // of images.
        assertEquals(Constants.NUM_LINES, list.getAdapter().getItemCount());

        // The last row holds img_30 and img_31; a tap on its right image opens the preview of row 15, side 1.
        list.scrollToPosition(Constants.NUM_LINES - 1);
        // The list has no real window, so it is measured and laid out by hand at 480 by 800;
        // without this the last row would have no bound view holder and the lookup below would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(Constants.NUM_LINES - 1).itemView;
        ImageView left = row.findViewById(R.id.imgLeft);
        ImageView right = row.findViewById(R.id.imgRight);
        // getCreatedFromResId gives the resource the drawable was made from, which ties each side
        // of the row to its image.
        assertEquals(R.drawable.img_30, shadowOf(left.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.img_31, shadowOf(right.getDrawable()).getCreatedFromResId());
        right.performClick();
        Intent preview = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The extras carry the adapter row and the side of the tapped image; -1 as default makes a
        // missing extra fail.
        assertEquals(Constants.NUM_LINES - 1, preview.getIntExtra("ImagePosition", -1));
        assertEquals(1, preview.getIntExtra("ImageRightOrLeft", -1));

        // Back closes the gallery without starting another screen.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }
}
