/*
 * Glide request options whose fluent calls keep returning ImageRequestOptions. ImageRequestManager
 * copies any other options into one of these through setOptions. Each override of a RequestOptions
 * method hands off to a differently named method, and only that method calls super, so the two
 * names never call each other. The casts hold only while the superclass methods return an instance
 * of this class.
 */
package net.caltalor.filewidget;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Each named method calls the matching superclass method and casts the result to this class, so
 * chained calls keep this type. Each override of a base-class method forwards to the named method.
 */
public final class ImageRequestOptions extends RequestOptions {

    public ImageRequestOptions copyAsOptions() {
        // This must call super, not this: clone() is overridden to call back here, and calling
        // this.clone() would recurse without end.
        return (ImageRequestOptions)super.clone();
    }

    /**
     * This has the same name and signature as the superclass method but a narrower return type, so
     * it overrides it covariantly. It calls super directly and needs no forwarding partner.
     */
    public ImageRequestOptions optionalCenterCrop() {
        return (ImageRequestOptions)super.optionalCenterCrop();
    }

    public ImageRequestOptions centerCrop() {
        return (ImageRequestOptions)super.centerCrop();
    }

    public ImageRequestOptions optionalFitCenter() {
        return (ImageRequestOptions)super.optionalFitCenter();
    }

    public ImageRequestOptions fitCenter() {
        return (ImageRequestOptions)super.fitCenter();
    }

    public ImageRequestOptions optionalCenterInside() {
        return (ImageRequestOptions)super.optionalCenterInside();
    }

    /**
     * lock and autoClone use the same covariant pattern, so locked or auto-cloning options still
     * chain as ImageRequestOptions.
     */
    public ImageRequestOptions lock() {
        return (ImageRequestOptions)super.lock();
    }

    public ImageRequestOptions autoClone() {
        return (ImageRequestOptions)super.autoClone();
    }

    @Override
    public RequestOptions sizeMultiplier(float value) {
        return this.setSizeMultiplier(value);
    }

    /**
     * The one-argument and two-argument override calls map onto the two setOverrideSize overloads.
     * Each overload calls the superclass method with the same arguments.
     */
    @Override
    public RequestOptions override(int value) {
        return this.setOverrideSize(value);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return this.setOverrideSize(width, height);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsample) {
        return this.setDownsample(downsample);
    }

    /**
     * The raw Option and Object reach the generic setOption unchecked. The typing that ties the
     * value to its option applies only when setOption is called directly.
     */
    @Override
    public RequestOptions set(Option option, Object value) {
        return this.setOption(option, value);
    }

    /**
     * The raw Transformation reaches transformBitmap, which is declared for Bitmap
     * transformations, through an unchecked conversion.
     */
    @Override
    public RequestOptions transform(Transformation transformation) {
        return this.transformBitmap(transformation);
    }

    /**
     * ImageRequestManager relies on this path, through setOptions, to copy plain RequestOptions
     * into this class.
     */
    @Override
    public RequestOptions apply(RequestOptions options) {
        return this.setOptions(options);
    }

    @Override
    public RequestOptions priority(Priority value) {
        return this.setPriority(value);
    }

    /**
     * Glide has two optionalTransform overloads that differ by arity. This one, with a class
     * argument, goes to setTypeTransform. The single-argument one goes to transformBitmapOnly.
     */
    @Override
    public RequestOptions optionalTransform(Class type, Transformation transformation) {
        return this.setTypeTransform(type, transformation);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean value) {
        return this.setSkipCache(value);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCache) {
        return this.setDiskCache(diskCache);
    }

    @Override
    public RequestOptions signature(Key signature) {
        return this.setSignature(signature);
    }

    @Override
    public RequestOptions optionalTransform(Transformation transformation) {
        return this.transformBitmapOnly(transformation);
    }

    @Override
    public RequestOptions decode(Class type) {
        return this.setType(type);
    }

    /**
     * Forwards to copyAsOptions. That method has to use super.clone(), as its own comment
     * explains.
     */
    @Override
    public RequestOptions clone() {
        return this.copyAsOptions();
    }

    public ImageRequestOptions setSizeMultiplier(float value) {
        return (ImageRequestOptions)super.sizeMultiplier(value);
    }

    public ImageRequestOptions setOverrideSize(int value) {
        return (ImageRequestOptions)super.override(value);
    }

    public ImageRequestOptions setOverrideSize(int width, int height) {
        return (ImageRequestOptions)super.override(width, height);
    }

    public ImageRequestOptions setDownsample(DownsampleStrategy downsample) {
        return (ImageRequestOptions)super.downsample(downsample);
    }

    /**
     * The type parameter binds the value's type to the option's type for callers that use this
     * name instead of set.
     */
    public <T> ImageRequestOptions setOption(Option<T> option, T value) {
        return (ImageRequestOptions)super.set(option, value);
    }

    public ImageRequestOptions setOptions(RequestOptions options) {
        return (ImageRequestOptions)super.apply(options);
    }

    public ImageRequestOptions setPriority(Priority value) {
        return (ImageRequestOptions)super.priority(value);
    }

    /**
     * Type and transformation share T, so a transformation is paired only with the resource class
     * it accepts.
     */
    public <T> ImageRequestOptions setTypeTransform(Class<T> type, Transformation<T> transformation) {
        return (ImageRequestOptions)super.optionalTransform(type, transformation);
    }

    public ImageRequestOptions setSkipCache(boolean value) {
        return (ImageRequestOptions)super.skipMemoryCache(value);
    }

    public ImageRequestOptions setDiskCache(DiskCacheStrategy diskCache) {
        return (ImageRequestOptions)super.diskCacheStrategy(diskCache);
    }

    public ImageRequestOptions setSignature(Key signature) {
        return (ImageRequestOptions)super.signature(signature);
    }

    public ImageRequestOptions transformBitmap(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions)super.transform(transformation);
    }

    /**
     * Named setType so that calls to decode reach the superclass only through this method.
     */
    public ImageRequestOptions setType(Class<?> type) {
        return (ImageRequestOptions)super.decode(type);
    }

    public ImageRequestOptions transformBitmapOnly(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions)super.optionalTransform(transformation);
    }
}
