package net.caltalor.filewidget;

import android.graphics.Bitmap;

import com.bumptech.glide.g.f;
import com.bumptech.glide.h_2;

/**
 * Each named method calls the matching superclass method and casts the result to this class, so
 * chained calls keep this type. Each override of a one-letter method forwards to the named method.
 */
public final class ImageRequestOptions extends f {

    public ImageRequestOptions copyAsOptions() {
        // This must call super, not this: c() is overridden to call back here, and calling
        // this.c() would recurse without end.
        return (ImageRequestOptions)super.c();
    }

    public ImageRequestOptions dontAnimate() {
        return (ImageRequestOptions)super.g();
    }

    public ImageRequestOptions centerCrop() {
        return (ImageRequestOptions)super.h();
    }

    public ImageRequestOptions fitCenter() {
        return (ImageRequestOptions)super.i();
    }

    public ImageRequestOptions centerInside() {
        return (ImageRequestOptions)super.j();
    }

    public ImageRequestOptions circleCrop() {
        return (ImageRequestOptions)super.k();
    }

    public ImageRequestOptions onlyRetrieveFromCache() {
        return (ImageRequestOptions)super.l();
    }

    public ImageRequestOptions skipMemoryCache() {
        return (ImageRequestOptions)super.m();
    }

    /**
     * These overrides route calls made through the base type to the typed methods. The typed
     * methods call super, so there is no loop.
     */
    @Override
    public f a(float value) {
        return this.setSizeMultiplier(value);
    }

    @Override
    public f a(int value) {
        return this.setPlaceholder(value);
    }

    @Override
    public f a(int width, int height) {
        return this.setOverrideSize(width, height);
    }

    @Override
    public f a(com.bumptech.glide.c.d.a.l downsample) {
        return this.setDownsample(downsample);
    }

    @Override
    public f a(com.bumptech.glide.c.i option, Object value) {
        return this.setOption(option, value);
    }

    @Override
    public f a(com.bumptech.glide.c.m transformation) {
        return this.transformBitmap(transformation);
    }

    @Override
    public f a(f options) {
        return this.setOptions(options);
    }

    @Override
    public f a(h_2 value) {
        return this.setThumbnail(value);
    }

    @Override
    public f a(Class type, com.bumptech.glide.c.m transformation) {
        return this.setTypeTransform(type, transformation);
    }

    /**
     * A boolean argument is routed to setSkipCache.
     */
    @Override
    public f a(boolean value) {
        return this.setSkipCache(value);
    }

    @Override
    public f b(com.bumptech.glide.c.b.h diskCache) {
        return this.setDiskCache(diskCache);
    }

    @Override
    public f b(com.bumptech.glide.c.h strategy) {
        return this.setCacheStrategy(strategy);
    }

    @Override
    public f b(com.bumptech.glide.c.m transformation) {
        return this.transformBitmapOnly(transformation);
    }

    @Override
    public f b(Class type) {
        return this.setType(type);
    }

    /**
     * Copies go through copyAsOptions, so a copy is cast to this type like every other result.
     */
    @Override
    public f c() {
        return this.copyAsOptions();
    }

    public ImageRequestOptions setSizeMultiplier(float value) {
        return (ImageRequestOptions)super.a(value);
    }

    public ImageRequestOptions setPlaceholder(int value) {
        return (ImageRequestOptions)super.a(value);
    }

    public ImageRequestOptions setOverrideSize(int width, int height) {
        return (ImageRequestOptions)super.a(width, height);
    }

    public ImageRequestOptions setDownsample(com.bumptech.glide.c.d.a.l downsample) {
        return (ImageRequestOptions)super.a(downsample);
    }

    public <T> ImageRequestOptions setOption(com.bumptech.glide.c.i<T> option, T value) {
        return (ImageRequestOptions)super.a(option, value);
    }

    public ImageRequestOptions setOptions(f options) {
        return (ImageRequestOptions)super.a(options);
    }

    public ImageRequestOptions setThumbnail(h_2 value) {
        return (ImageRequestOptions)super.a(value);
    }

    public <T> ImageRequestOptions setTypeTransform(Class<T> type, com.bumptech.glide.c.m<T> transformation) {
        return (ImageRequestOptions)super.a(type, transformation);
    }

    public ImageRequestOptions setSkipCache(boolean value) {
        return (ImageRequestOptions)super.a(value);
    }

    public ImageRequestOptions setDiskCache(com.bumptech.glide.c.b.h diskCache) {
        return (ImageRequestOptions)super.b(diskCache);
    }

    public ImageRequestOptions setCacheStrategy(com.bumptech.glide.c.h strategy) {
        return (ImageRequestOptions)super.b(strategy);
    }

    public ImageRequestOptions transformBitmap(com.bumptech.glide.c.m<Bitmap> transformation) {
        return (ImageRequestOptions)super.a(transformation);
    }

    public ImageRequestOptions setType(Class<?> type) {
        return (ImageRequestOptions)super.b(type);
    }

    @Override
    public Object clone() {
        return this.copyAsOptions();
    }

    public ImageRequestOptions transformBitmapOnly(com.bumptech.glide.c.m<Bitmap> transformation) {
        return (ImageRequestOptions)super.b(transformation);
    }

    @Override
    public f g() {
        return this.dontAnimate();
    }

    @Override
    public f h() {
        return this.centerCrop();
    }

    @Override
    public f i() {
        return this.fitCenter();
    }

    @Override
    public f j() {
        return this.centerInside();
    }

    @Override
    public f k() {
        return this.circleCrop();
    }

    @Override
    public f l() {
        return this.onlyRetrieveFromCache();
    }

    @Override
    public f m() {
        return this.skipMemoryCache();
    }
}
