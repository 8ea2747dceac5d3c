/*
 * Gallery tile sizes, each mapped to an integer pixel size from a dimension resource.
 * getDimensionPixelSize rounds that dimension to whole pixels.
 */
package net.caltalor.filewidget.settings;

import android.content.res.Resources;

import net.caltalor.filewidget.R;

public enum GallerySize {
  SMALL, MEDIUM, LARGE;

  public int getPixelSize(Resources resources) {
    switch (this) {
      case SMALL:
        return resources.getDimensionPixelSize(R.dimen.gallery_size_small);
      case LARGE:
        return resources.getDimensionPixelSize(R.dimen.gallery_size_large);
      case MEDIUM:
      default:
        return resources.getDimensionPixelSize(R.dimen.gallery_size_medium);
    }
  }
}
