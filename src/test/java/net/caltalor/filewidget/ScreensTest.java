/*
 * Robolectric tests that drive the app's screens the way a user does from a widget: a test clicks
 * a widget button, runs the activity the app started, picks a row in that screen's dialog, and
 * then checks the widget's redrawn views or its stored config. The helpers read Robolectric's
 * queue of started activities in order through next(), so each click must be followed by exactly
 * the reads it causes. build and start run an activity from an intent's component class, and
 * answer also returns the result to the screen that asked for it. Media is an in-memory images
 * provider that backs the image page in one test. Some tests replace the AsyncTask executor to
 * decide when background loads run.
 */
package net.caltalor.filewidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caltalor.filewidget.activities.ChooseActivity;
import net.caltalor.filewidget.activities.ImageBrowserFragment;
import net.caltalor.filewidget.activities.NewActivity;
import net.caltalor.filewidget.activities.PermissionActivity;
import net.caltalor.filewidget.activities.RecentFilesFragment;
import net.caltalor.filewidget.activities.SettingsActivity;
import net.caltalor.filewidget.activities.WidgetOptionsActivity;
import net.caltalor.filewidget.settings2.RecentFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static net.caltalor.filewidget.HomeScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Takes the oldest activity start that has not yet been read; it is null when the app started
     * nothing, which the refresh check relies on.
     */
    static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> build(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must be explicit, and T is an
        // unchecked cast that the caller must match. setup() takes the activity through create,
        // start and resume, so its dialogs and fragments exist on return.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    static <T extends Activity> T start(Intent intent) throws Exception {
        // The explicit type argument passes the caller's T on to build, because the compiler
        // cannot infer it from an Intent.
        return ScreensTest.<T>build(intent).get();
    }

    /** Runs the screen the host started for a result and hands that result back. */
    static <T extends Activity> T answer(Activity host) throws Exception {
        ShadowActivity shadow = shadowOf(host);
        // Takes the screen the host started for a result, not one started with a plain
        // startActivity.
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        T screen = start(intent);
        // Hands the finished screen's result code and data back as onActivityResult input, keyed
        // by the same intent the host sent.
        shadow.receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Lets any work that the host posted while handling the result run before the caller
        // checks it.
        idle();
        return screen;
    }

    static AlertDialog dialog() {
        // Fails with a cast error if the most recent dialog is not the support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks the row with this label in the latest dialog's list. */
    static void choose(int label) {
        // Scans the adapter from the top until an item equals the label's string; there is no
        // bound, so the label must be in the list.
        ListView list = dialog().getListView();
        int position = 0;
        while (!app().getString(label).equals(list.getAdapter().getItem(position))) {
            position++;
        }
        // getView builds a row for the click, and the position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static Intent launcher() {
        // The package's launch intent; the settings test builds it and expects a SettingsActivity.
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    static PreferenceFragmentCompat preferences(Activity screen) {
        // The preference fragment must sit in the content container of a FragmentActivity, or this
        // cast fails.
        return (PreferenceFragmentCompat) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The intent that a widget menu item starts. */
    private static Intent menu(int widgetId, int label) throws Exception {
        // Most menu items are reached through the widget's main menu button.
        return menu(widgetId, R.id.menu_button, label);
    }

    /** The intent that a widget menu item starts, with the menu opened by this button. */
    private static Intent menu(int widgetId, int button, int label) throws Exception {
        // The button starts a menu screen; running it shows the dialog that choose then searches,
        // so start must come before choose.
        click(view(widgetId), button);
        start(next());
        choose(label);
        // What the chosen item started, or null when the item only acts on the widget.
        return next();
    }

    private static RecyclerView page(ChooseActivity screen, Class<? extends Fragment> page) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                // Only the fragment of the requested class is used; any other pages in the manager
                // are skipped.
                RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list);
                // A RecyclerView creates its child rows only after it has been measured and laid
                // out, so the list is sized to 480 by 2000 before it is returned.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 2000);
                return list;
            }
        }
        // Null when no fragment of that class is attached yet.
        return null;
    }

    @Test
    public void menuChangesOpensOptionsAndRefreshes() throws Exception {
        grantStorage();
        File dir = folder("docs");
        int id = addWidgetShowing(dir);
        // The change item reopens the chooser for the same widget id.
        Intent change = menu(id, R.string.menu_change_action);
        assertEquals(ChooseActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(id, WidgetIntents.getWidgetId(change));
        // The default here is true, so the assertion passes only if the intent actually carries
        // false.
        assertFalse(change.getBooleanExtra("EXTRA_FIRST_SETUP", true));
        Intent options = menu(id, R.string.menu_options_action);
        assertEquals(WidgetOptionsActivity.class.getName(), options.getComponent().getClassName());
        assertEquals(id, options.getIntExtra("widget_id", -1));
        // With its folder deleted, the widget drawn by refresh must fall back to the missing-file
        // text.
        dir.delete();
        // Refresh redraws the widget but starts no activity, so next() returns null.
        assertNull(menu(id, R.string.menu_refresh_action));
        assertEquals(app().getString(R.string.missing_file_text, "docs"), text(view(id), R.id.info_text));
    }

    @Test
    public void menuSharesAStreamTheReceiverCanRead() throws Exception {
        grantStorage();
        int id = addWidgetShowing(file(folder("docs"), "brief.txt", "line one\nline two"));
        // Hiding the title is stored first and the widget is redrawn, so the menu is then opened
        // through the inline menu button.
        widgetOptions(id).edit().putBoolean(string(R.string.widget_hide_title_preference_key), true).commit();
        WidgetUpdater.updateWidget(app(), id);
        // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser intent
        // does.
        Intent send = menu(id, R.id.inline_menu_button, R.string.menu_share_action).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // Opening the stream Uri through the content resolver checks that another app could read
        // the file's bytes.
        try (InputStream in = app().getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals("line one\nline two", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void changedOptionRedrawsWidgetOnLeaving() throws Exception {
        grantStorage();
        int id = addWidgetShowing(folder("docs"));
        ActivityController<WidgetOptionsActivity> screen = build(menu(id, R.string.menu_options_action));
        ((ListPreference) preferences(screen.get()).findPreference(string(R.string.widget_view_style_preference_key)))
                .setValue(string(R.string.widget_view_style_preference_value_gallery));
        // Setting the preference alone does not redraw the widget.
        assertFalse(shown(view(id), R.id.file_grid_medium));
        // Pausing the options screen is what applies the new view style to the widget.
        screen.pause();
        assertTrue(shown(view(id), R.id.file_grid_medium));
        assertFalse(shown(view(id), R.id.file_list));
    }

    @Test
    public void settingsShowHelpVersionStateAndRestyleWidgets() throws Exception {
        // The launcher entry opens the settings screen.
        ActivityController<SettingsActivity> screen = build(launcher());
        PreferenceFragmentCompat settings = preferences(screen.get());
        // The add-widget item shows a help dialog, not an activity.
        settings.findPreference(string(R.string.add_widget_preference_key)).performClick();
        assertTrue(message(dialog()).startsWith("File Widget is a home screen widget"));
        assertEquals("Version 1.7.1", settings.findPreference(string(R.string.version_preference_key)).getSummary());
        assertEquals(string(R.string.upgrade_state_preference_not_upgraded_title),
                settings.findPreference(string(R.string.upgrade_state_preference_key)).getTitle());
        grantStorage();
        TextView back = (TextView) view(addWidgetShowing(folder("docs"))).findViewById(R.id.back_button);
        // Under the default theme, the back button uses the plain text color.
        assertEquals(app().getColor(R.color.text), back.getCurrentTextColor());
        ((ListPreference) settings.findPreference(string(R.string.theme_preference_key)))
                .setValue(string(R.string.theme_preference_value_light));
        // Leaving settings restyles widgets that already exist, so the same back button view now
        // shows the light text color.
        screen.pause();
        assertEquals(app().getColor(R.color.text_light), back.getCurrentTextColor());
    }

    @Test
    public void gotoMovesWidgetToDownloads() throws Exception {
        grantStorage();
        // The Downloads folder must exist before the goto choice can move the widget there.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        int id = addWidgetShowing(folder("docs"));
        // The goto button starts a screen whose dialog lists locations.
        click(view(id), R.id.goto_button);
        start(next());
        choose(R.string.goto_downloads_location);
        assertEquals(downloads.getPath(), path(id));
        // The back button is labeled with the new folder's name.
        assertEquals(downloads.getName(), text(view(id), R.id.back_button));
    }

    @Test
    public void permissionPlaceholderAsksAndShowsFolder() throws Exception {
        // Storage is not granted yet, so the widget shows the permission placeholder instead of a
        // list.
        int id = addWidgetShowing(folder("docs"));
        click(view(id), R.id.grant_permission_button);
        PermissionActivity screen = start(next());
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Only read access is requested.
        assertArrayEquals(new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, request.requestedPermissions);
        // The permission is granted before the result callback runs, so any check the app makes
        // afterwards sees it as granted.
        grantStorage();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // On success the widget is redrawn without the placeholder and with its file list.
        assertNull(view(id).findViewById(R.id.grant_permission_button));
        assertNotNull(view(id).findViewById(R.id.file_list));
    }

    @Test
    public void writeCheckStopsOnUnwritableAndMissingFolders() throws Exception {
        grantStorage();
        // /proc/sys refuses writes even to root, which a folder made read-only does not.
        int id = addWidgetShowing(new File("/proc/sys"));
        // The new button starts NewActivity, which first starts a write check for a result.
        click(view(id), R.id.new_button);
        NewActivity host = start(next());
        // The check is run on its own, without answer, so its outcome is read from the check
        // screen rather than from the host.
        PermissionActivity check = start(shadowOf(host).getNextStartedActivityForResult().intent);
        assertEquals("Cannot modify this folder.", message(dialog()));
        // The check stays open while its error dialog is showing and finishes only when the dialog
        // is dismissed, with a canceled result.
        assertFalse(check.isFinishing());
        dialog().dismiss();
        idle();
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
        File dir = folder("docs");
        // The widget is pointed at a writable folder the same way addWidgetShowing sets it up,
        // then redrawn so the new button uses the new path.
        WidgetStore store = AppFactory.createWidgetStore(app());
        WidgetConfig config = store.getConfig(id);
        config.setPath(dir.getPath());
        store.saveConfig(config);
        WidgetUpdater.updateWidget(app(), id);
        click(view(id), R.id.new_button);
        host = start(next());
        // The folder is deleted after the host starts but before its check runs, so the check
        // finds it missing.
        dir.delete();
        // A missing folder gives RESULT_FIRST_USER rather than a cancel, and the host answers it
        // with a toast and by closing.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(ScreensTest.<PermissionActivity>answer(host)).getResultCode());
        assertEquals("\"docs\" no longer exists", ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
    }

    @Test
    public void recentPageListsPrunesAndRemoves() throws Exception {
        grantStorage();
        File dir = folder("docs");
        File a = file(dir, "a.txt", "a");
        File gone = file(dir, "gone.txt", "g");
        File b = file(dir, "b.txt", "b");
        // Added in this order, with b last, so b is the newest entry.
        for (File file : new File[] {a, gone, b}) {
            AppFactory.createRecentFiles(app()).addRecentFile(file.getPath());
        }
        // gone.txt is deleted after being recorded, so the page must prune it.
        gone.delete();
        int id = addWidgetShowing(dir);
        // Runs each AsyncTask as soon as it is submitted, so the page's load finishes during
        // start.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChooseActivity screen = start(menu(id, R.string.menu_change_action));
        // The recent page is the first one shown.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        RecyclerView list = page(screen, RecentFilesFragment.class);
        List<String> names = new ArrayList<>();
        for (int row = 0; row < list.getChildCount(); row++) {
            names.add(((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString());
        }
        // Newest first, with the deleted file left out.
        assertEquals(Arrays.asList("b.txt", "a.txt"), names);
        list.getChildAt(0).findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the remove item, which removes b, the row
        // at the top.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.remove_recent_item));
        assertEquals(1, list.getAdapter().getItemCount());
        // The removal is stored too; a new RecentFiles reads only a's path.
        assertEquals(Arrays.asList(a.getPath()), new RecentFiles(app()).getRecentFiles());
    }

    /** The media store's images table, sorted by the query as the platform's provider does. */
    public static class Media extends ContentProvider {
        /**
         * Opened in onCreate and closed by the test that registers the provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, which disappears when it is closed.
            db = SQLiteDatabase.create(null);
            // The column names match MediaStore's DATA and DATE_MODIFIED, so the app's projection
            // and sort order apply as written.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The Uri is ignored; selection, arguments and sort order go straight to SQLite, so
            // the app's ORDER BY decides the order of the rows.
            return db.query("images", columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the inserted row's Uri by adding the new row id to the table Uri.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removing and changing rows are not supported; both report zero affected rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any Uri.
            return null;
        }
    }

    @Test
    public void imagesPageListsNewestFirstAndPickShowsImage() throws Exception {
        grantStorage();
        // Registered under the authority "media", which the MediaStore image Uris use, so the
        // app's queries reach this provider.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        File dir = folder("Pictures");
        long modified = 100;
        // old.png is stored with date_modified 100 and new.png with 101, so newest-first order
        // puts new.png first.
        for (File image : new File[] {image(dir, "old.png", 40, 30), image(dir, "new.png", 40, 30)}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, image.getPath());
            values.put(MediaStore.Images.Media.DATE_MODIFIED, modified++);
            app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // A widget without setup, so it shows the setup button that opens the chooser.
        int id = addWidget();
        // Leaving before the pages' queries run: they are cancelled, not run without a screen.
        List<Runnable> queued = new ArrayList<>();
        // Queued tasks are only collected, so they can be run after the first screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        click(view(id), R.id.setup_button);
        ActivityController<ChooseActivity> left = build(next());
        ((TabLayout) left.get().findViewById(R.id.tabs)).getTabAt(2).select();
        left.pause().stop().destroy();
        // The test passes only if running the held tasks after destroy raises no error.
        queued.forEach(Runnable::run);
        idle();
        // From here on, tasks run as soon as they are submitted, so the second visit loads its
        // pages right away.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(view(id), R.id.setup_button);
        ChooseActivity screen = start(next());
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        RecyclerView grid = page(screen, ImageBrowserFragment.class);
        // Both inserted images are listed.
        assertEquals(2, grid.getAdapter().getItemCount());
        // The top cell is new.png; picking it sets up the widget on that image.
        grid.getChildAt(0).performClick();
        idle();
        assertEquals(new File(dir, "new.png").getPath(), path(id));
        // The widget now shows an image view, and the chooser closes.
        assertNotNull(view(id).findViewById(R.id.image_crop));
        assertTrue(screen.isFinishing());
        // Closing the database drops the in-memory table.
        media.db.close();
    }
}
