/*
 * Robolectric tests of the main menu: its ads, links and the buttons that open the gallery and
 * exit screens; the share menu item of both the main and exit screens, with its wait dialog,
 * written file, send intent and permission results; and the rate dialog, which stores the rating
 * and opens the store page, or the web page when no store app can take the market link.
 */
package com.renlavex.huskydogwallpapers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.CASBannerView;
import com.renlavex.huskydogwallpapers.preferences.AppsPrefs;
import com.renlavex.huskydogwallpapers.screens.ExitActivity;
import com.renlavex.huskydogwallpapers.screens.GalleryActivity;
import com.renlavex.huskydogwallpapers.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1 main menu, A6 share from the menus and the permission result, A7 rate. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void mainMenuStartsAdsAndOpensGalleryAndExit() throws Exception {
        // Ads are reset so the manager checked below is the one this menu started.
        TestSupport.resetAds();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(menu.getSupportActionBar());
        assertTrue(((ViewGroup) menu.findViewById(R.id.bannerMainMenu)).getChildAt(0) instanceof CASBannerView);
        assertEquals(BuildConfig.APPLICATION_ID, CAS.getManager().getManagerID()); // the obligatory interstitial starts Ads
        assertTrue(((TextView) menu.findViewById(R.id.privacyPolicy)).getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(((TextView) menu.findViewById(R.id.termsOfUse)).getMovementMethod() instanceof LinkMovementMethod);

        // The icon and the Continue button both open the gallery; getNextStartedActivity removes
        // each intent, so each click is checked on its own.
        for (int id : new int[]{R.id.icon, R.id.btnContinue}) {
            menu.findViewById(id).performClick();
            assertEquals(GalleryActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // Back on the menu goes to the exit screen and finishes the menu.
        menu.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());

        // A second menu, because the first is finishing.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = other.findViewById(R.id.toolbar_main_menu);
        // Every ImageButton in the toolbar is clicked; the toolbar's navigation icon is one, and
        // the click must lead to the exit screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        assertEquals(ExitActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }

    @Test
    public void shareMenuItemsAndPermissionResult() throws Exception {
        TestSupport.forgetFileProviderRoots();
        // The same share flow is checked on both screens that carry the share item.
        for (Class<? extends AppCompatActivity> type : List.of(MainActivity.class, ExitActivity.class)) {
            AppCompatActivity activity = Robolectric.buildActivity(type).setup().get();
            FragmentManager fm = activity.getSupportFragmentManager();
            // clickMenuItem returns true only when the click is handled.
            assertTrue(shadowOf(activity).clickMenuItem(R.id.actionShare));
            // Runs the pending fragment commit so the wait dialog can be found right away.
            fm.executePendingTransactions();
            assertNotNull(fm.findFragmentByTag("WaitDialog"));

            // The share ends after the click returns, so the send intent is waited for instead of
            // read at once.
            Intent send = TestSupport.awaitShare(activity);
            assertEquals("image/*", send.getType());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.renlavex.huskydogwallpapers.provider", uri.getAuthority());
            assertTrue(uri.getPath().endsWith("/share.jpg"));
            // The uri points to this file in the app's external pictures folder; a non-zero length
            // shows the image was written.
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share.jpg");
            assertTrue(file.length() > 0);
            // The wait dialog is removed once the share ends, before the next step begins.
            TestSupport.waitUntil(() -> fm.findFragmentByTag("WaitDialog") == null);

            String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            // The permission result is passed in directly: a grant starts a share again, a denial
            // only shows the permission toast.
            activity.onRequestPermissionsResult(15, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals("image/*", TestSupport.awaitShare(activity).getType());
            TestSupport.waitUntil(() -> fm.findFragmentByTag("WaitDialog") == null);
            activity.onRequestPermissionsResult(15, permissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(activity.getString(R.string.text_require_permission), ShadowToast.getTextOfLatestToast());
            // Runs anything the denial posted, so a started intent would be seen by the check
            // below.
            shadowOf(getMainLooper()).idle();
            assertNull(shadowOf(activity).getNextStartedActivity());

            // Without external storage the share shows its error toast, from the main thread, and sends nothing.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
            // Storage is mounted again in the finally block so the next screen of the loop and
            // later tests can share.
            try {
                assertTrue(shadowOf(activity).clickMenuItem(R.id.actionShare));
                TestSupport.waitUntil(() -> "An error occured, please try later".equals(ShadowToast.getTextOfLatestToast()));
                TestSupport.waitUntil(() -> fm.findFragmentByTag("WaitDialog") == null);
                assertNull(shadowOf(activity).getNextStartedActivity());
            } finally {
                ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            }
            // Without the reset the next screen's wait for the error text would match the toast
            // left from this one.
            ShadowToast.reset();
        }
    }

    @Test
    public void rateStoresRatingAndOpensStorePage() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No rating is stored before the first rate.
        assertEquals(0f, AppsPrefs.getRating(menu), 0f);
        rate(menu, 4);
        assertEquals(4f, AppsPrefs.getRating(menu), 0f);
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID), store.getData());

        // Without a store app the market link can't open: the web page is opened instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(TestSupport.STORE_LINK));
        // A browser activity is registered only for the web link, so the web page intent can
        // resolve.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activities checked, starting an intent that nothing resolves fails, as the market
        // link does here, and the menu must fall back to the web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate(menu, 2);
        assertEquals(2f, AppsPrefs.getRating(menu), 0f);
        // The started intent carries the web link, not the market link.
        assertEquals(web.getData(), shadowOf(menu).getNextStartedActivity().getData());
    }

    /**
     * Opens the rate dialog from the menu, sets the stars and confirms with the positive button.
     */
    private static void rate(MainActivity menu, float stars) {
        assertTrue(shadowOf(menu).clickMenuItem(R.id.actionRate));
        menu.getSupportFragmentManager().executePendingTransactions();
        // The dialog fragment is found by its tag after its commit was run above.
        DialogFragment fragment = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("RateDialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm click posted before the stored rating and started intent are
        // checked.
        shadowOf(getMainLooper()).idle();
    }
}
