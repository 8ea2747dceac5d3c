package net.caltalor.filewidget;

import com.bumptech.glide.g.f;

import java.io.File;

/**
 * Same pattern as ImageRequestOptions: named methods call super and narrow the return type. The
 * one-letter overrides forward to them.
 */
public class ImageRequestBuilder<TranscodeType> extends com.bumptech.glide.j<TranscodeType> {
    ImageRequestBuilder(com.bumptech.glide.d_2 glide, com.bumptech.glide.k manager, Class<TranscodeType> transcodeClass) {
        super(glide, manager, transcodeClass);
    }

    @Override
    public com.bumptech.glide.j a(f requestOptions) {
        // A request-options argument is routed to applyRequestOptions.
        return this.applyRequestOptions(requestOptions);
    }

    @Override
    public com.bumptech.glide.j a(com.bumptech.glide.l transitionOptions) {
        return this.transitionWith(transitionOptions);
    }

    @Override
    public com.bumptech.glide.j a(File modelFile) {
        return this.loadFileSource(modelFile);
    }

    @Override
    public com.bumptech.glide.j a(Object model) {
        return this.loadObjectSource(model);
    }

    @Override
    public com.bumptech.glide.j a(String model) {
        return this.loadStringSource(model);
    }

    @Override
    public com.bumptech.glide.j b() {
        return this.copyBuilder();
    }

    public ImageRequestBuilder<TranscodeType> loadFileSource(File modelFile) {
        // Each of the File, Object and String overloads calls its matching superclass overload.
        // Keep the argument types exact, or a different overload is chosen.
        return (ImageRequestBuilder)super.a(modelFile);
    }

    public ImageRequestBuilder<TranscodeType> loadObjectSource(Object model) {
        return (ImageRequestBuilder)super.a(model);
    }

    public ImageRequestBuilder<TranscodeType> loadStringSource(String model) {
        return (ImageRequestBuilder)super.a(model);
    }

    public ImageRequestBuilder<TranscodeType> applyRequestOptions(f requestOptions) {
        return (ImageRequestBuilder)super.a(requestOptions);
    }

    public ImageRequestBuilder<TranscodeType> transitionWith(com.bumptech.glide.l<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder)super.a(transitionOptions);
    }

    @Override
    public Object clone() {
        return this.copyBuilder();
    }

    public ImageRequestBuilder<TranscodeType> copyBuilder() {
        return (ImageRequestBuilder)super.b();
    }
}
