/*
 * Static helpers shared by the tests: looper polling, reflective field writes, and stream reads
 * from assets, content URIs and saved files. They also include a scripted walk through the storage
 * permission flow, wallpaper assertions, context menu building and chooser unwrapping.
 * MediaProvider is the only part that keeps state: an in-memory list of inserted paths that
 * queries look up.
 */
package com.mivorio.dev337735.app647422;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Helpers shared by the tests. */
final class TestSupport {

    /**
     * The one permission the wallpaper flow asks for, used both to check the request and to answer
     * it.
     */
    static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Action of the intent Robolectric records as started when an activity requests permissions.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, while background loads finish. */
    static void idleUntil(final Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds with a 20 ms sleep each, about four seconds. The sleep lets background
        // threads finish work that the next idle then delivers.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check, so a condition met during the final sleep still passes.
        assertTrue("condition not met in time", condition.call());
    }

    static void setField(final Object target, final String name, final Object value) throws Exception {
        // A Class target means a static field, written with a null receiver. Only fields declared
        // on that exact class are found, not inherited ones.
        final Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    static byte[] read(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1; the stream is closed once fully read.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(final Context context, final String file) throws IOException {
        // Names are relative to the first gallery folder in the assets.
        return read(context.getAssets().open("Gallery97772/gallery_0/" + file));
    }

    static byte[] read(final Context context, final Uri uri) throws IOException {
        return read(context.getContentResolver().openInputStream(uri));
    }

    static byte[] savedWallpaper(final String name) throws IOException {
        final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The saved copy sits in its own folder under the public Pictures directory.
        return read(new FileInputStream(new File(new File(pictures, "Neon Car Wallpapers"), name)));
    }

    /**
     * Walks a wallpaper action through the storage permission: asked with code 2; an empty or denied
     * answer does nothing; with a rationale due, the dialog's positive button asks again; a grant
     * resumes the action, which offers the saved copy's media row to the set-as chooser.
     */
    static void setAsWallpaperThroughPermission(final Activity activity, final Runnable first, final Runnable second) {
        first.run();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // An empty result array, as from a cancelled request, and a denial must both start
        // nothing.
        activity.onRequestPermissionsResult(2, WRITE, new int[0]);
        activity.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With a rationale due, the second action must show a dialog instead of asking, which the
        // assertSame proves.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
        final Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        second.run();
        assertSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts, which makes the new request.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_GRANTED});
        // The grant resumes the action. Its chooser offers ATTACH_DATA on row 1, the first row
        // MediaProvider inserted.
        final Intent attach = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content://media/external/images/media/1", attach.getData().toString());
    }

    /** The wallpaper shows the photo, and the change it broadcasts toasts once, while the set is pending. */
    static void assertWallpaperSetTo(final Activity activity, final String file) throws IOException {
        final byte[] photo = asset(activity, file);
        final WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
        // Compares the decoded asset with the bitmap Robolectric holds as the system wallpaper.
        assertTrue(BitmapFactory.decodeByteArray(photo, 0, photo.length).sameAs(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        // Two change broadcasts must give exactly one toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    /** The context menu the framework would build for a long press on the view. */
    static ContextMenu contextMenu(final View view) {
        final ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        // The view's context menu listener fills the builder, as the framework does on a long
        // press.
        view.createContextMenu(menu);
        return menu;
    }

    /**
     * Returns the first item in the group, or null if the menu has none.
     */
    static MenuItem itemInGroup(final ContextMenu menu, final int groupId) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** The intent a chooser offers. */
    static Intent chosen(final Intent chooser) {
        // Null if the intent carries no EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Stands in for the media provider of a legacy-storage device: keeps the rows it is given and
     * finds them by _data.
     */
    public static final class MediaProvider extends ContentProvider {

        /**
         * Position i in the list is _ID i + 1, matching the ids insert returns.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] args, final String order) {
            final MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
            // Only args[0] is used, as the _data value; the selection text is ignored, so callers
            // must pass at least one argument. A repeated path finds its first row.
            final int index = paths.indexOf(args[0]);
            if (index >= 0) {
                cursor.addRow(new Object[] {index + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(final Uri uri, final ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The id is the list size after the add, so the first insert gives .../1.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(final Uri uri) {
            return null;
        }

        @Override
        public int delete(final Uri uri, final String selection, final String[] args) {
            return 0;
        }

        @Override
        public int update(final Uri uri, final ContentValues values, final String selection, final String[] args) {
            return 0;
        }
    }
}
