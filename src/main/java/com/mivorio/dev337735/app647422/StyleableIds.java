package com.mivorio.dev337735.app647422;

public final class StyleableIds {

    private StyleableIds() {
    }

    public static final class AspectRatioAttrs {

        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

        private AspectRatioAttrs() {
        }
    }
}
