package net.caltalor.filewidget;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Same pattern as ImageRequestOptions: named methods call super and narrow the return type. The
 * one-letter overrides forward to them.
 */
public class ImageRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> {
    ImageRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager manager, Class<TranscodeType> transcodeClass, android.content.Context context) {
        super(glide, manager, transcodeClass, context);
    }

    @Override
    public com.bumptech.glide.RequestBuilder apply(RequestOptions requestOptions) {
        // A request-options argument is routed to applyRequestOptions.
        return this.applyRequestOptions(requestOptions);
    }

    @Override
    public com.bumptech.glide.RequestBuilder transition(com.bumptech.glide.TransitionOptions transitionOptions) {
        return this.transitionWith(transitionOptions);
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(File modelFile) {
        return this.loadFileSource(modelFile);
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(Object model) {
        return this.loadObjectSource(model);
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(String model) {
        return this.loadStringSource(model);
    }

    @Override
    public com.bumptech.glide.RequestBuilder clone() {
        return this.copyBuilder();
    }

    public ImageRequestBuilder<TranscodeType> loadFileSource(File modelFile) {
        // Each of the File, Object and String overloads calls its matching superclass overload.
        // Keep the argument types exact, or a different overload is chosen.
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

    public ImageRequestBuilder<TranscodeType> transitionWith(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder)super.transition(transitionOptions);
    }

    public ImageRequestBuilder<TranscodeType> copyBuilder() {
        return (ImageRequestBuilder)super.clone();
    }
}
