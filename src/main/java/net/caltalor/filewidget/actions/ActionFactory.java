/*
 * Turns widget clicks into intents addressed to WidgetProvider, and turns the actions that come
 * back into handlers. Button intents from backIntent, openFileIntent, shareFileIntent and
 * changePageIntent are explicit and carry the widget id themselves. Row intents carry only an
 * action and a path. handlerFor matches the action string against the same constants used to build
 * the intents. Back, open, display and change page go through WidgetChange, which loads the
 * widget's config, applies the change, saves it and redraws the widget. File menu and share start
 * an activity instead.
 */
package net.caltalor.filewidget.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.WidgetConfig;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.WidgetProvider;
import net.caltalor.filewidget.WidgetStore;
import net.caltalor.filewidget.WidgetUpdater;
import net.caltalor.filewidget.activities.FileActionActivity;
import net.caltalor.filewidget.files.FileOperations;
import net.caltalor.filewidget.files.FileUtils;

/**
 * Builds the intents behind the widget's buttons and rows, and the handlers that WidgetProvider
 * runs when they come back as broadcasts. Each action carries the widget id; rows get theirs from
 * the collection's template.
 */
public class ActionFactory {
    /**
     * Each action is compared with equals in handlerFor, so a new action needs both a builder here
     * and a branch there.
     */
    private static final String ACTION_BACK = "net.caltalor.filewidget.action.BACK";
    private static final String ACTION_OPEN = "net.caltalor.filewidget.action.OPEN";
    private static final String ACTION_DISPLAY = "net.caltalor.filewidget.action.DISPLAY";
    private static final String ACTION_FILE_MENU = "net.caltalor.filewidget.action.FILE_MENU";
    private static final String ACTION_SHARE = "net.caltalor.filewidget.action.SHARE";
    private static final String ACTION_CHANGE_PAGE = "net.caltalor.filewidget.action.CHANGE_PAGE";
    /**
     * Read back by the change-page handler with a default of 0, so an intent without it shows page
     * 0.
     */
    private static final String EXTRA_PAGE = "EXTRA_PAGE";

    public static Intent backIntent(Context context, int widgetId) {
        // The explicit WidgetProvider component means only that receiver gets the broadcast.
        Intent intent = new Intent(ACTION_BACK, null, context, WidgetProvider.class);
        WidgetIntents.putWidgetId(intent, widgetId);
        return intent;
    }

    public static Intent openFileIntent(Context context, int widgetId, String path) {
        Intent intent = new Intent(ACTION_OPEN, null, context, WidgetProvider.class);
        WidgetIntents.putWidgetId(intent, widgetId);
        WidgetIntents.putPath(intent, path);
        return intent;
    }

    /**
     * No widget id is added, because the share handler needs only the file.
     */
    public static Intent shareFileIntent(Context context, String path) {
        Intent intent = new Intent(ACTION_SHARE, null, context, WidgetProvider.class);
        WidgetIntents.putPath(intent, path);
        return intent;
    }

    public static Intent changePageIntent(Context context, int widgetId, int page) {
        Intent intent = new Intent(ACTION_CHANGE_PAGE, null, context, WidgetProvider.class);
        WidgetIntents.putWidgetId(intent, widgetId);
        intent.putExtra(EXTRA_PAGE, page);
        return intent;
    }

    /**
     * Open and display rows differ only in their action: open launches a file or enters a folder,
     * while display always makes the widget show the path.
     */
    public static Intent openFileIntentFromPath(String path) {
        return fillInIntent(ACTION_OPEN, path);
    }

    public static Intent displayFileIntentFromPath(String path) {
        return fillInIntent(ACTION_DISPLAY, path);
    }

    public static Intent fileMenuIntent(String path) {
        return fillInIntent(ACTION_FILE_MENU, path);
    }

    /**
     * Row intents hold only the action and the path; they are merged into the template, which adds
     * the widget id and the target.
     */
    private static Intent fillInIntent(String action, String path) {
        Intent intent = new Intent(action);
        WidgetIntents.putPath(intent, path);
        return intent;
    }

    /**
     * Returns null for any action that is not one of the widget's own.
     */
    public static ActionHandler handlerFor(final Context context, String action) {
        // Even when the root has no parent and the path stays, WidgetChange still saves the config
        // and redraws the widget.
        if (ACTION_BACK.equals(action)) {
            return new WidgetChange(context) {
                @Override
                void change(WidgetConfig config, Intent intent) {
                    // A shown file goes back to its folder; the root has no parent and stays.
                    File parent = config.getFile().getParentFile();
                    if (parent != null) {
                        config.setPath(parent.getPath());
                    }
                }
            };
        } else if (ACTION_OPEN.equals(action)) {
            return new WidgetChange(context) {
                @Override
                void change(WidgetConfig config, Intent intent) {
                    // A folder becomes the widget's path. A file is opened outside the widget and
                    // added to the recent files, and the config is saved unchanged.
                    File file = WidgetIntents.getFile(intent);
                    if (file.isDirectory()) {
                        config.setPath(file.getPath());
                    } else {
                        new FileOperations(context).openFile(file);
                        AppFactory.createRecentFiles(context).addRecentFile(file.getAbsolutePath());
                    }
                }
            };
        } else if (ACTION_DISPLAY.equals(action)) {
            return new WidgetChange(context) {
                @Override
                void change(WidgetConfig config, Intent intent) {
                    // Unlike open, this sets the path for a file too, so the widget shows the file
                    // itself.
                    config.setPath(WidgetIntents.getFile(intent).getPath());
                }
            };
        } else if (ACTION_CHANGE_PAGE.equals(action)) {
            return new WidgetChange(context) {
                @Override
                void change(WidgetConfig config, Intent intent) {
                    // A missing extra resets the widget to page 0.
                    config.setPage(intent.getIntExtra(EXTRA_PAGE, 0));
                }
            };
        } else if (ACTION_FILE_MENU.equals(action)) {
            return new ActionHandler() {
                @Override
                public void handle(Intent intent) {
                    // The menu activity gets the file and widget id back from this broadcast, and,
                    // as with the share chooser, needs a new task.
                    Intent menuIntent = new Intent(context, FileActionActivity.class);
                    WidgetIntents.putFile(menuIntent, WidgetIntents.getFile(intent));
                    WidgetIntents.putWidgetId(menuIntent, WidgetIntents.getWidgetId(intent));
                    menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(menuIntent);
                }
            };
        } else if (ACTION_SHARE.equals(action)) {
            return new ActionHandler() {
                @Override
                public void handle(Intent intent) {
                    File file = WidgetIntents.getFile(intent);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The file goes out as a file URI, with its type taken from
                    // FileUtils.getMimeType.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    shareIntent.setType(FileUtils.getMimeType(file));
                    Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.share_dialogue_title, file.getName()));
                    // Started from a broadcast, so the chooser needs a task of its own.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooser);
                }
            };
        }
        // The caller must check for null, which comes back for unknown actions.
        return null;
    }

    /**
     * Loads the widget's config, lets the action change it, saves it and redraws the widget.
     */
    private abstract static class WidgetChange implements ActionHandler {
        private final Context context;

        WidgetChange(Context context) {
            this.context = context;
        }

        abstract void change(WidgetConfig config, Intent intent);

        @Override
        public void handle(Intent intent) {
            // The widget id comes from the broadcast, which for rows holds it through the template
            // merge.
            int widgetId = WidgetIntents.getWidgetId(intent);
            WidgetStore store = AppFactory.createWidgetStore(context);
            WidgetConfig config = store.getConfig(widgetId);
            change(config, intent);
            // Saving before updateWidget means the redraw reads the changed config.
            store.saveConfig(config);
            WidgetUpdater.updateWidget(context, widgetId);
        }
    }
}
