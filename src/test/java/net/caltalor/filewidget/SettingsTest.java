/*
 * Tests the settings, sorting, name format, theme, recent-file and license objects that AppFactory
 * builds, by writing their stored preferences directly and reading back what the objects report.
 * put writes literal keys into the named preference files, so each case checks how stored values
 * are read. order builds a fresh file model for widget 1 after each write, so every call reads the
 * current sort and folder preferences. The sorting test traces one folder through every sort
 * order, folder placement and display option, and checks that unknown values fall back to the
 * defaults.
 */
package net.caltalor.filewidget;

import android.content.SharedPreferences;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.caltalor.filewidget.billing.StateTokenGenerator;
import net.caltalor.filewidget.files.FileList;
import net.caltalor.filewidget.settings.GallerySize;
import net.caltalor.filewidget.settings.ScaleType;
import net.caltalor.filewidget.settings.TextSize;
import net.caltalor.filewidget.settings.ViewStyle;
import net.caltalor.filewidget.settings.WidgetSettings;
import net.caltalor.filewidget.settings2.FileNameFormatter;
import net.caltalor.filewidget.settings2.PdfViewStyle;
import net.caltalor.filewidget.settings2.RecentFiles;
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.theme.Theme;
import net.caltalor.filewidget.theme.ThemeName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static net.caltalor.filewidget.HomeScreen.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    // Stored keys and values are written as literals: they are the format existing installs hold.
    private static void put(String file, String key, Object value) {
        // A Boolean is written with putBoolean, and any other value is cast to String. commit
        // writes the change before returning, so the next read sees it.
        SharedPreferences.Editor edit = app().getSharedPreferences(file, 0).edit();
        (value instanceof Boolean ? edit.putBoolean(key, (Boolean) value) : edit.putString(key, (String) value)).commit();
    }

    private static String order(File dir, String sortOrder) {
        // The sort order is stored per widget in that widget's own preference file; widget 1 is
        // used throughout.
        put("widget_preferences_1", "sort_order", sortOrder);
        // A new model for each call, so it picks up whatever put just stored.
        FileList list = AppFactory.createWidgetModel(app(), 1);
        list.setDirectory(dir.getPath());
        return list.getFiles().stream().map(File::getName).collect(Collectors.joining(","));
    }

    @Test
    public void widgetListSortsBySortOrderFolderPlacementAndExtensionSetting() throws Exception {
        // In the specs, "a.txt:xxxx:1" makes a 4-byte file modified at base + 1 s, and "aa::4"
        // makes the folder aa at base + 4 s. ab.txt and B.txt share time 3 and size 2, which tests
        // tie order.
        File dir = folder("sort");
        // name:content:time; empty content makes a folder (size -1 in size orders)
        for (String spec : "a.txt:xxxx:1 ab-c.txt:x:2 ab.txt:xx:3 B.txt:xx:3 aa::4 Dir::0".split(" ")) {
            String[] p = spec.split(":");
            File f = p[1].isEmpty() ? folder("sort/" + p[0]) : file(dir, p[0], p[1]);
            f.setLastModified(1_000_000_000_000L + Long.parseLong(p[2]) * 1000);
        }
        // Left out of every list until show_hidden is turned on.
        file(dir, ".hidden", "h");

        // Folders come first, then names compared case-insensitively: "ab-c.txt" comes before
        // "ab.txt" because '-' sorts below '.', and "B.txt" comes after the a names.
        assertEquals("aa,Dir,a.txt,ab-c.txt,ab.txt,B.txt", order(dir, "name_ascending"));
        // Descending reverses the order inside both groups, but folders stay on top.
        assertEquals("Dir,aa,B.txt,ab.txt,ab-c.txt,a.txt", order(dir, "name_descending"));
        assertEquals("Dir,aa,a.txt,ab-c.txt,ab.txt,B.txt", order(dir, "last_modified_ascending"));
        // Newest first: aa at 4 and Dir at 0, then files. ab.txt still comes before B.txt at the
        // tie at time 3 in both directions.
        assertEquals("aa,Dir,ab.txt,B.txt,ab-c.txt,a.txt", order(dir, "last_modified_descending"));
        // Files by size are ab-c.txt (1), ab.txt and B.txt (2, in name order) and a.txt (4).
        // Folders keep name order among themselves.
        assertEquals("aa,Dir,ab-c.txt,ab.txt,B.txt,a.txt", order(dir, "size_ascending"));
        assertEquals("aa,Dir,a.txt,ab.txt,B.txt,ab-c.txt", order(dir, "size_descending"));

        // to_bottom puts folders after the files, still sorted in the chosen direction.
        put("app_preferences", "folder_sort", "to_bottom");
        assertEquals("a.txt,ab-c.txt,ab.txt,B.txt,aa,Dir", order(dir, "name_ascending"));
        assertEquals("B.txt,ab.txt,ab-c.txt,a.txt,Dir,aa", order(dir, "name_descending"));

        put("app_preferences", "folder_sort", "with_files");
        assertEquals("a.txt,aa,ab-c.txt,ab.txt,B.txt,Dir", order(dir, "name_ascending"));
        // Mixed with files, a folder's size of -1 places aa and Dir last when sorting by size
        // descending.
        assertEquals("a.txt,ab.txt,B.txt,ab-c.txt,aa,Dir", order(dir, "size_descending"));
        put("app_preferences", "show_extensions", false);
        // This stays mixed with files. With extensions hidden, "ab" comes before "ab-c" because a
        // shorter prefix sorts first, so the names compared are the displayed ones.
        assertEquals("a.txt,aa,ab.txt,ab-c.txt,B.txt,Dir", order(dir, "name_ascending"));

        // Unknown stored values fall back to the defaults: folders on top, name ascending.
        put("app_preferences", "folder_sort", "sideways");
        put("app_preferences", "show_hidden", true);
        // ".hidden" now appears and comes before "a" because '.' sorts below 'a'. Extensions are
        // still hidden, so ab.txt comes before ab-c.txt.
        assertEquals("aa,Dir,.hidden,a.txt,ab.txt,ab-c.txt,B.txt", order(dir, "by_colour"));
    }

    @Test
    public void preferencesFallBackToResourceDefaultsAndReadStoredValuesPerWidget() {
        WidgetSettings widgets = AppFactory.createWidgetSettings(app());
        Settings settings = AppFactory.getSettings(app());
        // Widget 5 has no stored values, so every getter returns the default.
        assertEquals(ViewStyle.LIST, widgets.getViewStyle(5));
        assertEquals(GallerySize.MEDIUM, widgets.getGallerySize(5));
        assertEquals(TextSize.MEDIUM, widgets.getTextSize(5));
        assertEquals(ScaleType.FIT_WIDTH, widgets.getScaleType(5));
        assertFalse(widgets.useCompactItems(5) || widgets.hideFileNames(5) || widgets.isTitleHidden(5));
        assertEquals(PdfViewStyle.LIST, settings.getPdfViewStyle());
        assertTrue(settings.shouldUseRefreshService());
        assertFalse(settings.shouldAddBorders());

        put("widget_preferences_5", "view_style", "gallery");
        put("widget_preferences_5", "gallery_size", "large");
        put("widget_preferences_5", "use_compact_items", true);
        // The title flag is set through the API, while the other values are written by key, so the
        // test checks both paths.
        widgets.setTitleHidden(5, true);
        put("app_preferences", "pdf_view_style", "single_page");
        put("app_preferences", "use_refresh_service", false);
        assertEquals(ViewStyle.GALLERY, widgets.getViewStyle(5));
        assertEquals(GallerySize.LARGE, widgets.getGallerySize(5));
        assertTrue(widgets.useCompactItems(5) && widgets.isTitleHidden(5));
        assertEquals(PdfViewStyle.SINGLE_PAGE, settings.getPdfViewStyle());
        assertFalse(settings.shouldUseRefreshService());
        // Widget 6 keeps its defaults, because each widget's values live in its own file.
        assertEquals(ViewStyle.LIST, widgets.getViewStyle(6));
        assertFalse(widgets.isTitleHidden(6));
    }

    @Test
    public void nameFormatterTrimsThePathThenStripsTheLastExtension() {
        Settings settings = AppFactory.getSettings(app());
        // By default the formatter shows only the file name, with its extension.
        assertEquals("a.tar.gz", settings.getNameFormatter().format("/sd/docs/a.tar.gz"));
        put("app_preferences", "show_full_path", true);
        put("app_preferences", "show_extensions", false);
        // The full path is kept, and only the last extension is removed.
        assertEquals("/sd/docs/a.tar", settings.getNameFormatter().format("/sd/docs/a.tar.gz"));
        put("app_preferences", "show_full_path", false);
        // The formatter is fetched again after the change, so it reflects show_full_path being
        // off.
        FileNameFormatter names = settings.getNameFormatter();
        assertEquals("a.tar", names.format("/sd/docs/a.tar.gz"));
        // A name that starts with its only dot is kept whole, and so is the root path.
        assertEquals(".nomedia", names.format("/sd/.nomedia"));
        assertEquals("/", names.format("/"));
    }

    @Test
    public void eachThemeNameGivesItsOwnThemeAndLightMapsToLightResources() {
        // With no stored theme, the theme is DARK.
        assertEquals(ThemeName.DARK, AppFactory.getSettings(app()).getTheme());
        String[] names = {"light", "dark", "material_light", "material_dark", "black", "neon"};
        int[] backgrounds = {R.drawable.bottom_content_background_light, R.drawable.bottom_content_background,
                R.drawable.bottom_content_background_material_light, R.drawable.bottom_content_background_material_dark,
                R.drawable.bottom_content_background_black, R.drawable.bottom_content_background};
        for (int i = 0; i < names.length; i++) {
            put("app_preferences", "theme", names[i]);
            Theme theme = AppFactory.createThemeProvider(app()).getTheme();
            assertEquals(names[i], backgrounds[i], theme.resolveResource(R.drawable.bottom_content_background));
            // Only light and material_light map AppTheme to LightTheme; every other name keeps
            // AppTheme.
            assertEquals(names[i], i == 0 || i == 2 ? R.style.LightTheme : R.style.AppTheme, theme.resolveResource(R.style.AppTheme));
        }
        put("app_preferences", "theme", "light");
        Theme light = AppFactory.createThemeProvider(app()).getTheme();
        // The light theme also swaps the browse and chooser styles, the folder icon and the text
        // color for their light versions.
        assertEquals(R.style.LightTheme_Browse, light.resolveResource(R.style.AppTheme_Browse));
        assertEquals(R.style.LightTheme_Chooser, light.resolveResource(R.style.AppTheme_Chooser));
        assertEquals(R.drawable.ic_folder_black_36dp, light.resolveResource(R.drawable.ic_folder_white_36dp));
        assertEquals(R.color.text_light, light.resolveResource(R.color.text));
    }

    @Test
    public void recentFilesKeepNewestFirstWithoutDuplicatesUpToFifty() throws Exception {
        RecentFiles recent = AppFactory.createRecentFiles(app());
        String kept = file(folder("r"), "kept.txt", "k").getPath();
        // Adding /gone/a a second time moves it to the front instead of listing it twice.
        for (String path : new String[] {"/gone/a", kept, "/gone/b", "/gone/a"}) {
            recent.addRecentFile(path);
        }
        assertEquals(Arrays.asList("/gone/a", "/gone/b", kept), recent.getRecentFiles());
        recent.removeRecentFile("/gone/b");
        assertEquals(Arrays.asList("/gone/a", kept), recent.getRecentFiles());
        // Drops every path that no longer exists; only kept.txt is on disk.
        recent.removeMissingFiles();
        assertEquals(Arrays.asList(kept), recent.getRecentFiles());

        for (int i = 0; i < 60; i++) {
            recent.addRecentFile("/p" + i);
        }
        // A fresh instance reads the stored list, which is capped at 50 entries. After 60
        // additions, /p59 comes first and /p10 last, so kept.txt and /p0 to /p9 have been dropped.
        List<String> list = AppFactory.createRecentFiles(app()).getRecentFiles();
        assertEquals(50, list.size());
        assertEquals("/p59", list.get(0));
        assertEquals("/p10", list.get(49));
    }

    @Test
    public void storedTokenFollowsThePurchaseState() {
        StateTokenGenerator license = AppFactory.createLicenseChecker(app());
        // No token is stored yet.
        assertNull(license.getStoredToken());
        license.storeToken(true);
        // While the state is true, the generated state is 64 lowercase hex characters.
        assertTrue(license.generateState().matches("[0-9a-f]{64}"));
        // A new checker reads the same token, so storeToken writes it to storage.
        assertEquals(license.generateState(), AppFactory.createLicenseChecker(app()).getStoredToken());
        license.storeToken(false);
        // Storing false clears the token.
        assertNull(AppFactory.createLicenseChecker(app()).getStoredToken());
    }
}
