/*
 * Sizes an ImageView so that it follows its drawable's intrinsic aspect ratio, using options read
 * once in the constructor into final fields. onMeasure starts from the inner size given by the
 * incoming measure specs, minus padding. It may then cap that size by a fraction of a chosen
 * ancestor's size. It then builds EXACTLY specs from the drawable's proportions and hands them to
 * ImageView's own measuring. It passes the original specs through unchanged when there is no
 * drawable, when no mode bit is set, or when a needed intrinsic dimension is not positive.
 */
package com.mivorio.dev337735.app647422;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    private final boolean useWidthRatio;
    private final boolean useHeightRatio;
    private final int parentId;
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // The mode is read as a bit set. 0x1 derives the height from the width, 0x2 derives the
        // width from the height, and both together fit the drawable inside both bounds.
        useWidthRatio = (a.getInt(R.styleable.AspectRatioImageView_aspectRatioMode, 0) & 0x1) == 0x1;
        useHeightRatio = (a.getInt(R.styleable.AspectRatioImageView_aspectRatioMode, 0) & 0x2) == 0x2;
        // NO_ID means no ancestor cap. Both ratios default to 1, and when both are exactly 1 the cap
        // is skipped too.
        parentId = a.getResourceId(R.styleable.AspectRatioImageView_aspectAncestor, View.NO_ID);
        widthRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectWidthRatio, 1);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectHeightRatio, 1);
        a.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // determine own padding
        final int xPadding = getPaddingLeft() + getPaddingRight();
        final int yPadding = getPaddingTop() + getPaddingBottom();

        // initially default to fully specified size
        double wInner = MeasureSpec.getSize(widthMeasureSpec) - xPadding;
        double hInner = MeasureSpec.getSize(heightMeasureSpec) - yPadding;

        // attempt to limit to ratio of parent
        if (parentId != View.NO_ID && (widthRatio != 1 || heightRatio != 1)) {
            View p = (View) getParent();
            while (p != null) {
                if (p.getId() == parentId) {
                    ViewGroup.LayoutParams lp = p.getLayoutParams();
                    if (lp != null) {
                        // An explicit positive layout size is preferred; otherwise the ancestor's
                        // measured size is used. For example, an ancestor 1000 wide with
                        // widthRatio 0.5 and 20 of padding gives 480, so a 700 inner width shrinks
                        // to 480.
                        double wInnerRef = (lp.width > 0 ? lp.width : p.getMeasuredWidth()) * widthRatio - xPadding;
                        double hInnerRef = (lp.height > 0 ? lp.height : p.getMeasuredHeight()) * heightRatio - yPadding;

                        // The cap only ever lowers the inner size, and a non-positive reference
                        // leaves it untouched.
                        if (wInnerRef > 0 && wInner > wInnerRef) {
                            wInner = wInnerRef;
                        }

                        if (hInnerRef > 0 && hInner > hInnerRef) {
                            hInner = hInnerRef;
                        }
                    }
                    break;
                } else {
                    p = (View) p.getParent();
                }
            }
        }

        //get the intrinsic values
        final Drawable drawable = getDrawable();
        if (drawable != null) {
            if (useWidthRatio && useHeightRatio) {
                double wBase = drawable.getIntrinsicWidth();
                double hBase = drawable.getIntrinsicHeight();

                if (wBase > 0 && hBase > 0) {
                    // The smaller of the two scales makes the drawable fit inside both bounds. For
                    // example, 400x300 inner space and a 200x100 drawable give scales 2 and 3, so
                    // the result is 400x200 plus padding. Math.abs turns a negative inner size,
                    // from padding larger than the spec size, into its magnitude. Adding 0.5
                    // before the int cast rounds to the nearest pixel.
                    double ratio = Math.min(Math.abs(wInner / wBase), Math.abs(hInner / hBase));
                    super.onMeasure(MeasureSpec.makeMeasureSpec((int)(wBase * ratio + 0.5) + xPadding, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)(hBase * ratio + 0.5) + yPadding, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (useWidthRatio) {
                final double intrinsicWidth = drawable.getIntrinsicWidth();
                if (intrinsicWidth > 0) {
                    final double intrinsicHeight = drawable.getIntrinsicHeight();
                    // Only the height is forced; the width spec goes through as given, so a capped
                    // wInner affects the height alone. For example, a 300 inner width and a
                    // 200x100 drawable give a height of 150 plus vertical padding.
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(wInner * intrinsicHeight / intrinsicWidth + 0.5) + yPadding, MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (useHeightRatio) {
                final double intrinsicHeight = drawable.getIntrinsicHeight();
                if (intrinsicHeight > 0) {
                    final double intrinsicWidth = drawable.getIntrinsicWidth();
                    // This mirrors the width-driven case: for example, a 150 inner height and a
                    // 200x100 drawable give a width of 300 plus horizontal padding.
                    super.onMeasure(MeasureSpec.makeMeasureSpec((int)(hInner * intrinsicWidth / intrinsicHeight + 0.5) + xPadding, MeasureSpec.EXACTLY), heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
