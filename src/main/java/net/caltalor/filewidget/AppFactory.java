/*
 * Builds the app's collaborators from a Context: settings, the widget store, file list models,
 * theme providers, license checkers and per-widget content builders. createWidgetModel reads one
 * widget's sort order and passes it to createFileModel, which adds the hidden-file filter and
 * comparator inputs from the global settings. createRenderer picks a builder in a fixed order. A
 * non-master widget without a matching state token gets the upgrade views, and an unfinished setup
 * gets the setup views. Otherwise the file's type chooses text, image, PDF or folder content.
 */
package net.caltalor.filewidget;

import android.content.Context;

import java.io.File;

import net.caltalor.filewidget.billing.StateTokenGenerator;
import net.caltalor.filewidget.files.FileList;
import net.caltalor.filewidget.files.FileTypes;
import net.caltalor.filewidget.settings2.RecentFiles;
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.settings2.SharedPrefsSettings;
import net.caltalor.filewidget.settings.FileComparator;
import net.caltalor.filewidget.settings.SortOrder;
import net.caltalor.filewidget.settings.WidgetPreferences;
import net.caltalor.filewidget.settings.WidgetSettings;
import net.caltalor.filewidget.theme.ThemeFactory;
import net.caltalor.filewidget.theme.ThemeProvider;

/**
 * Every method builds a new instance per call; nothing is cached.
 */
public class AppFactory {
    public static Settings getSettings(Context context) {
        return new SharedPrefsSettings(context);
    }

    /**
     * Only the sort order comes from per-widget settings; the filter, folder sort order and
     * extension stripper come from the global Settings inside createFileModel.
     */
    static FileList createWidgetModel(Context context, int widgetId) {
        WidgetSettings widgetSettings = AppFactory.createWidgetSettings(context);
        SortOrder sortOrder = widgetSettings.getSortOrder(widgetId);
        return createFileModel(context, sortOrder);
    }

    public static FileList createFileModel(Context context, SortOrder sortOrder) {
        Settings settings = AppFactory.getSettings(context);

        FileList model = new FileList();
        model.setFilter(settings.getHiddenFilter());
        // The caller's sort order is paired with the folder sort order and extension stripper read
        // from the same Settings instance as the filter.
        model.setComparator(new FileComparator(sortOrder, settings.getFolderSortOrder(), settings.getExtensionStripper()));
        return model;
    }

    static WidgetUpdater.WidgetContentBuilder createRenderer(Context context, WidgetConfig widget) {
        // The master widget skips the license check. Any other widget needs a freshly generated
        // state that equals the stored token, or it shows the upgrade views whatever its setup or
        // file type.
        if(!widget.isMaster()) {
            StateTokenGenerator license = AppFactory.createLicenseChecker(context);
            String stateToken = license.generateState();
            if(!stateToken.equals(license.getStoredToken())) {
                return new UpgradeWidgetViews();
            }
        }

        // The setup check runs after the license check, so an unlicensed widget that is not set up
        // still shows the upgrade views.
        if(!widget.isSetupComplete()) {
            return new SetupWidgetViews();
        }

        Settings settings = AppFactory.getSettings(context);
        WidgetSettings widgetSettings = AppFactory.createWidgetSettings(context);

        File file = widget.getFile();
        // The type checks run in the order text, image, PDF. A directory, or a file of any other
        // type, falls through to the folder builder.
        if(FileTypes.isText(file)) {
            return new TextWidgetViews(settings, widgetSettings);
        } else if(FileTypes.isImage(file)) {
            return new ImageWidgetViewBuilder(settings, widgetSettings);
        } else if(FileTypes.isPdf(file)) {
            return new PdfWidgetViews(settings, widgetSettings);
        } else {
            // Choosing a renderer also changes widget settings here: a widget pointing at a
            // directory has its title un-hidden each time it is rendered.
            if(file.isDirectory()) {
                widgetSettings.setTitleHidden(widget.getWidgetId(), false);
            }
            return new FolderWidgetViewBuilder(settings, widgetSettings);
        }
    }

    public static ThemeProvider createThemeProvider(Context context) {
        return new ThemeFactory(getSettings(context));
    }

    public static StateTokenGenerator createLicenseChecker(Context context) {
        return new StateTokenGenerator(getSettings(context));
    }

    public static RecentFiles createRecentFiles(Context context) {
        return new RecentFiles(context);
    }

    public static WidgetStore createWidgetStore(Context context) {
        return new SharedPrefsWidgetStore(context);
    }

    public static WidgetSettings createWidgetSettings(Context context) {
        return new WidgetPreferences(context);
    }
}
