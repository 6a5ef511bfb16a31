// Test host gap: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which the SDK 35 android-all jar lacks, so WallpaperManager could not load.
package android.app.wallpaper;

/**
 * Left without members, because only the class itself has to be found for WallpaperManager to
 * load.
 */
public final class WallpaperDescription {
}
