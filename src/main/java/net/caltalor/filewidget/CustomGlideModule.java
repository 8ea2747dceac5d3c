/*
 * Registers a File-to-ByteBuffer component backed by FileByteBufferFactory with Glide, prepended
 * so it is tried before Glide's built-in handlers for the same types.
 */
package net.caltalor.filewidget;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;
import java.nio.ByteBuffer;

import net.caltalor.filewidget.thumbnail.FileByteBufferFactory;

public class CustomGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.prepend(File.class, ByteBuffer.class, new FileByteBufferFactory(context));
    }
}
