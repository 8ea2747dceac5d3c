package net.caltalor.filewidget;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends com.bumptech.glide.RequestManager {
    public ImageRequestManager(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle host, com.bumptech.glide.manager.RequestManagerTreeNode node, android.content.Context context) {
        super(glide, host, node, context);
    }

    @Override
    public com.bumptech.glide.RequestBuilder as(Class resourceClass) {
        return this.asTypedBuilder(resourceClass);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Only ImageRequestOptions instances reach the superclass. Any other options are first
        // copied into a fresh ImageRequestOptions through setOptions.
        if (requestOptions instanceof ImageRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions((new ImageRequestOptions()).setOptions(requestOptions));
        }

    }

    public <ResourceType> ImageRequestBuilder<ResourceType> asTypedBuilder(Class<ResourceType> resourceClass) {
        // Every typed builder is an ImageRequestBuilder, bound to this manager and the inherited
        // field glide.
        return new ImageRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public com.bumptech.glide.RequestBuilder asBitmap() {
        return this.asBitmapBuilder();
    }

    public ImageRequestBuilder<Bitmap> asBitmapBuilder() {
        // The cast holds only while the superclass builds through the overridden as(Class).
        return (ImageRequestBuilder)super.asBitmap();
    }
}
