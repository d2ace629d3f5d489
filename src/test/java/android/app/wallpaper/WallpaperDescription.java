package android.app.wallpaper;

/**
 * Test-only stand-in. Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
 * method signatures, so WallpaperManager fails to load on SDK 35 without it (Robolectric issue
 * 11520). Nothing uses it.
 */
public final class WallpaperDescription {
}
