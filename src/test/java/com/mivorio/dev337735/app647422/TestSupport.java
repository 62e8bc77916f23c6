package com.mivorio.dev337735.app647422;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Helpers shared by the tests. */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, while background loads finish. */
    static void idleUntil(final Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }

    static void setField(final Object target, final String name, final Object value) throws Exception {
        final Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    static byte[] read(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(final Context context, final String file) throws IOException {
        return read(context.getAssets().open("Gallery97772/gallery_0/" + file));
    }

    static byte[] read(final Context context, final Uri uri) throws IOException {
        return read(context.getContentResolver().openInputStream(uri));
    }

    /** The context menu the framework would build for a long press on the view. */
    static ContextMenu contextMenu(final View view) {
        final ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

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
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Stands in for the media provider of a legacy-storage device: keeps the rows it is given and
     * finds them by _data.
     */
    public static final class MediaProvider extends ContentProvider {

        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] args, final String order) {
            final MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
            final int index = paths.indexOf(args[0]);
            if (index >= 0) {
                cursor.addRow(new Object[] {index + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(final Uri uri, final ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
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
