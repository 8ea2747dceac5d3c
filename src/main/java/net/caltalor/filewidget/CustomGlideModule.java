package net.caltalor.filewidget;

import android.content.Context;

import com.bumptech.glide.i_2;

import java.io.File;
import java.nio.ByteBuffer;

import net.caltalor.filewidget.thumbnail.FileByteBufferFactory;

/**
 * Glide module for this app. Its one job is to hand a FileByteBufferFactory, built with the given
 * context, to the registry for the File and ByteBuffer pair.
 */
public class CustomGlideModule extends com.bumptech.glide.e.a_2 {
    @Override
    public void a(Context context, com.bumptech.glide.d_2 glide, i_2 registry) {
        registry.b(File.class, ByteBuffer.class, new FileByteBufferFactory(context));
    }
}
