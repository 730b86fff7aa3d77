package com.renlavex.huskydogwallpapers;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cleversolutions.ads.android.CASBannerView;
import com.renlavex.huskydogwallpapers.preferences.AppsPrefs;
import com.renlavex.huskydogwallpapers.screens.PWFragment;
import com.renlavex.huskydogwallpapers.screens.PreviewActivity;
import com.renlavex.huskydogwallpapers.screens.ScaleImgViewActivity;
import com.renlavex.huskydogwallpapers.screens.SetWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A3 preview, A4 full screen view, A5 set wallpaper, A6 the preview's share. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * setup() runs create, start and resume, so the views, the PWFragment and the banner exist
     * when this returns. The extra keys must match the ones PreviewActivity reads.
     */
    private static PreviewActivity preview(int row, int side) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("ImagePosition", row).putExtra("ImageRightOrLeft", side);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /** Clicks the preview's button and returns the intent it starts, checked to carry wallpaper_7. */
    private static Intent click(PreviewActivity preview, int button, Class<?> target) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row each check
        // their own button's intent and not a leftover one. A missing WallpaperSRC extra reads as
        // 0 and fails the equality check.
        preview.findViewById(button).performClick();
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        assertEquals(R.drawable.wallpaper_7, intent.getIntExtra("WallpaperSRC", 0));
        return intent;
    }

    @Test
    public void previewShowsChosenWallpaperWithItsButtonsAndBanner() {
        PreviewActivity preview = preview(3, 1);
        ImageView img = preview.findViewById(R.id.imgPreview);
        // Robolectric's shadow records the resource a drawable was loaded from, which proves the
        // image came from wallpaper_7.
        assertEquals(R.drawable.wallpaper_7, shadowOf(img.getDrawable()).getCreatedFromResId());
        assertTrue(preview.getSupportFragmentManager().findFragmentById(R.id.fragment_container_preview) instanceof PWFragment);
        // The banner is expected as the first child of the ad container, placed there at run time.
        assertTrue(((ViewGroup) preview.findViewById(R.id.PWF_ad_container)).getChildAt(0) instanceof CASBannerView);
        click(preview, R.id.btnFullScreenPF, ScaleImgViewActivity.class);
        click(preview, R.id.btnSetPF, SetWallpaperActivity.class);
    }

    @Test
    public void fullScreenShowsChosenWallpaper() {
        Intent intent = click(preview(3, 1), R.id.btnFullScreenPF, ScaleImgViewActivity.class);
        ScaleImgViewActivity full = Robolectric.buildActivity(ScaleImgViewActivity.class, intent).setup().get();
        ImageView img = full.findViewById(R.id.imgScale);
        assertEquals(R.drawable.wallpaper_7, shadowOf(img.getDrawable()).getCreatedFromResId());
        assertTrue((full.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void setWallpaperSetsAndCountsIt() {
        PreviewActivity preview = preview(3, 1);
        Intent intent = click(preview, R.id.btnSetPF, SetWallpaperActivity.class);
        // The count already reads 1 after the button click alone, before SetWallpaperActivity
        // exists.
        assertEquals(1, AppsPrefs.getNumSettingWallpapers(preview));
        // Only create() is run: setting the wallpaper, the toast and finish() all have to happen
        // in onCreate. The count then goes from 1 to 2, so both the click and the activity add
        // one.
        SetWallpaperActivity set = Robolectric.buildActivity(SetWallpaperActivity.class, intent).create().get();
        // The shadow WallpaperManager keeps the bitmap set for each flag, and FLAG_SYSTEM is the
        // home screen wallpaper.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(preview)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(R.drawable.wallpaper_7, shadowOf(wallpaper).getCreatedFromResId());
        assertEquals(2, AppsPrefs.getNumSettingWallpapers(preview));
        assertEquals(preview.getString(R.string.text_wallpaper_set), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
    }

    @Test
    public void shareSendsPreviewedWallpaperOrTextOnly() throws Exception {
        // The roots that FileProvider cached in an earlier test point at that test's folders, so
        // they are cleared before the share builds a content URI.
        TestSupport.forgetFileProviderRoots();
        PreviewActivity preview = preview(3, 1);
        preview.findViewById(R.id.btnShareImgPF).performClick();
        // The share runs on a background thread behind a WaitDialog. Flushing the transaction
        // makes the dialog findable straight after the click.
        preview.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(preview.getSupportFragmentManager().findFragmentByTag("WaitDialog"));
        Intent send = TestSupport.awaitShare(preview);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI has to come from the app's provider authority and point at share.jpg, and the
        // file written in the external Pictures folder must be non-empty.
        assertEquals("com.renlavex.huskydogwallpapers.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/share.jpg"));
        assertTrue(new File(preview.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share.jpg").length() > 0);
        // The WaitDialog has to be removed once the chooser has started.
        TestSupport.waitUntil(() -> preview.getSupportFragmentManager().findFragmentByTag("WaitDialog") == null);

        // Past the last row there is no wallpaper_32 to decode: the text alone is shared.
        PreviewActivity missing = preview(16, 0);
        // Here the test neither looks for the WaitDialog nor a file. It only checks that the
        // chooser offers plain text, with no stream and the app name as the subject.
        missing.findViewById(R.id.btnShareImgPF).performClick();
        Intent text = TestSupport.awaitShare(missing);
        assertEquals("text/plain", text.getType());
        assertNull(text.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(missing.getString(R.string.app_name), text.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
