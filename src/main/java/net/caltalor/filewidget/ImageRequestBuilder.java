/*
 * Glide request builder produced by ImageRequestManager.asTypedBuilder. Its fluent calls return
 * ImageRequestBuilder. Every cast in the named methods succeeds only while the matching superclass
 * call returns an ImageRequestBuilder.
 */
package net.caltalor.filewidget;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Same pattern as ImageRequestOptions: named methods call super and narrow the return type. The
 * overrides of the base-class methods forward to them.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * ImageRequestManager.asTypedBuilder creates these with its own glide instance, itself as the
     * manager, and its context.
     */
    ImageRequestBuilder(Glide glide, RequestManager manager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, manager, transcodeClass, context);
    }

    @Override
    public RequestBuilder apply(RequestOptions requestOptions) {
        return this.applyRequestOptions(requestOptions);
    }

    @Override
    public RequestBuilder transition(TransitionOptions transitionOptions) {
        return this.transitionWith(transitionOptions);
    }

    /**
     * The three load overloads each forward to a separately named method. Each named method then
     * calls super, so the override and the superclass call never resolve to each other.
     */
    @Override
    public RequestBuilder load(File modelFile) {
        return this.loadFileSource(modelFile);
    }

    @Override
    public RequestBuilder load(Object model) {
        return this.loadObjectSource(model);
    }

    @Override
    public RequestBuilder load(String model) {
        return this.loadStringSource(model);
    }

    /**
     * Forwards to copyBuilder, which calls super.clone(). Calling this.clone() there would loop
     * back into this override.
     */
    @Override
    public RequestBuilder clone() {
        return this.copyBuilder();
    }

    public ImageRequestBuilder<TranscodeType> loadFileSource(File modelFile) {
        // super.load(modelFile) binds to the superclass File overload at compile time, not to the
        // File override above.
        return (ImageRequestBuilder)super.load(modelFile);
    }

    public ImageRequestBuilder<TranscodeType> loadObjectSource(Object model) {
        return (ImageRequestBuilder)super.load(model);
    }

    public ImageRequestBuilder<TranscodeType> loadStringSource(String model) {
        return (ImageRequestBuilder)super.load(model);
    }

    public ImageRequestBuilder<TranscodeType> applyRequestOptions(RequestOptions requestOptions) {
        return (ImageRequestBuilder)super.apply(requestOptions);
    }

    public ImageRequestBuilder<TranscodeType> transitionWith(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder)super.transition(transitionOptions);
    }

    public ImageRequestBuilder<TranscodeType> copyBuilder() {
        return (ImageRequestBuilder)super.clone();
    }
}
