/*
 * Implements Settings over the app's private SharedPreferences file, named by a string resource;
 * RecentFiles uses the same file. Nothing is cached: each getter reads preferences on every call
 * and builds a fresh object, so a change made elsewhere shows up on the next call. Keys and
 * defaults for user options come from string and boolean resources, while internal values use
 * literal keys. Enum options are built with EnumPreference, which pairs each value string resource
 * with a constant and takes a default and a key resource.
 */
package net.caltalor.filewidget.settings2;

import android.content.Context;
import android.content.SharedPreferences;

import net.caltalor.filewidget.R;
import net.caltalor.filewidget.theme.ThemeName;
import net.caltalor.util.EnumPreference;

public class SharedPrefsSettings implements Settings {

    private final Context context;
    private final SharedPreferences prefs;

    public SharedPrefsSettings(Context context) {
        // Keeping the application context, not the context passed in, avoids holding a reference
        // to a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(this.context.getString(R.string.preference_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public ThemeName getTheme() {
        // Five stored values map one-to-one onto the ThemeName constants. ThemeFactory switches on
        // the result to pick a Theme class.
        return new EnumPreference<>(ThemeName.class, context.getResources())
                .addValue(R.string.theme_preference_value_light, ThemeName.LIGHT)
                .addValue(R.string.theme_preference_value_dark, ThemeName.DARK)
                .addValue(R.string.theme_preference_value_material_light, ThemeName.MATERIAL_LIGHT)
                .addValue(R.string.theme_preference_value_material_dark, ThemeName.MATERIAL_DARK)
                .addValue(R.string.theme_preference_value_black, ThemeName.BLACK)
                .setDefault(R.string.theme_preference_default)
                .read(prefs, R.string.theme_preference_key);
    }

    @Override
    public void migrate(int fromVersion, int toVersion) {
    }

    @Override
    public void setState(String state) {
        // apply writes to disk in the background, and getState sees the new value right away.
        prefs.edit().putString("state", state).apply();
    }

    @Override
    public int getLastMigratedVersion() {
        // Returns 0 when no version has been recorded yet.
        return prefs.getInt("last_migrated_version", 0);
    }

    @Override
    public void setLastMigratedVersion(final int version) {
        prefs.edit().putInt("last_migrated_version", version).apply();
    }

    @Override
    public FileNameFormatter getNameFormatter() {
        String key = context.getString(R.string.show_full_path_preference_key);
        boolean def = context.getResources().getBoolean(R.bool.show_full_path_preference_default);
        boolean shouldShow = prefs.getBoolean(key, def);

        // The formatter gets a new ExtensionStripper, so the full-path and extension preferences
        // are both read at the moment of this call.
        return new FileNameFormatter(shouldShow, getExtensionStripper());
    }

    @Override
    public ExtensionStripper getExtensionStripper() {
        String key = context.getString(R.string.show_extensions_preference_key);
        // If the key has never been written, the default comes from a boolean resource; the same
        // holds for the other boolean options below.
        boolean def = context.getResources().getBoolean(R.bool.show_extensions_preference_default);
        boolean shouldShow = prefs.getBoolean(key, def);

        return new ExtensionStripper(shouldShow);
    }

    @Override
    public HiddenFilter getHiddenFilter() {
        String key = context.getString(R.string.show_hidden_preference_key);

        boolean def = context.getResources().getBoolean(R.bool.show_hidden_preference_default);
        boolean shouldShow = prefs.getBoolean(key, def);

        return new HiddenFilter(shouldShow);
    }

    @Override
    public FolderSort getFolderSortOrder() {
        // Each of the three stored values maps to one FolderSort constant.
        return new EnumPreference<>(FolderSort.class, context.getResources())
                .addValue(R.string.folder_sort_preference_value_to_top, FolderSort.TO_TOP)
                .addValue(R.string.folder_sort_preference_value_to_bottom, FolderSort.TO_BOTTOM)
                .addValue(R.string.folder_sort_preference_value_with_files, FolderSort.WITH_FILES)
                .setDefault(R.string.folder_sort_preference_default)
                .read(prefs, R.string.folder_sort_preference_key);
    }

    @Override
    public PdfViewStyle getPdfViewStyle() {
        // Two stored values map to the two PdfViewStyle constants.
        return new EnumPreference<>(PdfViewStyle.class, context.getResources())
                .addValue(R.string.pdf_view_style_preference_value_list, PdfViewStyle.LIST)
                .addValue(R.string.pdf_view_style_preference_value_single_page, PdfViewStyle.SINGLE_PAGE)
                .setDefault(R.string.pdf_view_style_preference_default)
                .read(prefs, R.string.pdf_view_style_preference_key);
    }

    @Override
    public boolean shouldAddBorders() {
        String key = context.getString(R.string.add_borders_preference_key);
        boolean def = context.getResources().getBoolean(R.bool.add_borders_preference_default);

        return prefs.getBoolean(key, def);
    }

    @Override
    public boolean shouldUseRefreshService() {
        String key = context.getString(R.string.use_refresh_service_preference_key);
        boolean def = context.getResources().getBoolean(R.bool.use_refresh_service_preference_default);

        return prefs.getBoolean(key, def);
    }

    @Override
    public boolean hasAddedWidget() {
        // Stays false until markWidgetAdded has been called once; this class never clears the
        // flag.
        return prefs.getBoolean("have_added_widget", false);
    }

    @Override
    public void markWidgetAdded() {
        prefs.edit().putBoolean("have_added_widget", true).apply();
    }

    @Override
    public String getState() {
        // Returns null when no state has been stored.
        return prefs.getString("state", null);
    }
}
