/*
 * Every item gets the same inset on all four sides, half the requested spacing, so two neighbours
 * together sit the full spacing apart.
 */
package com.mivorio.dev337735.app647422;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces items by the given dp: half of it on each side of every item.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public SpacingDecoration(final Context context, final float dp) {
        // Converts dp to pixels for this display, then halves. The int cast drops any fraction: 4
        // dp at mdpi is 4 px, so 2 px per side, while 5 px would give 2.
        halfSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
