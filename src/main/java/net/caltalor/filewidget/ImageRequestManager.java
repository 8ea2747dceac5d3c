/*
 * Glide request manager that hands out ImageRequestBuilder instances and keeps its stored options
 * as ImageRequestOptions. as(Class) forwards to asTypedBuilder. setRequestOptions stores an
 * ImageRequestOptions argument as given and copies any other RequestOptions into a new
 * ImageRequestOptions through setOptions first.
 */
package net.caltalor.filewidget;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, Lifecycle host, RequestManagerTreeNode node, Context context) {
        super(glide, host, node, context);
    }

    @Override
    public RequestBuilder as(Class resourceClass) {
        return this.asTypedBuilder(resourceClass);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof ImageRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // setOptions calls super.apply on the fresh instance, so the stored object is an
            // ImageRequestOptions holding the given settings.
            super.setRequestOptions((new ImageRequestOptions()).setOptions(requestOptions));
        }

    }

    public <ResourceType> ImageRequestBuilder<ResourceType> asTypedBuilder(Class<ResourceType> resourceClass) {
        // Every typed builder is an ImageRequestBuilder, bound to this manager and the inherited
        // field glide.
        return new ImageRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    /**
     * Forwards to asBitmapBuilder, whose cast depends on the superclass building through the
     * overridden as(Class).
     */
    @Override
    public RequestBuilder asBitmap() {
        return this.asBitmapBuilder();
    }

    public ImageRequestBuilder<Bitmap> asBitmapBuilder() {
        // The cast holds only while the superclass builds through the overridden as(Class).
        return (ImageRequestBuilder)super.asBitmap();
    }
}
