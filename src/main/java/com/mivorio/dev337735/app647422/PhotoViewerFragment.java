/*
 * newInstance stores the asset path, title, caption and caption flag in the arguments, and
 * onCreateView reads them back to fill the page. The photo comes from ImageCache at once when it
 * is cached. Otherwise a ThumbnailLoadTask is started, and the view's tag, set to the asset path,
 * lets that task fill only this view. setCaptionsVisible writes the flag back into the arguments
 * before it touches any view, so it works before and after the views exist.
 */
package com.mivorio.dev337735.app647422;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Argument keys. The values live in the fragment's Bundle, so they come back when the system
     * recreates the page.
     */
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Not kept in the arguments, so a recreated fragment finds it null and onCreateView falls back
     * to the singleton.
     */
    private ImageCache imageCache;
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(final String assetPath, final String title, final String caption,
                                                  final boolean captionsVisible, final ImageCache imageCache) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // Set directly on the instance. A fragment rebuilt by the system starts without it.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final View view = inflater.inflate(R.layout.photo_page, container, false);
        titleView = view.findViewById(R.id.title);
        captionView = view.findViewById(R.id.caption);
        titleView.setText(args.getString(ARG_TITLE));
        captionView.setText(args.getString(ARG_CAPTION));
        // Not animated, since the views are new. titleView and captionView must already be
        // assigned, or the loop in setCaptionsVisible skips them.
        setCaptionsVisible(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        final String assetPath = args.getString(ARG_ASSET_PATH);
        final ImageView photoView = view.findViewById(R.id.photo);
        // The tag is set before the lookup, so a task started by the lookup finds this path on the
        // view when it finishes.
        photoView.setTag(assetPath);
        // On a miss the cache starts the task and returns null, and the task then sets the
        // drawable itself.
        final BitmapDrawable bitmap = imageCache.getBitmap(assetPath, new ThumbnailLoadTask(photoView, assetPath));
        if (bitmap != null) {
            photoView.setImageDrawable(bitmap);
            // Clearing the tag marks the view as filled, so a task still pending for this path
            // will not set its drawable again.
            photoView.setTag(null);
        }
        // Lets the activity build a context menu when the photo is long-pressed.
        getActivity().registerForContextMenu(photoView);
        return view;
    }

    /**
     * Shows or hides the title and caption, fading them when animated. The state is kept in the
     * arguments, so a recreated page comes back the same.
     */
    public void setCaptionsVisible(final boolean visible, final boolean animated) {
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        // Before onCreateView both views are null and only the argument changes.
        for (final View view : new View[] { titleView, captionView }) {
            if (view == null) {
                continue;
            }
            // INVISIBLE rather than GONE keeps the texts' space in the layout.
            final int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            // Fades only on a real change, so a repeat call with the same value starts no
            // animation.
            if (animated && view.getVisibility() != visibility) {
                final AlphaAnimation fade = visible ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
                fade.setDuration(300);
                view.startAnimation(fade);
            }
            view.setVisibility(visibility);
        }
    }
}
