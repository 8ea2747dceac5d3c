package net.caltalor.filewidget;

import android.graphics.Bitmap;

import com.bumptech.glide.g.f;

public class ImageRequestManager extends com.bumptech.glide.k {
    public ImageRequestManager(com.bumptech.glide.d_2 glide, com.bumptech.glide.d.h host, com.bumptech.glide.d.m node) {
        super(glide, host, node);
    }

    @Override
    public com.bumptech.glide.j a(Class resourceClass) {
        return this.asTypedBuilder(resourceClass);
    }

    @Override
    protected void a(f requestOptions) {
        // Only ImageRequestOptions instances reach the superclass. Any other options are first
        // copied into a fresh ImageRequestOptions through setOptions.
        if (requestOptions instanceof ImageRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a((new ImageRequestOptions()).setOptions(requestOptions));
        }

    }

    public <ResourceType> ImageRequestBuilder<ResourceType> asTypedBuilder(Class<ResourceType> resourceClass) {
        // Every typed builder is an ImageRequestBuilder, bound to this manager and the inherited
        // field a.
        return new ImageRequestBuilder<>(this.a, this, resourceClass);
    }

    @Override
    public com.bumptech.glide.j g() {
        return this.asBitmapBuilder();
    }

    public ImageRequestBuilder<Bitmap> asBitmapBuilder() {
        // The cast holds only while the superclass builds through the overridden a(Class).
        return (ImageRequestBuilder)super.g();
    }
}
