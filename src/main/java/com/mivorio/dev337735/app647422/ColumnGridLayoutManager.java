/*
 * A GridLayoutManager that can raise the requested column count to suit the attached
 * RecyclerView's width. On attach it keeps a weak reference to the view and recomputes the span
 * count from the constructor's value. If the view has no width yet, a one-shot global layout
 * listener repeats the computation once layout has happened. Every span change goes through
 * setSpanCount, which records the applied value in currentSpanCount.
 */
package com.mivorio.dev337735.app647422;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager
        extends
        GridLayoutManager
{

    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);
    protected int currentSpanCount;
    protected final int requestedSpanCount;

    public ColumnGridLayoutManager(final Context context, int spanCount) {
        super(context, spanCount);
        requestedSpanCount = spanCount;
    }

    /**
     * Returns the given count unchanged when no view is attached, when
     * ScreenUtils.shouldFitColumns is false, or when the view has zero width. In the zero-width
     * case it also registers a new layout listener on each call.
     */
    protected final int computeSpanCount(final int spanCount) {
        final RecyclerView rv = recyclerViewRef.get();
        if (rv == null) {
            return spanCount;
        }

        if (rv.getWidth() == 0) {
            rv.getViewTreeObserver().addOnGlobalLayoutListener(new RecyclerViewLayoutListener(rv));
        } else {
            final Context context = rv.getContext();
            if (ScreenUtils.shouldFitColumns(context)) {
                final int contentWidth = rv.getWidth();
                // The target column width is the base width split over the requested count.
                final int columnWidth = ScreenUtils.getBaseWidth(context) / spanCount;
                // pick the span count whose column width comes closest to the base column width
                int lastScore = Integer.MAX_VALUE;
                int score = Integer.MAX_VALUE;
                int bestSpanCount = spanCount;
                // Tries counts from spanCount to spanCount+8 and keeps the lowest score. On ties
                // it keeps the smaller count, and it stops early once a score rises above the
                // previous one. For example, width 1000, base 600 and spanCount 2 give a target of
                // 300. The count 2 scores 200, 3 scores 33, and 4 scores 50, which stops the
                // search with 3.
                for (int n = 0; n < 9; ++n) {
                    final int testSpanCount = spanCount + n;
                    final int testColumnWidth = contentWidth / testSpanCount;
                    final int testScore = Math.abs(testColumnWidth - columnWidth);
                    if (testScore < score) {
                        score = testScore;
                        bestSpanCount = testSpanCount;
                    } else if (testScore > lastScore) {
                        break;
                    }
                    lastScore = testScore;
                }
                return bestSpanCount;
            }
        }

        return spanCount;
    }

    @Override
    public void onAttachedToWindow(final RecyclerView view) {
        super.onAttachedToWindow(view);
        // Weak, so the manager does not keep a detached view alive. The recomputation starts from
        // the count given to the constructor, so attaching again does not raise it further.
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        final int spanCount = computeSpanCount(requestedSpanCount);
        setSpanCount(spanCount);
    }

    @Override
    public void onDetachedFromWindow(final RecyclerView view, final RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(final int spanCount) {
        super.setSpanCount(spanCount);
        currentSpanCount = spanCount;
    }

    protected final class RecyclerViewLayoutListener
            implements
            ViewTreeObserver.OnGlobalLayoutListener
    {

        private RecyclerView recyclerView;

        public RecyclerViewLayoutListener(final RecyclerView view) {
            recyclerView = view;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself first so it runs only once. Before JELLY_BEAN only the
            // older removal method exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            final int spanCount = computeSpanCount(requestedSpanCount);
            // Applies the result through the view's current layout manager rather than through
            // this instance.
            final GridLayoutManager lm = (GridLayoutManager)recyclerView.getLayoutManager();
            lm.setSpanCount(spanCount);
        }
    }
}
