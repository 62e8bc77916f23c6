package com.mivorio.dev337735.app647422;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    @Override
    public final void a(GlideBuilder builder) {
        // PREFER_ARGB_8888 decodes at 32 bits per pixel, trading memory for full color depth.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
