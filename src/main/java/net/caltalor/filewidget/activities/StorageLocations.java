/*
 * Works out which storage locations exist on the device and maps between list positions,
 * directories and display labels. availableLocations resolves each StorageLocation in enum order
 * through directoryFor and keeps only those whose directory is non-null and exists. The positions
 * given to getDirectory and the array from getLabels therefore refer to the same filtered list.
 * The SD card root is found by walking up from the app's second external files directory.
 */
package net.caltalor.filewidget.activities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.caltalor.filewidget.R;

public class StorageLocations {

  public enum StorageLocation {
    INTERNAL_STORAGE(R.string.goto_internal_storage_location),
    SD_CARD(R.string.goto_sd_card_location),
    DOWNLOADS(R.string.goto_downloads_location);

    private final int labelRes;

    StorageLocation(int labelRes) {
      this.labelRes = labelRes;
    }

    private int getLabelRes() {
      return labelRes;
    }
  }

  /**
   * Returns null when a location cannot be resolved, which availableLocations treats as absent.
   */
  private static File directoryFor(Context context, StorageLocation location) {
    File dir = null;
    switch (location) {
      case INTERNAL_STORAGE:
        dir = Environment.getExternalStorageDirectory();
        break;
      case SD_CARD:
        dir = findSdCardRoot(context);
        break;
      case DOWNLOADS:
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        break;
      default:
    }
    return dir;
  }

  private final Context context;
  private final List<StorageLocation> locations;

  private StorageLocations(Context context, List<StorageLocation> locations) {
    this.context = context;
    this.locations = new ArrayList<>(locations);
  }

  public static StorageLocations availableLocations(Context context) {
    List<StorageLocation> locations = new ArrayList<>();
    for (StorageLocation location : StorageLocation.values()) {
      File dir = directoryFor(context, location);
      // For example, with no second external files directory, SD_CARD resolves to null and is
      // skipped. Internal storage is then at 0 and downloads at 1, provided both exist.
      if (dir != null && dir.exists()) {
        locations.add(location);
      }
    }

    return new StorageLocations(context, locations);
  }

  private static File findSdCardRoot(Context context) {
    File sdCardRoot = null;
    File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
    // The first entry is primary storage, so only a second entry is used as the starting point for
    // the card.
    if (dirs.length >= 2) {
      sdCardRoot = dirs[1];
      // try to find the root
      int upLevels = 0;
      // Four steps up from a directory shaped like root/Android/data/package/files end at root.
      // The loop stops early on null, and a null starting entry skips the loop and returns null.
      while (upLevels < 4 && sdCardRoot != null) {
        sdCardRoot = sdCardRoot.getParentFile();
        upLevels++;
      }
    }
    return sdCardRoot;
  }

  public File getDirectory(int position) {
    // Resolves the directory again on each call, so the result reflects storage at the moment of
    // the call rather than when the list was built.
    return directoryFor(context, locations.get(position));
  }

  public String[] getLabels(Resources resources) {
    List<String> labels = new ArrayList<>();
    for (StorageLocation location : locations) {
      labels.add(resources.getString(location.getLabelRes()));
    }
    return labels.toArray(new String[labels.size()]);
  }

}
