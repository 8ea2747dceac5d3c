/*
 * Text sizes, each mapped to a dimension resource. getDimension returns the unrounded pixel value
 * as a float.
 */
package net.caltalor.filewidget.settings;

import android.content.res.Resources;

import net.caltalor.filewidget.R;

public enum TextSize {
  SMALL, MEDIUM, LARGE;

  public float getPixelSize(Resources resources) {
    switch (this) {
      case SMALL:
        return resources.getDimension(R.dimen.text_widget_text_size_small);
      case LARGE:
        return resources.getDimension(R.dimen.text_widget_text_size_large);
      case MEDIUM:
      default:
        return resources.getDimension(R.dimen.text_widget_text_size_medium);
    }
  }
}
