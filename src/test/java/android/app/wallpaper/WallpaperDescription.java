package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this type (added after SDK 35), which
 * android-all 15 lacks, so WallpaperManager failed with NoClassDefFoundError without it.
 */
public final class WallpaperDescription {}
