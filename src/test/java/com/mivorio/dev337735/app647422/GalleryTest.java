/*
 * Robolectric tests of the gallery grid screen on a 320x470 dp mdpi display. Each test starts with
 * an empty ImageCache singleton, wallpaper actions switched off and a fake media provider, then
 * drives the real activity through its grid, context menus and started intents. TestSupport
 * helpers read assets, find menu items by group, unwrap choosers and wait on the main looper for
 * background loads.
 */
package com.mivorio.dev337735.app647422;

import static com.mivorio.dev337735.app647422.TestSupport.asset;
import static com.mivorio.dev337735.app647422.TestSupport.assertWallpaperSetTo;
import static com.mivorio.dev337735.app647422.TestSupport.chosen;
import static com.mivorio.dev337735.app647422.TestSupport.contextMenu;
import static com.mivorio.dev337735.app647422.TestSupport.idleUntil;
import static com.mivorio.dev337735.app647422.TestSupport.itemInGroup;
import static com.mivorio.dev337735.app647422.TestSupport.WRITE;
import static com.mivorio.dev337735.app647422.TestSupport.read;
import static com.mivorio.dev337735.app647422.TestSupport.savedWallpaper;
import static com.mivorio.dev337735.app647422.TestSupport.setAsWallpaperThroughPermission;
import static com.mivorio.dev337735.app647422.TestSupport.setField;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Native graphics makes decoded bitmaps hold real pixels, so sameAs comparisons mean something.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class GalleryTest {

    private Gallery97772 activity;
    private RecyclerView grid;
    private TestSupport.MediaProvider media;
    private File pictures;

    @Before
    public void setUp() throws Exception {
        // Resets the singleton by reflection, so bitmaps cached by an earlier test cannot serve
        // this one's loads.
        setField(ImageCache.class, "instance", null);
        // Off by default. Tests that need the set-as-wallpaper item switch it on themselves.
        setField(Gallery97772.class, "wallpaperEnabled", false);
        // Registered under the media authority, so wallpaper copies get their rows recorded in
        // media.paths.
        media = Robolectric.setupContentProvider(TestSupport.MediaProvider.class, "media");
        activity = Robolectric.buildActivity(Gallery97772.class).setup().get();
        grid = activity.findViewById(R.id.recycler);
        // The folder where wallpaper copies are expected to be written.
        pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Neon Car Wallpapers");
    }

    /**
     * Works only for positions that currently have a bound view holder.
     */
    private ImageView thumbnail(final int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    private ContextMenu menuOf(final int position) {
        return contextMenu(grid.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void gridShowsEveryPhotoSizedFromTheDisplay() throws Exception {
        assertEquals("Photos", activity.getSupportActionBar().getTitle());
        // Four spans across 320 dp at mdpi, so each thumbnail is 80 px wide, as checked below.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        // Thumbnails load on a background pool, so the test waits until all three have a drawable.
        idleUntil(() -> thumbnail(0).getDrawable() != null && thumbnail(1).getDrawable() != null && thumbnail(2).getDrawable() != null);
        for (int i = 0; i < 3; i++) {
            final ImageView view = thumbnail(i);
            assertEquals(80, view.getLayoutParams().width);
            // A null tag shows each view was filled, since filling clears the tag.
            assertNull(view.getTag());
            final byte[] photo = asset(activity, "photo_" + (i + 1) + ".jpg");
            // Pixel-equal to a full decode of the asset, so no sampling happened for these views.
            assertTrue(BitmapFactory.decodeByteArray(photo, 0, photo.length).sameAs(((BitmapDrawable) view.getDrawable()).getBitmap()));
        }
        final GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // The gap between the first two items, the first one's right inset plus the second one's
        // left inset, is 4 px.
        assertEquals(4, layout.getLeftDecorationWidth(grid.getChildAt(1)) + layout.getRightDecorationWidth(grid.getChildAt(0)));

        // A fresh holder bound to position 0 gets the very same drawable object, so this bind is
        // served from the cache.
        final RecyclerView.ViewHolder second = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(second, 0);
        assertSame(thumbnail(0).getDrawable(), ((ImageView) second.itemView.findViewById(R.id.thumbnail)).getDrawable());
    }

    @Test
    public void thumbnailLoadSamplesToTheViewAndSkipsARecycledView() throws Exception {
        // Waits for the grid's own loads, then empties the cache so that this test's task is the
        // only source of the bitmap.
        idleUntil(() -> thumbnail(0).getDrawable() != null);
        setField(ImageCache.class, "instance", null);
        final ImageView view = new ImageView(activity);
        // Layout gives the view an 80x80 size for the task to sample toward.
        view.layout(0, 0, 80, 80);
        // A tag that is not the path makes the view look recycled for another photo.
        view.setTag("another photo");
        final String path = "Gallery97772/gallery_0/photo_1.jpg";
        final ImageCache cache = ImageCache.getInstance(activity);
        // A miss returns null and starts the task.
        assertNull(cache.getBitmap(path, new ThumbnailLoadTask(view, path)));
        idleUntil(() -> cache.getBitmap(path, null) != null);
        // 120x80 after sampling: halving again would drop below the view's 80 px height.
        assertEquals(120, cache.getBitmap(path, null).getBitmap().getWidth());
        assertEquals(80, cache.getBitmap(path, null).getBitmap().getHeight());
        // The decode still reaches the cache, but the mismatched tag keeps it off the view.
        assertNull(view.getDrawable());
    }

    @Test
    public void tappingAThumbnailOpensThePagerAtIt() {
        // The tapped position travels to the pager activity in the index_position extra.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery97772_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void shareOffersThePhotoThroughTheAssetProvider() throws Exception {
        // Group 1 holds the wallpaper item and is empty while wallpaper is off. Group 3 holds
        // share.
        final ContextMenu menu = menuOf(2);
        assertNull(itemInGroup(menu, 1));
        activity.onContextItemSelected(itemInGroup(menu, 3));
        final Intent send = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo goes out as a FileAssetProvider content URI built from its asset path.
        assertEquals("content://com.mivorio.dev337735.app647422.provider.FileAssetProvider/Gallery97772/gallery_0/photo_3.jpg", stream.toString());
        // Reading the URI back yields the asset's exact bytes.
        assertArrayEquals(asset(activity, "photo_3.jpg"), read(activity, stream));
    }

    @Test
    public void setAsWallpaperAsksForStorageFirst() throws Exception {
        // TestSupport drives the storage-permission flow with the two actions.
        setField(Gallery97772.class, "wallpaperEnabled", true);
        setAsWallpaperThroughPermission(activity, () -> activity.onContextItemSelected(itemInGroup(menuOf(1), 1)),
                () -> activity.onContextItemSelected(itemInGroup(menuOf(0), 1)));
        // The saved wallpaper.jpg holds photo_1, the asset at position 0, and its path is the
        // first one the media provider recorded.
        assertEquals(new File(pictures, "wallpaper.jpg").getAbsolutePath(), media.paths.get(0));
        assertArrayEquals(asset(activity, "photo_1.jpg"), savedWallpaper("wallpaper.jpg"));
    }

    @Test
    public void setAsWallpaperNamesCopiesApartAndReusesAKnownRow() throws Exception {
        setField(Gallery97772.class, "wallpaperEnabled", true);
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // Records wallpaper.jpg as a known row, so the first set uses row 1 and the next copy goes
        // to wallpaper1.jpg with row 2.
        media.paths.add(new File(pictures, "wallpaper.jpg").getAbsolutePath());

        activity.onContextItemSelected(itemInGroup(menuOf(0), 1));
        // The chooser carries a media store URI, not a file path.
        assertEquals("content://media/external/images/media/1", chosen(shadowOf(activity).getNextStartedActivity()).getData().toString());
        activity.onContextItemSelected(itemInGroup(menuOf(2), 1));
        assertEquals("content://media/external/images/media/2", chosen(shadowOf(activity).getNextStartedActivity()).getData().toString());
        assertArrayEquals(asset(activity, "photo_3.jpg"), savedWallpaper("wallpaper1.jpg"));
    }

    @Test
    public void withoutAChooserTheWallpaperIsSetDirectlyAndToastedOnce() throws Exception {
        setField(Gallery97772.class, "wallpaperEnabled", true);
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // Makes intents with no resolving activity fail, so there is no chooser to start.
        shadowOf(activity.getApplication()).checkActivities(true);
        // A wallpaper-changed broadcast before any set must not show a toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idleUntil(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());

        activity.onContextItemSelected(itemInGroup(menuOf(1), 1));
        // After a direct set, the system wallpaper must match photo_2.
        assertWallpaperSetTo(activity, "photo_2.jpg");
    }

    @Test
    public void theGridDropsItsAdapterWhenDetached() {
        ((ViewGroup) grid.getParent()).removeView(grid);
        assertNull(grid.getAdapter());
        assertNotNull(activity.findViewById(R.id.contentAdLayout));
    }
}
