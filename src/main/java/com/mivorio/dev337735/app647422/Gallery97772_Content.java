/*
 * Shows a swipeable gallery of bundled asset photos, one pager page per entry in the photo file
 * array, and offers caption toggling, sharing and setting a photo as wallpaper from both the
 * options menu and the context menu. onCreate builds the pager and its adapter, and the
 * page-change callbacks push the shared captionsVisible flag into the fragments near the current
 * page. The adapter's weak fragment map lets the caption toggle also reach pages that are still
 * alive. Sharing copies the asset into app-private storage and hands out a provider URI. Setting a
 * wallpaper first checks the storage write permission, then either streams the asset straight into
 * WallpaperManager or saves a copy to the public Pictures folder and offers an attach-data
 * chooser, while wallpaperPending ties a direct set to the receiver that shows a success toast.
 */
package com.mivorio.dev337735.app647422;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery97772_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    // Adapter class for populating the ViewPager
    PhotoPagerAdapter pagerAdapter;
    /**
     * Assigned in onCreate from R.id.pager; the menu, page and permission handlers below all read
     * its current item.
     */
    PhotoViewPager viewPager;

    /**
     * Static, so one trigger is shared by every instance of this activity and outlives recreation
     * of the activity.
     */
    private static MivorioActivity.InterstitialTrigger adHelper = new MivorioActivity.InterstitialTrigger();


    int selectedIndex = -1;

    /**
     * When true, onCreate moves the pager to the "index_position" extra of the launching intent.
     */
    private boolean useIntentIndex = true;

    /**
     * Evaluated once when the activity is constructed; when false, the wallpaper menu items are
     * removed and setWallpaper does nothing.
     */
    private boolean wallpaperAllowed = !LicenseChecker.isRestricted();

    /**
     * Gates both share menu entries and the share intent builders; nothing in this class changes
     * it.
     */
    private boolean shareAllowed = true;

    // Captions are only visible when this is set to true
    private boolean captionsVisible = true;

    /**
     * When false, the captions menu item is removed and a fresh launch starts with captions
     * hidden.
     */
    private boolean captionsAvailable = true;

    /**
     * Obtained in onCreate and handed to every PhotoViewerFragment that the adapter creates.
     */
    private ImageCache imageCache = null;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays active for the whole life
     * of the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Set just before a direct WallpaperManager.setStream call and cleared when that call fails or
     * when the receiver sees the change, so only wallpapers set here produce the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Set to 2 by checkPermissionAndSetWallpaper before it asks for the permission;
     * onRequestPermissionsResult matches that same code 2.
     */
    private int storagePermissionRequestCode;

    @Override
    public final String[] getActivityClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getAnalyticsScreenName()
    {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery97772_activity_title);
    }

    @Override
    protected final boolean shouldShowInterstitialAd()
    {
        return adHelper.shouldShow(this, "none");
    }

    @Override
    protected final boolean isAdEnabled() {
        return true;
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected final int getThemeResource() {
        // Use the appropriate custom pinned theme
        int theme = super.getThemeResource();
        // For example, DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage; any
        // other theme the superclass returns, pinned ones included, is returned unchanged.
        switch (theme)
        {
            case R.style.DetailOverrides_UnpinnedNoImage:
                return R.style.DetailOverrides_PinnedNoImage;
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                return R.style.DetailOverrides_PinnedWithBackgroundImage;
            default:
                return theme;

        }
    }

    // Inject the ad view
    @Override
    public final void setupBannerAd()
    {
        // The superclass setup runs first, then a banner is also attached to this layout's content
        // ad slot, the same slot onCreate attaches to.
        super.setupBannerAd();
        
        AdBanner.attach(this, findViewById(R.id.contentAdLayout), AdPlacement.Position.CONTENT);
    }


    @Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        // Check if any photos are available
        int currentIndex = viewPager.getCurrentItem();
        // -1 means there is no current page, and then the item is passed on to the superclass.
        if (currentIndex ==  -1)
        {
            return super.onContextItemSelected(menuItem);
        }

        // Get the selected menu item and do the requested operation

        switch (menuItem.getGroupId())
        {
            // Group ids match those given to contextMenu.add in onCreateContextMenu: 1 is
            // wallpaper and 3 is share; group 2 is consumed without any action.
            case 1:
                if (wallpaperAllowed)
                {
                    checkPermissionAndSetWallpaper();

                }
                return true;
            case 2:
                return true;
            case 3:
                if (shareAllowed)
                {
                    Intent intent = createShareChooser(currentIndex);
                    // createShareChooser returns null when sharing is off or the asset copy fails,
                    // and then nothing is started.
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

	// Called when the activity is first created
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);


        setupLayout();

        // A saved state restores the user's caption toggle, defaulting to true; a fresh launch
        // follows captionsAvailable instead.
        if (savedInstanceState != null) {
	    	captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
	    }
        else {
            captionsVisible = captionsAvailable;
        }

        // Obtained before the adapter is attached so that getItem can pass it into every fragment
        // it builds.
        imageCache = ImageCache.getInstance(this);


        // Receives every wallpaper change on the device; the receiver only reacts while
        // wallpaperPending is set.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

            // Instantiate a ViewPager and a PagerAdapter.
            pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

            viewPager = findViewById(R.id.pager);

            // Add a margin to the photo pages
            int marginPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            // The 16 dp margin computed above becomes, for example, 32 px at a display density of
            // 2.0 and shows as a gap between pages while swiping.
            viewPager.setPageMargin(marginPx);

            viewPager.setAdapter(pagerAdapter);
            // The activity itself receives the scroll and selection callbacks, which keep captions
            // in step across pages.
            viewPager.setOnPageChangeListener(this);

            if (useIntentIndex)
            {
                // Jump to the index passed in the intent extras, if any
                Bundle extras = getIntent().getExtras();
                int indexPassed = -1;
                if (extras != null) {
                    // An absent extra keeps -1, which leaves the pager on its first page.
                    indexPassed = extras.getInt("index_position", -1);
                }

                if (indexPassed != -1) {
                    // false skips the scroll animation, so the chosen photo appears directly.
                    viewPager.setCurrentItem(indexPassed, false);
                }
            }


        // Inject the ad view
        AdBanner.attach(this, findViewById(R.id.contentAdLayout), AdPlacement.Position.CONTENT);
	}

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

        // Only show options if the feature is enabled
        if (wallpaperAllowed)
        {
            // Group id 1 is what onContextItemSelected treats as set-as-wallpaper; the item id and
            // order are both 0.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareAllowed)
        {
            // Group id 3 is what onContextItemSelected treats as share.
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

	// Create the options menu
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            // The inflated menu holds both optional items, so they are removed here when their
            // feature is off.
            if (!captionsAvailable)
            {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperAllowed)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareAllowed)
        {
            // Share is added in code rather than from the menu resource, under the R.id.share id
            // that onOptionsItemSelected handles, and always shows in the action bar.
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }
	
	// Handle options selection
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		 // Handle item selection
	    switch (item.getItemId()) {
			case R.id.set_as_wallpaper:
                // Goes through the same permission check as the context-menu entry.
                checkPermissionAndSetWallpaper();
	            return true;
	        case R.id.captions:
	        	// The new value is kept in the field, so onSaveInstanceState persists it and pages
	        	// created later start in this state.
	        	captionsVisible = !captionsVisible;
                int currentIndex = viewPager.getCurrentItem();
	            // Only the current page animates; the other live pages below change instantly.
	            setPhotoCaptionState(currentIndex, captionsVisible, true);
                // Update the other fragments that are still alive
                for (int x=0; x < pagerAdapter.getCount(); x++) {

                    Fragment cachedFragment = null;
                    // An entry may be missing, cleared by destroyItem or already collected, and in
                    // each case that position is skipped.
                    WeakReference<Fragment> fragmentWeakReference = pagerAdapter.fragmentRefs.get(x);
                    if (fragmentWeakReference != null) {
                        cachedFragment = fragmentWeakReference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    // The current page is skipped because it was already updated, with animation,
                    // above.
                    if (x != currentIndex && fragment != null)
                    {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
	            return true;
			case R.id.share:
                // Null when the asset copy failed, so nothing is launched.
                Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null)
                {
                    startActivity(shareChooser);
                }
	            return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the page being left and the one coming in get the current state; for
        // example, swiping from page 3 toward page 4 updates 3 and 4, and a position + 1 past the
        // last page is ignored by the range check.
        setPhotoCaptionState(position, captionsVisible, false);
        setPhotoCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // unused
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.d = null;
        setPhotoCaptionState(position, captionsVisible, false);
    }

    /**
     * Ignores positions outside 0 to count - 1. instantiateItem returns the fragment already
     * attached at that position or builds one through getItem, and it also records the fragment in
     * fragmentRefs.
     */
    private void setPhotoCaptionState(int photoPosition, boolean captionsVisible, boolean animated) {

        if (photoPosition >= 0 && photoPosition < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, photoPosition);
            if (fragment != null)
            {
                fragment.setCaptionsVisible(captionsVisible, animated);
            }
        }
    }


	@Override
    public void onPause()
	{
		super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 2 is the wallpaper storage request; on grant the current page is set as wallpaper,
        // while a denial or an empty result (a cancelled request) does nothing.
        if (requestCode == 2)
        {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                setWallpaper(viewPager.getCurrentItem());
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Read before the superclass restores views and fragments, with the same key and default
        // as onCreate.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {

        super.onSaveInstanceState(outState);

        // Save the caption preference
        if (outState != null) {
            // Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

	/**
	 * A PagerAdapter that generates fragments for photos.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter

    {

        /**
         * Maps a position to a weak reference to its fragment, so live pages can be reached
         * without keeping destroyed ones in memory; entries are cleared but never removed, so
         * there is at most one key per position.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();


        public PhotoPagerAdapter(FragmentManager fragmentManager)
	    {

	        super(fragmentManager);

	    }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The entry stays in the map with an empty reference, which readers treat the same as
            // a missing one.
            super.destroyItem(container, position, object);

            // Clear reference to the destroyed fragment
            WeakReference<Fragment> fragmentWeakReference = fragmentRefs.get(position);
            if (fragmentWeakReference != null) {
                fragmentWeakReference.clear();
            }
        }

        @Override
		public int getCount()
        {

	    	// The count follows the photo file array, so the title and caption arrays are indexed
	    	// by the same positions.
	    	return getResources().getStringArray(R.array.Gallery97772_photo_files).length;

	    }

		@Override
        public Fragment getItem(int position)
        {

            // Get the picture resources
	    	Resources resources = getResources();
        	
        	if (resources == null)
        	{
        		return null;
        	}

	    	// All three arrays are read at the same position, so each needs at least getCount
	    	// entries or the indexing below throws.
	    	String[] fileNames = resources.getStringArray(R.array.Gallery97772_photo_files);
            String[] titles = resources.getStringArray(R.array.Gallery97772_photo_titles);
            String[] captions = resources.getStringArray(R.array.Gallery97772_photo_captions);

            if (fileNames == null || titles == null || captions == null)
            {
            	return null;
            }

            // For example, file "a.jpg" becomes "Gallery97772/gallery_0/a.jpg", the same path
            // getPhotoPath builds.
            String assetPath = "Gallery97772/gallery_0/" + fileNames[position];

            // The current captionsVisible is captured at creation, so a newly built page starts in
            // the toggled state.
            return PhotoViewerFragment.newInstance(assetPath, titles[position],
                    captions[position], captionsVisible, imageCache);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Called both by the pager and by setPhotoCaptionState; each call re-registers the
            // fragment, so fragmentRefs points at the one now attached at this position.
            Object object = super.instantiateItem(container, position);

            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;

                // Get a reference
                WeakReference<Fragment> fragmentWeakReference = fragmentRefs.get(position);

                // Clear the old reference
                if (fragmentWeakReference != null) {
                    fragmentWeakReference.clear();
                }

                // Assign the new fragment reference
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }
	}

    /**
     * A helper method to save a photo to external storage
     *
     * @param position The index of the photo to save
     * @param wallpaper If <code>true</code>, the file is named "wallpaper"
     * @return The {@link Uri} of the saved photo, or <code>null</code>
     */
    private Uri saveWallpaperFile(int position, boolean wallpaper) {

        // getPhotoPath returns the literal "" for an out-of-range position or an empty file name,
        // and then null is returned.
        final String imageAssetPath = getPhotoPath(position);

        if (imageAssetPath != "") {

            Uri imageUri = Uri.parse(imageAssetPath);

            if (imageUri != null) {

                final String imageName = imageUri.getLastPathSegment();
                // The extension keeps its dot; for example "a.jpg" gives ".jpg".
                String imageExtension = imageName.substring(imageName.lastIndexOf("."));
                String imagePrefix;

                // With wallpaper true, the copy is named "wallpaper" plus the source extension,
                // such as "wallpaper.jpg", before uniqueFileUri adds any counter.
                if (wallpaper) {
                    if (imageName != null && !"".equals(imageName)) {
                        imagePrefix = "wallpaper";
                        imageExtension = imageName.substring(imageName.lastIndexOf("."));
                    } else {
                        imagePrefix = "wallpaper";
                        imageExtension = ".jpg";
                    }
                } else {
                    if (imageName != null && !"".equals(imageName)) {
                        imagePrefix = imageName;
                        imageExtension = imageName.substring(imageName.lastIndexOf("."));
                    } else {
                        imagePrefix = "image";
                        imageExtension = ".jpg";
                    }
                }

                File savedImageDirectory;
                String uriFilename;
                File savedImageFile = null;
                Uri savedImageUri;
                
                // FROYO and later use the public Pictures directory, while older versions build
                // the same Pictures path under external storage by hand; both use the same fixed
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    savedImageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Neon Car Wallpapers");
                }
                else {
                    savedImageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Neon Car Wallpapers");
                }


                if (!savedImageDirectory.exists()) {
                    // mkdirs also creates any missing parent folders.
                    savedImageDirectory.mkdirs();
                }
                String directoryName = savedImageDirectory.getAbsolutePath();

                if (directoryName != null) {

                    uriFilename = uniqueFileUri(directoryName, imagePrefix, imageExtension);

                    if (uriFilename != null) {
                        savedImageUri = Uri.parse(uriFilename);

                        if (savedImageUri != null) {
                            savedImageFile = new File(savedImageUri.getPath());
                        }
                    }
                    else {
                        savedImageUri = null;
                    }
                } else {
                    savedImageUri = null;
                }

                if (savedImageFile != null) {

                    try {
                        // openFd only works for assets stored uncompressed in the package; a
                        // compressed asset throws an IOException, which lands in the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(imageAssetPath), savedImageFile);

                        // Asks the media scanner to index the new file so MediaStore queries such
                        // as findMediaUri can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedImageUri));
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        // A partial copy is deleted, so findMediaUri finds no row for it.
                        savedImageFile.delete();
                    }
                }
                // Returned even after a failed copy; findMediaUri then finds no file and returns
                // null.
                return savedImageUri;
            }
        }
        return null;
    }

    /**
     * Looks up the image's MediaStore row by matching its absolute path against the DATA column
     * and returns a content URI ending in the row id; for example, id 42 gives the images URI with
     * "/42" appended. With no row yet, such as before the scanner has processed the file, it
     * inserts a row for a file that exists, and a missing file gives null.
     */
    private static Uri findMediaUri(Context context, File imageFile) {

        final String imagePath = imageFile.getAbsolutePath();
        final String imageSelection = MediaStore.Images.Media.DATA + "=? ";
        final String[] imageSelectionArgs = {imagePath};
        final String projection[] = {MediaStore.Images.Media._ID};

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                imageSelection,
                imageSelectionArgs,
                null);

        if ((cursor != null) && (cursor.moveToFirst())) {

            int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int id = cursor.getInt(idIndex);
            // The cursor is closed on both branches before returning.
            cursor.close();
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            return Uri.withAppendedPath(contentUri, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else {
                return null;
            }
        }
    }

    private static String uniqueFileUri(String directoryPath, String filenamePrefix, String filenameSuffix) {

        String filename = filenamePrefix + filenameSuffix;
        File imageFile = new File(directoryPath, filename);
        int count = 0;

        while (imageFile.exists()) {
            filename = filenamePrefix + ++count + filenameSuffix;
            imageFile = new File(directoryPath, filename);
        }

        return "file://" + directoryPath + File.separator + filename;
    }

    /**
     * Returns the asset path under the gallery folder, or "" for an index outside the photo array
     * or an empty entry.
     */
    private String getPhotoPath(int position) {

        String photoFiles[] = getResources().getStringArray(R.array.Gallery97772_photo_files);
        String photoPath = "";

        if (position >= 0 && position < photoFiles.length && photoFiles[position] != "") {
            String imageAssetPathPrefix = "Gallery97772/gallery_0/";
            photoPath = imageAssetPathPrefix + photoFiles[position];
        }

        return photoPath;
    }

    /**
     * Copies in 8 KiB chunks until read returns -1. The streams are closed in finally whether or
     * not the copy fails, and an IOException from copying or closing is printed and then rethrown
     * to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File dest) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {

            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));


            byte[] buffer = new byte[8 * 1024];
            int n = 0;
            while ((n = in.read(buffer)) != -1) {

                out.write(buffer, 0, n);
            }

        }
        catch (IOException ex) {

            ex.printStackTrace();
            throw ex;
        }
        finally {

            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    private void showPermissionDialog(String permissionMessage, DialogInterface.OnClickListener listener)
    {
        // Both buttons share one listener, so the listener has to check which button was pressed
        // to tell OK from Cancel.
        new AlertDialog.Builder(this).setMessage(permissionMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into the app's private files folder under a millisecond-timestamp name such
     * as "<millis>.jpg", then exposes it through the "<package>.provider" authority with read
     * permission granted to the receiving app. Any exception while copying or building the URI
     * returns null instead of throwing.
     */
    private Intent buildShareIntent(int photoPosition) {

        if (shareAllowed)
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            final String imageAssetPath = getPhotoPath(photoPosition);

            if (imageAssetPath != "") {

                Uri shareUri = null;

                String extension = imageAssetPath.substring(imageAssetPath.lastIndexOf("."));
                String filename = System.currentTimeMillis() + extension;
                File file = new File(this.getFilesDir(), filename);

                try {

                    InputStream assetStream = this.getAssets().open(imageAssetPath);

                    // Copy the given asset path to a shareable location
                    byte[] buffer = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(file);
                    int n;

                    // The loop stops on a read result of 0 or -1; a 1024-byte read returns 0 only
                    // at the end of the stream or not at all, so it copies the whole asset.
                    while ((n = assetStream.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, n);
                    }

                    fos.close();
                    assetStream.close();

                    shareUri = FileProviderWrapper.getUriForFile(getApplicationContext(), this.getPackageName() + ".provider", file);

                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

                    return shareIntent;
                }
                catch (Exception ex)
                {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the send intent in a chooser titled by share_using; a null from buildShareIntent
     * passes through, so callers start nothing.
     */
    private Intent createShareChooser(int photoPosition) {

        if (shareAllowed)
        {
            Intent shareIntent = buildShareIntent(photoPosition);

            if (shareIntent != null)
            {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }

        }

        return null;
    }

    /**
     * With WRITE_EXTERNAL_STORAGE already granted it sets the current page as wallpaper at once;
     * otherwise it requests the permission, first showing the rationale dialog when the system
     * says one is due. A grant arrives later in onRequestPermissionsResult under code 2, which
     * finishes the job.
     */
    private void checkPermissionAndSetWallpaper()
    {
        storagePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // If the positive button was clicked, request the permission
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                {
                                    ActivityCompat.requestPermissions(Gallery97772_Content.this,
                                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            storagePermissionRequestCode);
                                }
                            }
                        });
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else
        {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Only before GINGERBREAD, and only when WallpaperCompat reports no chooser, is the asset
     * streamed straight into WallpaperManager; every other case goes through
     * setWallpaperWithChooser.
     */
    private void setWallpaper(int photoPosition) {

        if (wallpaperAllowed) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.canUseChooser())
            {
                final String imageAssetPath = getPhotoPath(photoPosition);

                if (imageAssetPath != "") {
                    try {
                        // Set before setStream so that the wallpaper-changed broadcast this
                        // triggers shows the success toast.
                        wallpaperPending = true;
                        InputStream assetStream = getResources().getAssets().open(imageAssetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(assetStream);
                        assetStream.close();
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                setWallpaperWithChooser(photoPosition);
            }
        }
    }

    /**
     * Saves a copy into public Pictures, resolves its MediaStore content URI and offers an
     * ATTACH_DATA chooser so the user picks the app that applies it. If no activity handles the
     * chooser, WallpaperCompat's fallback is launched when available; otherwise the asset is
     * streamed into WallpaperManager as in setWallpaper.
     */
    private void setWallpaperWithChooser(int photoPosition) {

        if (wallpaperAllowed) {
            final String imageAssetPath = getPhotoPath(photoPosition);

            if (imageAssetPath != "") {

                // wallpaperAllowed is already true here, so the copy is always saved under the
                // "wallpaper" prefix.
                Uri savedFileUri = saveWallpaperFile(photoPosition, wallpaperAllowed);

                Uri mediaUri = findMediaUri(this, new File(savedFileUri.getPath()));

                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        if (WallpaperCompat.isFallbackAvailable()) {
                            WallpaperCompat.launchFallback(this);
                        } else {
                            try {
                                if (imageAssetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream assetStream = getResources().getAssets().open(imageAssetPath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(assetStream);
                                        assetStream.close();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                                // Ignored
                            }
                        }
                    }
                }
            }
        }
    }

    // BroadcastReceiver for handling ACTION_WALLPAPER_CHANGED.
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only a change that this activity started shows the toast, and resetting the flag
            // keeps later changes made elsewhere silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }

}
