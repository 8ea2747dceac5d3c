/*
 * Stores each widget's display settings in its own SharedPreferences file, named from a resource
 * format string and the widget ID. Enum settings are read through EnumPreference, which is given a
 * string resource for each constant, a default resource and the key. Boolean settings read a key
 * with a default taken from a boolean resource. upgradePreferences fills in keys that older
 * versions never wrote, and clearPreferences empties one widget's file.
 */
package net.caltalor.filewidget.settings;

import android.content.Context;
import android.content.SharedPreferences;

import net.caltalor.filewidget.R;
import net.caltalor.util.EnumPreference;

public class WidgetPreferences implements WidgetSettings {
  /**
   * Holds the application context, so keeping this object does not keep an Activity alive.
   */
  private final Context context;

  public WidgetPreferences(Context context) {
    this.context = context.getApplicationContext();
  }

  private SharedPreferences getPreferences(int widgetId) {
    // The widget ID is inserted into the format string, so each widget gets a separate file; for
    // example, widgets 7 and 8 never share values.
    String fileName = context.getString(R.string.widget_preference_file_name, widgetId);
    return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
  }

  @Override
  public ViewStyle getViewStyle(int widgetId) {
    // A new EnumPreference is built on every call, so nothing is cached and each read reflects the
    // latest stored value.
    return new EnumPreference<>(ViewStyle.class, context.getResources())
        .addValue(R.string.widget_view_style_preference_value_list, ViewStyle.LIST)
        .addValue(R.string.widget_view_style_preference_value_gallery, ViewStyle.GALLERY)
        .setDefault(R.string.widget_view_style_preference_default)
        .read(getPreferences(widgetId), R.string.widget_view_style_preference_key);
  }

  @Override
  public void upgradePreferences(int appWidgetId, int oldVersion, int newVersion) {
    // Only settings older than version 21 are touched, and keys that are already present are left
    // as they are.
    if (oldVersion < 21) {
      // Carry over settings missing from older versions
      SharedPreferences prefs = getPreferences(appWidgetId);
      String compactPrefKey = context.getString(R.string.widget_use_compact_items_preference_key);
      if (!prefs.contains(compactPrefKey)) {
        // The compact-list flag from the old global "settings" file becomes this widget's value,
        // or false if it was never set there.
        boolean defaultValue =
            context
                .getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("use_compact_list_items", false);
        prefs.edit().putBoolean(compactPrefKey, defaultValue).apply();
      }

      String gallerySizePrefKey =
          context.getString(R.string.widget_gallery_size_preference_key);
      // Gallery size is seeded with the small value rather than with whatever
      // widget_gallery_size_preference_default names.
      if (!prefs.contains(gallerySizePrefKey)) {
        prefs
            .edit()
            .putString(
                gallerySizePrefKey,
                context.getString(R.string.widget_gallery_size_preference_value_small))
            .apply();
      }
    }
  }

  @Override
  public void setTitleHidden(int widgetId, boolean hidden) {
    String key = context.getString(R.string.widget_hide_title_preference_key);
    // apply writes to disk in the background, but later reads in the same process see the new
    // value at once.
    getPreferences(widgetId).edit().putBoolean(key, hidden).apply();
  }

  @Override
  public boolean useCompactItems(int widgetId) {
    String key = context.getString(R.string.widget_use_compact_items_preference_key);
    // A missing key falls back to a boolean resource, so the default can differ between resource
    // configurations.
    boolean defaultVal =
        context.getResources().getBoolean(R.bool.widget_use_compact_items_preference_default);
    return getPreferences(widgetId).getBoolean(key, defaultVal);
  }

  @Override
  public GallerySize getGallerySize(int widgetId) {
    return new EnumPreference<>(GallerySize.class, context.getResources())
        .addValue(R.string.widget_gallery_size_preference_value_small, GallerySize.SMALL)
        .addValue(R.string.widget_gallery_size_preference_value_medium, GallerySize.MEDIUM)
        .addValue(R.string.widget_gallery_size_preference_value_large, GallerySize.LARGE)
        .setDefault(R.string.widget_gallery_size_preference_default)
        .read(getPreferences(widgetId), R.string.widget_gallery_size_preference_key);
  }

  @Override
  public boolean hideFileNames(int widgetId) {
    String key = context.getString(R.string.widget_hide_image_file_names_preference_key);
    boolean defaultVal =
        context.getResources().getBoolean(R.bool.widget_hide_image_file_names_preference_default);
    return getPreferences(widgetId).getBoolean(key, defaultVal);
  }

  @Override
  public SortOrder getSortOrder(int widgetId) {
    // Each addValue pairs a stored string resource with a constant. These six pairs cover every
    // SortOrder constant.
    return new EnumPreference<>(SortOrder.class, context.getResources())
        .addValue(R.string.widget_sort_order_preference_value_name_ascending, SortOrder.NAME_ASCENDING)
        .addValue(
            R.string.widget_sort_order_preference_value_name_descending,
            SortOrder.NAME_DESCENDING)
        .addValue(
            R.string.widget_sort_order_preference_value_last_modified_ascending,
            SortOrder.LAST_MODIFIED_ASCENDING)
        .addValue(
            R.string.widget_sort_order_preference_value_last_modified_descending,
            SortOrder.LAST_MODIFIED_DESCENDING)
        .addValue(R.string.widget_sort_order_preference_value_size_ascending, SortOrder.SIZE_ASCENDING)
        .addValue(
            R.string.widget_sort_order_preference_value_size_descending,
            SortOrder.SIZE_DESCENDING)
        .setDefault(R.string.widget_sort_order_preference_default)
        .read(getPreferences(widgetId), R.string.widget_sort_order_preference_key);
  }

  @Override
  public TextSize getTextSize(int widgetId) {
    return new EnumPreference<>(TextSize.class, context.getResources())
        .addValue(R.string.widget_text_size_preference_value_small, TextSize.SMALL)
        .addValue(R.string.widget_text_size_preference_value_medium, TextSize.MEDIUM)
        .addValue(R.string.widget_text_size_preference_value_large, TextSize.LARGE)
        .setDefault(R.string.widget_text_size_preference_default)
        .read(getPreferences(widgetId), R.string.widget_text_size_preference_key);
  }

  @Override
  public ScaleType getScaleType(int widgetId) {
    return new EnumPreference<>(ScaleType.class, context.getResources())
        .addValue(R.string.widget_scale_type_preference_value_fit_width, ScaleType.FIT_WIDTH)
        .addValue(R.string.widget_scale_type_preference_value_fit_widget, ScaleType.FIT_WIDGET)
        .setDefault(R.string.widget_scale_type_preference_default)
        .read(getPreferences(widgetId), R.string.widget_scale_type_preference_key);
  }

  @Override
  public boolean isTitleHidden(int widgetId) {
    String key = context.getString(R.string.widget_hide_title_preference_key);
    // Reads the same key that setTitleHidden writes.
    boolean defaultVal = context.getResources().getBoolean(R.bool.widget_hide_title_preference_default);
    return getPreferences(widgetId).getBoolean(key, defaultVal);
  }

  @Override
  public void clearPreferences(int widgetId) {
    // Removes every key for this widget, so boolean reads fall back to their resource defaults.
    getPreferences(widgetId).edit().clear().apply();
  }
}
