package com.renlavex.huskydogwallpapers;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.renlavex.huskydogwallpapers.ads.Ads;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's tests. */
final class TestSupport {
    static final String STORE_LINK = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;

    /** Runs the paused main looper until the condition holds, while background threads work (max 10 s). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for the share chooser the activity starts and returns the intent it offers. */
    static Intent awaitShare(Activity activity) throws InterruptedException {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_text) + " " + STORE_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    /** FileProvider caches its roots per authority, but each test has new app folders: forget the last test's. */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Ads keeps its manager in static fields that outlive a test: start each test from a fresh app state. */
    static void resetAds() throws ReflectiveOperationException {
        for (String field : new String[]{"manager", "isInit", "adCounter"}) {
            Field f = Ads.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, field.equals("manager") ? null : field.equals("isInit") ? (Object) false : (Object) 0);
        }
    }
}
