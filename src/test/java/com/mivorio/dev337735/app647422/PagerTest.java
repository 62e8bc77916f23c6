/*
 * Robolectric tests, at xhdpi with native graphics, of the photo pager activity and of the asset
 * content provider it shares photos through. open builds Gallery97772_Content with or without an
 * index_position extra. page reaches a live page's view through the adapter's fragment references.
 * Tests cover the provider's files and metadata, page contents, caption toggling across
 * recreation, sharing from the options and context menus, and the set-as-wallpaper flow once the
 * restriction field is flipped by reflection.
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
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class PagerTest {

    /**
     * Base URI for the first gallery's assets in the provider; tests append a file name.
     */
    private static final String PROVIDER = "content://com.mivorio.dev337735.app647422.provider.FileAssetProvider/Gallery97772/gallery_0/";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Gallery97772_Content> controller;
    private Gallery97772_Content activity;

    @Before
    public void setUp() throws Exception {
        // Fresh cache per test, so no bitmap decoded earlier is reused.
        setField(ImageCache.class, "instance", null);
        // Fake media provider that takes the rows for wallpaper copies.
        Robolectric.setupContentProvider(TestSupport.MediaProvider.class, "media");
    }

    /**
     * A null index leaves the extra out, to test the default page.
     */
    private void open(final Integer index) {
        final Intent intent = new Intent(app, Gallery97772_Content.class);
        if (index != null) {
            intent.putExtra("index_position", index);
        }
        controller = Robolectric.buildActivity(Gallery97772_Content.class, intent).setup();
        activity = controller.get();
    }

    private View page(final int position) {
        // Fails if the pager has not built, or has let go of, the fragment at this position.
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private int titleVisibility(final int position) {
        final View page = page(position);
        // Title and caption must share one visibility, which is what this returns.
        assertEquals(page.findViewById(R.id.title).getVisibility(), page.findViewById(R.id.caption).getVisibility());
        return page.findViewById(R.id.title).getVisibility();
    }

    @Test
    public void assetProviderOpensAndDescribesPhotos() throws Exception {
        final ContentResolver resolver = app.getContentResolver();
        final Uri uri = Uri.parse(PROVIDER + "photo_2.jpg");
        final byte[] photo = asset(app, "photo_2.jpg");
        // Reads through an asset file descriptor, as a receiving app would, and compares with the
        // asset bytes.
        final AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r");
        assertArrayEquals(photo, read(fd.createInputStream()));
        fd.close();
        assertEquals("image/jpeg", resolver.getType(uri));
        // The single row carries the display name, the byte size, the MIME type and a _data column
        // holding the bare file name.
        final Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex("_data")));
    }

    @Test
    public void assetProviderReportsAMissingFile() {
        final Uri missing = Uri.parse(PROVIDER + "missing.jpg");
        try {
            app.getContentResolver().openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message names the full URI that could not be opened.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
        // A query for a missing file still returns a row, but without the SIZE column.
        final Cursor cursor = app.getContentResolver().query(missing, null, null, null, null);
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        assertTrue(cursor.moveToFirst());
    }

    @Test
    public void pagerOpensAtTheTappedPhotoAndShowsEachPage() throws Exception {
        open(null);
        // With no extra the pager opens at page 0.
        assertEquals(0, activity.viewPager.getCurrentItem());
        open(2);
        assertEquals(2, activity.viewPager.getCurrentItem());
        // 32 px at xhdpi, where one dp is two pixels, so 16 dp.
        assertEquals(32, activity.viewPager.getPageMargin());
        final String[] titles = app.getResources().getStringArray(R.array.Gallery97772_photo_titles);
        final String[] captions = app.getResources().getStringArray(R.array.Gallery97772_photo_captions);
        // Visits the pages from the opening one backward, checking each page's text and photo.
        for (int i = 2; i >= 0; i--) {
            activity.viewPager.setCurrentItem(i, false);
            final int position = i;
            final ImageView photo = page(position).findViewById(R.id.photo);
            // Each photo loads in the background; the wait ends once a drawable is set.
            idleUntil(() -> photo.getDrawable() != null);
            assertEquals(titles[i], ((TextView) page(i).findViewById(R.id.title)).getText().toString());
            assertEquals(captions[i], ((TextView) page(i).findViewById(R.id.caption)).getText().toString());
            final byte[] bytes = asset(app, "photo_" + (i + 1) + ".jpg");
            // Pixel-equal to a full decode of the asset, so no sampling took place.
            assertTrue(BitmapFactory.decodeByteArray(bytes, 0, bytes.length).sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()));
        }
    }

    @Test
    public void captionsToggleOnLivePagesAndSurviveRecreation() {
        open(0);
        assertEquals(View.VISIBLE, titleVisibility(0));
        // One menu click hides captions on the current page and on page 1, its built neighbour.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.INVISIBLE, titleVisibility(0));
        assertEquals(View.INVISIBLE, titleVisibility(1));

        // Recreation rebuilds the activity and its pages; the hidden state must carry over.
        controller.recreate();
        activity = controller.get();
        assertEquals(View.INVISIBLE, titleVisibility(0));
        // Page 2 is first shown after recreation and must still start hidden.
        activity.viewPager.setCurrentItem(2, false);
        assertEquals(View.INVISIBLE, titleVisibility(2));

        // Toggling again shows captions on the current page and its neighbour.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, titleVisibility(2));
        assertEquals(View.VISIBLE, titleVisibility(1));
    }

    private void assertSharesPhoto(final Intent chooser, final String file) throws Exception {
        final Intent send = chosen(chooser);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiver needs the read grant to open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Checks only the authority; the path is whatever the activity chose.
        assertEquals("com.mivorio.dev337735.app647422.provider", stream.getAuthority());
        assertArrayEquals(asset(app, file), read(app, stream));
        // Sharing leaves a file named after the URI's last segment in the app's files directory.
        assertTrue(new File(activity.getFilesDir(), stream.getLastPathSegment()).exists());
    }

    @Test
    public void shareFromTheMenuAndThePhotosContextMenu() throws Exception {
        open(1);
        shadowOf(activity).clickMenuItem(R.id.share);
        assertSharesPhoto(shadowOf(activity).getNextStartedActivity(), "photo_2.jpg");

        activity.viewPager.setCurrentItem(2, false);
        final android.view.ContextMenu menu = contextMenu(page(2).findViewById(R.id.photo));
        // No wallpaper group item while wallpaper is restricted; group 3 shares.
        assertNull(itemInGroup(menu, 1));
        activity.onContextItemSelected(itemInGroup(menu, 3));
        assertSharesPhoto(shadowOf(activity).getNextStartedActivity(), "photo_3.jpg");

        // Replaces the files directory with a plain file so no copy can be written, and sharing
        // must then start nothing.
        final File files = activity.getFilesDir();
        for (final File shared : files.listFiles()) {
            shared.delete();
        }
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.share);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setAsWallpaperIsAbsentWhileRestrictedAndAsksForStorage() throws Exception {
        open(2);
        final RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // With the restriction in force the options menu lacks set-as-wallpaper but still offers
        // captions.
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.captions));

        // Flips the activity's restriction field by reflection to reach the set-as path.
        setField(activity, "wallpaperAllowed", true);
        // Both the menu item and the photo's context menu go through the permission flow. Page 2's
        // photo, photo_3, ends up in wallpaper.jpg.
        setAsWallpaperThroughPermission(activity, () -> shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper),
                () -> activity.onContextItemSelected(itemInGroup(contextMenu(page(2).findViewById(R.id.photo)), 1)));
        assertArrayEquals(asset(app, "photo_3.jpg"), savedWallpaper("wallpaper.jpg"));
    }

    @Test
    public void withoutAChooserTheWallpaperIsSetDirectlyAndToastedOnce() throws Exception {
        open(0);
        setField(activity, "wallpaperAllowed", true);
        shadowOf(app).grantPermissions(WRITE);
        // With no resolvable chooser, each set happens directly.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        activity.viewPager.setCurrentItem(1, false);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // The second set, of page 1, is copied to wallpaper1.jpg, beside the first copy.
        assertArrayEquals(asset(app, "photo_2.jpg"), savedWallpaper("wallpaper1.jpg"));
        // The system wallpaper must now be photo_2.
        assertWallpaperSetTo(activity, "photo_2.jpg");
    }
}
