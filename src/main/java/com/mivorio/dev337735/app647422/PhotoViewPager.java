package com.mivorio.dev337735.app647422;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo pager. Gallery97772_Content clears d when a page is selected.
 */
public class PhotoViewPager extends ViewPager {

    Object d;

    public PhotoViewPager(final Context context) {
        super(context);
    }

    public PhotoViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
