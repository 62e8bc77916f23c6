package android.app.wallpaper;

/**
 * Host stand-in: an empty copy of the SDK 36 class that Robolectric's WallpaperManager shadow names,
 * so that WallpaperManager loads at SDK 35.
 */
public final class WallpaperDescription {
}
