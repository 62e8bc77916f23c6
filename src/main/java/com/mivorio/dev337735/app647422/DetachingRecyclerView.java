/*
 * A RecyclerView that drops its adapter when detached from the window. swapAdapter with true
 * removes and recycles the existing item views, so neither the adapter nor its views stay held by
 * this view.
 */
package com.mivorio.dev337735.app647422;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView
        extends
        RecyclerView
{

    public DetachingRecyclerView(final Context context) {
        super(context);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        swapAdapter(null, true);
    }
}
