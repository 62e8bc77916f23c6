/*
 * Shows a grid of image thumbnails from the app's assets and lets the user open, share or set any
 * image as the wallpaper. PhotoAdapter builds one ThumbnailHolder per entry of a string array; a
 * tap goes to onItemClick, and a long press builds a context menu whose group id picks the action
 * and whose item id carries the adapter position. The wallpaper path goes through a storage
 * permission check, then setAsWallpaper, which either opens a set-as chooser on a copy of the
 * asset or streams the asset straight to WallpaperManager. wallpaperPending links those direct
 * sets to WallpaperSetReceiver, which shows a success toast.
 */
package com.mivorio.dev337735.app647422;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity that hosts the thumbnail grid and serves as the ItemClickListener passed down to each
 * ThumbnailHolder, so taps come back here.
 */
public class Gallery97772 extends MivorioActivity implements ItemClickListener {
    /**
     * Static so the nested static ThumbnailHolder can read it when it decides which context menu
     * entries to offer; the static block below clears it when LicenseChecker.isRestricted()
     * returns true.
     */
    private static boolean wallpaperEnabled = true;
    static {
        wallpaperEnabled = !LicenseChecker.isRestricted();
    }
    private static boolean shareEnabled = true;
    /**
     * Shared by every instance; only used by shouldShowInterstitialAd with the key "none".
     */
    private static MivorioActivity.AdOptions optionsHelper = new MivorioActivity.AdOptions();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    int appId = -1;
    private int lastPosition = -1;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or by
     * WallpaperSetReceiver, so the success toast appears only for wallpapers this activity set
     * itself.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or the
     * receiver is leaked or unregistered twice.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();

    /**
     * Both values are computed in onCreate from the display size before the adapter is built,
     * because the adapter passes thumbnailSize to each holder.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * Nothing in this class changes it, so onCreate always takes the grid branch.
     */
    private int layoutType = 1; /* 0: List, 1: Grid */

    /**
     * Saved before a permission request so onRequestPermissionsResult can resume the wallpaper
     * action for the same item once access is granted.
     */
    int pendingRequestCode;
    private int pendingPosition;

    private Uri copyAssetToPictures(int position, boolean isWallpaper) {
         Uri imageFileUri = null;
        String assetPath = getAssetPath(position);

        // Find file name for new file
        if (assetPath != "") {
            Uri assetFileUri = Uri.parse(assetPath);
            if (assetFileUri != null) {
                String assetFileName = assetFileUri.getLastPathSegment();
                String prefix = assetFileName;
                String extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (assetFileName != null && !"".equals(assetFileName)) {
                        prefix = "wallpaper";
                        extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    } else {
                        prefix = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        prefix = "image";
                        extension = ".jpg";
                    }
                }

                // Figure out where we should put the file
                String location = null;
                File storageDirectory;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    storageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Neon Car Wallpapers");
                } else {
                    storageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Neon Car Wallpapers");
                }

                // Build file uri string
               if (!storageDirectory.exists()) {
                    storageDirectory.mkdirs();
                }
                location = storageDirectory.getAbsolutePath();
                if (location != null) {
                    location = buildUniqueFileUri(location, prefix, extension);
                }
                if (location != null) {
                    imageFileUri = Uri.parse(location);
                    File imageFile = null;
                    if (imageFileUri != null) {
                        imageFile = new File(imageFileUri.getPath());
                    }
                    if (imageFile != null) {
                        try {
                            // AssetManager.openFd works only for assets stored uncompressed in the
                            // APK, otherwise it throws. A partial file is then deleted, so no media
                            // row is found for it and nothing is offered.
                            copyAssetStream(getResources().getAssets().openFd(assetPath), imageFile);
                            // The scan broadcast only asks the system to index the new file;
                            // findOrInsertMediaUri does not wait for the scan and inserts a row
                            // itself when none is found.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri);
                            sendBroadcast(mediaScanIntent);
                        } catch (IOException e) {
                            e.printStackTrace();
                            imageFile.delete();
                        }
                    }
                }
            }
       }

        return imageFileUri;
    }

    /**
     * Resolves a file on disk to a MediaStore content Uri. It looks the file up by its DATA path
     * and builds a Uri from the row's _ID. If no row exists, it inserts a row holding only the
     * path. It returns null when there is no row and the file does not exist.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Uri uri = null;

        Cursor cursor = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // The external images table
            new String[]{ MediaStore.Images.Media._ID }, // What fields are we looking for
            MediaStore.Images.Media.DATA + "=? ", // The where clause fields
            new String[]{ filePath }, // values for the where clause fields.
            null);

        // A null cursor and an empty result both fall through to the insert branch.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            // Insert file into MediaStore content provider
            if (imageFile.exists()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DATA, filePath);
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
        }

        // The cursor is closed on both branches, after the Uri has been built from it.
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    private static String buildUniqueFileUri(String directory, String prefix, String extension) {
        String fileName = prefix + extension;
        File file = new File(directory, fileName);
        int prevCount = 0;
        while (file.exists()) {
            prevCount++;
            fileName = prefix + prevCount + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset descriptor's bytes into dst through buffered streams in 8 KB chunks. Any
     * IOException is printed and rethrown, so the caller can delete the partial file. Both streams
     * are closed in the finally block.
     */
    private static void copyAssetStream(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            // Transfer bytes from in to out.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The buffered output is flushed into the file only when out is closed, so the close
            // step is what completes the copy.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to an asset path under Gallery97772/gallery_0, or returns "" when the
     * array entry is empty. The position comes from the adapter, which counts a different array
     * (Gallery97772_photo_index_files), so this array needs an entry for every adapter position.
     */
    private String getAssetPath(int position) {
        // Get wallpaper file path if available
        String wallpaperPath;
        int resId = R.array.Gallery97772_photo_files;
        wallpaperPath = "";
        Resources res = getResources();
        String[] fileNames = res.getStringArray(resId);
        if (fileNames[position] != "") {
            wallpaperPath = "Gallery97772/gallery_0" + "/" + fileNames[position];
        }

        return wallpaperPath;
    }

    /**
     * Does nothing unless wallpaperEnabled is true. On Android 2.3 and later, or when
     * WallpaperCompat.useSetAsChooser() is true, it hands off to the set-as chooser; otherwise it
     * writes the asset straight to the system wallpaper.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.useSetAsChooser()) {
                launchSetAsChooser(position);
            } else {
                // Get wallpaper file path if available
                String wallpaperPath = getAssetPath(position);

                if (wallpaperPath != "") {
                    try {
                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows finds the flag raised and shows the success toast.
                        wallpaperPending = true;
                        Resources res = getResources();
                        AssetManager am = res.getAssets();
                        InputStream stream = am.open(wallpaperPath);
                        WallpaperManager mgr = WallpaperManager.getInstance(this);
                        mgr.setStream(stream);
                        stream.close();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * The image must be a real file with a MediaStore content Uri before other apps can be offered
     * it, hence the sequence: copy to public storage, resolve or insert the media row, then launch
     * ACTION_ATTACH_DATA. When no activity can handle the chooser, it shows WallpaperCompat's
     * dialog or falls back to setting the wallpaper directly.
     */
    private void launchSetAsChooser(int position) {
        if (wallpaperEnabled) {
            String wallpaperPath = getAssetPath(position);
            if (wallpaperPath != "") {
                // App will have created public file, need to scan to media store first
                Uri imageFile = copyAssetToPictures(position, wallpaperEnabled);
                Uri imageUri = findOrInsertMediaUri(this, new File(imageFile.getPath()));
                if (imageUri != null) {
                    // ACTION_ATTACH_DATA with an image type is the system's "set as" action; the
                    // mimeType extra repeats the type for receivers that read the extra instead.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The read and write grants let the chosen app open the content Uri without
                    // holding storage permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // The fallback below repeats the direct setStream path from
                        // setAsWallpaper, including its pending flag and failure toast.
                        if (WallpaperCompat.hasSetAsIssue()) {
                            WallpaperCompat.showSetAsIssueDialog(this);
                        } else {
                            // If there was an error launching the set-as chooser, fall back to the legacy method of setting the as the wallpaper directly.
                            try {
                                if (wallpaperPath != "") {
                                    wallpaperPending = true;
                                    Resources res = getResources();
                                    AssetManager am = res.getAssets();
                                    InputStream stream = am.open(wallpaperPath);
                                    WallpaperManager mgr = WallpaperManager.getInstance(this);
                                    mgr.setStream(stream);
                                    stream.close();
                                }
                            } catch (IOException e2) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException e3) {
                                /* ignore */
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity for the tapped item. The class is looked up by name at run time,
     * and the grid position goes in the index_position extra. If the class cannot be found, the
     * tap does nothing.
     */
    @Override
    public final void onItemClick(int position) {
        try {
            final Class<?> clazz;
            clazz = Class.forName("com.mivorio.dev337735.app647422.Gallery97772_Content");
            Intent intent = new Intent (Gallery97772.this, clazz);
            // CLEAR_TOP reuses an instance of the detail activity that is already in the back
            // stack instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(Gallery97772.this, intent);
        } catch (ClassNotFoundException e) {
            // Intentionally do nothing.
        }
    }

    @Override
    protected final boolean isAdEnabled() {
        return false;
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getAnalyticsScreenName() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery97772_activity_title);
    }

    @Override
    protected final boolean shouldShowInterstitialAd() {
        return optionsHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Runs the base setup, then loads the banner into contentAdLayout. onCreate also calls
     * AdBanner.load on the same layout.
     */
    @Override
    public final void setupBannerAd() {
        super.setupBannerAd();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adLayout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the menu built by ThumbnailHolder.onCreateContextMenu. The item id is the adapter
     * position, and the group id selects the action: 1 sets the wallpaper and 3 shares. The
     * wallpaper and share groups return true even when their feature is off; other groups go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        // Code 2 is the request code that onRequestPermissionsResult matches;
                        // pendingPosition keeps the item across the asynchronous permission flow.
                        pendingRequestCode = 2;
                        pendingPosition = position;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an expanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                final String message = getString(R.string.file_save_permission_request);
                                // Both dialog buttons share this listener, but only the positive
                                // one requests the permission; cancel leaves the action dropped.
                                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int button) {
                                        if (button == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery97772.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                            }
                        } else {
                            // With permission already granted, the wallpaper is set at once
                            // without going through the request flow.
                            setAsWallpaper(position);
                        }
                    }
                    return true;
                }
                // Group 2 is accepted and consumed without any action.
                case 2: {
                    return true;
                }
                case 3: {
                    if (shareEnabled) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String wallpaperFile = getAssetPath(position);
                        if (wallpaperFile != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev337735.app647422.provider.FileAssetProvider" + "/" + wallpaperFile));
                            shareIntent = Intent.createChooser(shareIntent, getResources().getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register a broadcast receiver to listen for wallpaper changes.
        registerReceiver(wallpaperChangeReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        // appId is loaded only once per instance.
        if (appId == -1) {
            appId = ConfigProvider.getAppId(this);
        }

        initActionBar();

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Compute a thumbnail size to use that gives us 3 images across at a minimum.
            final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            // The thumbnail side is first a third of the shorter screen side, which guarantees at
            // least three columns. On a 1080x1920 portrait screen this gives min(360, 640) = 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Compute for number of columns we need.
            spanCount = display.getWidth() / thumbnailSize;
            if (spanCount < (display.getWidth() / (double) thumbnailSize)) {
                spanCount++;
            }
            // The side is then recomputed to split the width evenly, e.g. 1920 / 6 = 320 in
            // landscape and 1080 / 3 = 360 in portrait.
            thumbnailSize = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);
            layoutManager = null;

            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, thumbnailSize, this);
            // Spacing is added only for the grid layout; the list layouts get no decoration.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        AdBanner.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2, the storage request made from the context menu, is handled here. If the
     * user grants it, the wallpaper is set for the item saved in pendingPosition; a denial or an
     * empty result array drops the action with no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay! Do the
                    // storage-related task you need to do.
                    setAsWallpaper(pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Supplies one square thumbnail per entry in the index files array. The thumbnail size and
     * click listener it receives are passed on to every holder it creates.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private ImageCache imageLoader = null;
        private final LayoutInflater inflater;
        int photoFilesArrayId = R.array.Gallery97772_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;

        private ItemClickListener clickListener;

        /**
         * The file list is read once here, so getItemCount and binding always use the same array
         * for the life of the adapter.
         */
        public PhotoAdapter(final Context context, final int thumbnailSize, final ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * Builds the asset path for the position and asks ImageCache for the bitmap, passing a
         * ThumbnailLoadTask for that view and path. The view is tagged with the path first; if
         * getBitmap returns a bitmap right away, it is shown and the tag is cleared.
         */
        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                final String uri = "Gallery97772/gallery_0/" + photoFiles[position];
                final ThumbnailLoadTask task = new ThumbnailLoadTask(thumbnailHolder.thumbnail, uri);
                thumbnailHolder.thumbnail.setTag(uri);
                BitmapDrawable bitmap = imageLoader.getBitmap(uri, task);
                if (bitmap != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(bitmap);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Sizes its ImageView to the computed square and forwards taps and context menu requests
         * with its current adapter position.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public ThumbnailHolder(final View itemView, final int thumbnailSize, final ItemClickListener clickListener)
            {
                super(itemView);
                listener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when at least one of the two actions
                // is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // LinearLayout.LayoutParams is used, so the thumbnail's parent in
                    // index_grid_entry is a LinearLayout.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(final View v) {
                if (listener != null) {
                    listener.onItemClick(getAdapterPosition());
                }
            }

            /**
             * The adapter position becomes the menu item id and the group id encodes the action (1
             * wallpaper, 3 share); onContextItemSelected decodes both. Each action is added only
             * when its static flag is set.
             */
            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED and shows the success toast only when this activity
     * raised wallpaperPending; it then clears the flag so later wallpaper changes are not
     * reported.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
