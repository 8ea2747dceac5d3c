/*
 * Lists the root directories of secondary storage volumes and finds the one that holds a given
 * file. The roots are derived from the app's external files directories and are recomputed on
 * every call.
 */
package net.caltalor.filewidget.files;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageVolumes {

  public static List<File> getStorageRoots(Context context) {
    List<File> result = new ArrayList<>();
    File[] volumes = ContextCompat.getExternalFilesDirs(context, null);
    if (volumes.length >= 2) {
      for (int i = 1; i < volumes.length; i++) { // Ignore primary storage at index 0
        File volume = volumes[i];

        // Get the actual root, not the external files dir (de-reference 4 levels)
        for (int j = 0; j < 4 && volume != null; j++) {
          // For example, /storage/sdcard1/Android/data/app/files climbs through app, data and
          // Android to /storage/sdcard1.
          volume = volume.getParentFile();
        }
        // A null entry for an unavailable volume, or a path with fewer than four parents, is
        // skipped.
        if (volume != null) {
          result.add(volume);
        }
      }
    }
    return result;
  }

  public static boolean isOnStorage(Context context, File file) {
    return findStorageRoot(context, file) != null;
  }

  public static File findStorageRoot(Context context, File file) {
    for (File volume : getStorageRoots(context)) {
      // The first matching root wins. The equals check also matches the root itself.
      if (volume.equals(file) || FileUtils.isWithin(volume, file)) {
        return volume;
      }
    }
    return null;
  }
}
