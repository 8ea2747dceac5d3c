package net.caltalor.filewidget.files;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;

/**
 * Keeps the media store in step with file changes: scanFile adds a new or changed file, removeFile
 * drops the entry of one that was deleted or moved away.
 */
public class MediaScanner {

  static void scanFile(Context context, File file) {
    MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
  }

  static void removeFile(Context context, File file) {
    // The path goes in as a selection argument, never into the SQL text.
    try {
      context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
          MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
    } catch (SecurityException e) {
      // The media store may refuse to drop an entry it will not let this app touch. The file
      // itself is already gone, so the operation carries on.
    }
  }
}
