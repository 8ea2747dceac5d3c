/*
 * Robolectric tests for the folder widget: choosing its folder through the setup screen, sorting
 * and hiding rows by settings, thumbnails by view style, empty and missing folders, browsing,
 * opening, displaying and sharing files, and what happens to a deleted widget. The last tests
 * drive WidgetUpdater directly, checking which widgets a changed path redraws and how a renamed
 * path prefix rewrites stored widget paths. Each test grants storage, adds a widget, then reads
 * its drawn view and the FolderWidgetViewsService rows.
 */
package net.caltalor.filewidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.caltalor.filewidget.activities.ChooseActivity;
import net.caltalor.filewidget.activities.FolderChooserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static net.caltalor.filewidget.HomeScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderWidgetTest {

    private static void redraw(int widgetId) {
        // Updates the widget and idles so the redraw is done before its rows are read.
        WidgetUpdater.updateWidget(app(), widgetId);
        idle();
    }

    private static List<View> listRows(int widgetId) {
        return rows(widgetId, FolderWidgetViewsService.class, R.id.file_list);
    }

    @Test
    public void setupButtonLeadsToPickedFolder() throws Exception {
        grantStorage();
        File dir = folder("docs");
        file(dir, "a.txt", "a");
        // A widget with no folder yet shows the setup button.
        int id = addWidget();
        click(view(id), R.id.setup_button);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChooseActivity.class.getName(), intent.getComponent().getClassName());
        ChooseActivity activity = Robolectric.buildActivity(ChooseActivity.class, intent).setup().get();
        FolderChooserFragment page = null;
        // Finds the folder chooser page among the activity's fragments; the last match wins.
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FolderChooserFragment) page = (FolderChooserFragment) fragment;
        }
        // The All Files page starts at the storage root; its rows load in the background.
        final RecyclerView list = page.getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The test expects the first root row to lead into dir, whose only file makes "a.txt" the
        // first row there.
        list.getChildAt(0).performClick();
        waitFor(() -> list.getChildCount() > 0 && "a.txt".equals(text(list.getChildAt(0), R.id.name).toString()));
        // Confirming the path finishes the chooser and gives the widget dir with its one file.
        click(page.getView(), R.id.path_button);
        assertTrue(activity.isFinishing());
        assertEquals(dir.getPath(), path(id));
        assertEquals(Arrays.asList("a.txt"), fileNames(listRows(id)));
    }

    @Test
    public void folderRowsFollowSettings() throws Exception {
        grantStorage();
        File dir = folder("f");
        folder("f/sub");
        file(dir, "b.txt", "bb");
        file(dir, "a.txt", "a");
        file(dir, ".h", "h");
        int id = addWidgetShowing(dir);
        // Hidden ".h" is left out, the folder comes first and files sort by name ascending.
        assertEquals(Arrays.asList("sub", "a.txt", "b.txt"), fileNames(listRows(id)));
        widgetOptions(id).edit().putString(string(R.string.widget_sort_order_preference_key),
                string(R.string.widget_sort_order_preference_value_name_descending)).commit();
        appSettings().edit().putString(
                string(R.string.folder_sort_preference_key), string(R.string.folder_sort_preference_value_to_bottom)).commit();
        redraw(id);
        // Descending names with folders moved to the bottom put "sub" last.
        assertEquals(Arrays.asList("b.txt", "a.txt", "sub"), fileNames(listRows(id)));
    }

    @Test
    public void thumbnailsInGalleryNotInCompactList() throws Exception {
        grantStorage();
        File dir = folder("g");
        image(dir, "p.png", 40, 30);
        int id = addWidgetShowing(dir);
        widgetOptions(id).edit().putString(string(R.string.widget_view_style_preference_key),
                string(R.string.widget_view_style_preference_value_gallery)).commit();
        redraw(id);
        // The gallery style shows the image thumbnail in the medium grid.
        assertTrue(shown(rows(id, FolderWidgetViewsService.class, R.id.file_grid_medium).get(0), R.id.image));
        widgetOptions(id).edit().putString(string(R.string.widget_view_style_preference_key),
                string(R.string.widget_view_style_preference_value_list))
                .putBoolean(string(R.string.widget_use_compact_items_preference_key), true).commit();
        redraw(id);
        View row = listRows(id).get(0);
        // Compact list rows hide the thumbnail and show the file icon instead.
        assertFalse(shown(row, R.id.image));
        assertTrue(shown(row, R.id.file_icon));
    }

    @Test
    public void emptyFolderThenMissingFolder() {
        grantStorage();
        File dir = folder("empty");
        int id = addWidgetShowing(dir);
        assertTrue(listRows(id).isEmpty());
        // An empty folder gives no rows, and the list is set up with the empty_list view.
        assertEquals(R.id.empty_list, ((AdapterView<?>) view(id).findViewById(R.id.file_list)).getEmptyView().getId());
        assertTrue(dir.delete());
        redraw(id);
        assertTrue(shown(view(id), R.id.info_text));
        // Once the folder is gone the message names it, here "empty".
        assertEquals(app().getString(R.string.missing_file_text, "empty"), text(view(id), R.id.info_text).toString());
    }

    @Test
    public void browseFoldersAndOpenFile() throws Exception {
        grantStorage();
        File dir = folder("b");
        File sub = folder("b/sub");
        file(sub, "c.txt", "c");
        File a = file(dir, "a.txt", "a");
        int id = addWidgetShowing(dir);
        // Row 0 is "sub" as folders come first; its open button moves the widget into it.
        clickRow(id, R.id.file_list, listRows(id), 0, R.id.open_button);
        assertEquals(sub.getPath(), path(id));
        assertEquals(Arrays.asList("c.txt"), fileNames(listRows(id)));
        click(view(id), R.id.back_button);
        assertEquals(dir.getPath(), path(id));
        // Row 1 is "a.txt"; opening a file starts a VIEW intent for it, keeps the widget's path
        // and records the file in recent files.
        clickRow(id, R.id.file_list, listRows(id), 1, R.id.open_button);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(a), open.getData());
        assertEquals(dir.getPath(), path(id));
        assertEquals(Arrays.asList(a.getAbsolutePath()), AppFactory.createRecentFiles(app()).getRecentFiles());
    }

    @Test
    public void displayTextFileThenBack() throws Exception {
        grantStorage();
        File dir = folder("d");
        File t = file(dir, "t.txt", "line");
        int id = addWidgetShowing(dir);
        // The display button makes the widget show the file's text; back returns to the folder
        // list.
        clickRow(id, R.id.file_list, listRows(id), 0, R.id.display_button);
        assertEquals(t.getPath(), path(id));
        assertNotNull(view(id).findViewById(R.id.text_list));
        click(view(id), R.id.back_button);
        assertEquals(dir.getPath(), path(id));
        assertNotNull(view(id).findViewById(R.id.file_list));
    }

    @Test
    public void deletedWidgetLosesConfigOptionsAndWatch() throws Exception {
        grantStorage();
        int id = addWidgetShowing(folder("del"));
        widgetOptions(id).edit().putString(string(R.string.widget_sort_order_preference_key),
                string(R.string.widget_sort_order_preference_value_name_descending)).commit();
        // Drops the service starts so far, so the next one is the deletion's.
        while (shadowOf(app()).getNextStartedService() != null) ;
        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app(), WidgetProvider.class);
        app().sendBroadcast(deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        // The deleted widget's path is back to what a fresh WidgetConfig gives, and its options
        // are empty.
        assertEquals(new WidgetConfig(id).getPath(), path(id));
        assertTrue(widgetOptions(id).getAll().isEmpty());
        // Deleting also starts RefreshService with the stop-watching action for that widget id.
        Intent stop = shadowOf(app()).getNextStartedService();
        assertEquals(RefreshService.class.getName(), stop.getComponent().getClassName());
        assertEquals("ACTION_STOP_WATCHING", stop.getAction());
        assertEquals(id, stop.getIntExtra("EXTRA_WIDGET_ID", -1));
    }

    @Test
    public void shareButtonOffersShownFile() throws Exception {
        grantStorage();
        File t = file(folder("s"), "s.txt", "x");
        int id = addWidgetShowing(t);
        click(view(id), R.id.share_button);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(t), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/plain", send.getType());
    }

    @Test
    public void updatesForPathMatchExactOrFolderPrefix() throws Exception {
        grantStorage();
        File dir = folder("u");
        File t = file(dir, "t.txt", "");
        int id = addWidgetShowing(t);
        file(dir, "t.txt", "now");
        // With false, an update for the parent folder does not redraw a widget showing a file in
        // it; only its exact path does.
        WidgetUpdater.updateWidgetsForPath(app(), dir.getPath(), false);
        idle();
        assertTrue(shown(view(id), R.id.info_text));
        WidgetUpdater.updateWidgetsForPath(app(), t.getPath(), false);
        idle();
        assertFalse(shown(view(id), R.id.info_text));
        file(dir, "t.txt", "");
        // With true, the parent folder's path also redraws the widget showing the file inside it,
        // which now shows the empty-file message.
        WidgetUpdater.updateWidgetsForPath(app(), dir.getPath(), true);
        idle();
        assertEquals(string(R.string.empty_file_text), text(view(id), R.id.info_text).toString());
    }

    @Test
    public void replacePathPrefixRewritesExactAndNestedPaths() throws Exception {
        grantStorage();
        File dir = folder("r");
        int exact = addWidgetShowing(dir);
        int nested = addWidgetShowing(file(dir, "t.txt", "x"));
        int other = addWidgetShowing(folder("o"));
        int sibling = addWidgetShowing(folder("rs"));
        String moved = folder("m").getPath();
        // The folder itself and the file inside it are rewritten to the new prefix; "o" is
        // untouched, and so is "rs" even though its path string starts with the old folder's path.
        WidgetUpdater.replacePathPrefix(app(), dir.getPath(), moved);
        assertEquals(moved, path(exact));
        assertEquals(moved + "/t.txt", path(nested));
        assertEquals(folder("o").getPath(), path(other));
        assertEquals(folder("rs").getPath(), path(sibling));
    }
}
