/*
 * A read-only ContentProvider that serves files packaged in the app's assets. The URI path,
 * without its leading slash, names the asset. That asset is opened as an AssetFileDescriptor
 * through the AssetManager stored in onCreate. query answers with a one-row cursor describing the
 * asset, and every type is reported as image/jpeg. insert, update and delete change nothing.
 */
package com.mivorio.dev337735.app647422;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider
        extends
        ContentProvider
{

    private AssetManager assetManager;

    private static String getOpenErrorMessage(final Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode)
            throws FileNotFoundException
    {
        // Strips the leading slash, so "/img/a.jpg" opens "img/a.jpg". An empty path skips the
        // attempt.
        final String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path != null) {
            try {
                // openFd throws for assets stored compressed. Any IOException falls through to the
                // FileNotFoundException below.
                return assetManager.openFd(path);
            } catch (final IOException e) {
            }
        }

        // The message is the unable_to_open_file string formatted with the URI, read through the
        // application instance.
        throw new FileNotFoundException(getOpenErrorMessage(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts)
            throws FileNotFoundException
    {
        // Resolves the asset the same way as openAssetFile; the MIME filter and options are
        // ignored.
        final String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path != null) {
            try {
                return assetManager.openFd(path);
            } catch (final IOException e) {
            }
        }

        throw new FileNotFoundException(getOpenErrorMessage(uri));
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        long size = 0;
        if (path != null) {
            try {
                // The descriptor is opened only to read its length and is closed straight away.
                AssetFileDescriptor fd = assetManager.openFd(path);
                if (fd != null) {
                    size = fd.getLength();
                    fd.close();
                }
            } catch (final IOException e) {
            }
        }

        MatrixCursor cursor;
        // A size of 0, from a failed open or an empty asset, leaves out the SIZE column. Both the
        // display name and the data column carry only the last path segment.
        if (size == 0) {
            cursor = new MatrixCursor(new String[] {
                    OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
                });
            cursor.addRow(new Object[] {
                uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()
                });
        } else {
            cursor = new MatrixCursor(new String[] {
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
                });
            cursor.addRow(new Object[] {
                uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()
                });
        }
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }
}
