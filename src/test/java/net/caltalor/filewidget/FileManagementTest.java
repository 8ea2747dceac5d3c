/*
 * Robolectric tests for file management from a folder widget: the New button's folder and
 * text-file dialog, the row menu's copy, move, rename and delete, and the upgrade purchase that
 * gates them. Helpers chain the screens: act finds a row by name, opens its menu, picks an action
 * and answers two prompts, while newDialog does the same for the New button. The names helper
 * blanks the back button text as a marker, so each call proves the widget redrew since the
 * previous one. Purchase state is set through IabHelper's test hook and reset after every test.
 */
package net.caltalor.filewidget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caltalor.filewidget.activities.FileChooserFragment;
import net.caltalor.filewidget.activities.UpgradeActivity;
import net.caltalor.filewidget.billing.StateTokenGenerator;
import net.caltalor.filewidget.files.FileService;
import net.caltalor.iab.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static net.caltalor.filewidget.HomeScreen.*;
import static net.caltalor.filewidget.ScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileManagementTest {
    /**
     * Product id whose purchase is switched on or off through IabHelper's test hook.
     */
    private static final String UPGRADE = "com.example.filewidget.upgrade";

    @After
    public void unpay() {
        // Tests that own the upgrade would otherwise leave it owned for the tests that follow.
        IabHelper.ownPurchaseForTest(UPGRADE, false);
    }

    /** Whether the widget was redrawn since names blanked its header. */
    private static boolean redrawn(int id) {
        // A redraw fills the back button text again, so nonempty text after names blanked it shows
        // a redraw happened.
        return text(view(id), R.id.back_button).length() > 0;
    }

    /** The names in the widget's rows, once it was redrawn since the last call. */
    private static List<String> names(int id) {
        // Fails at once if the widget has not redrawn since the last call, instead of reading
        // stale rows.
        assertTrue(redrawn(id));
        ((TextView) view(id).findViewById(R.id.back_button)).setText("");
        return fileNames(rows(id, FolderWidgetViewsService.class, R.id.file_list));
    }

    /** Row menu of the named file → action → permission → upgrade; returns the action's screen. */
    private static <T extends Activity> T act(int id, String name, int label) throws Exception {
        List<View> rows = rows(id, FolderWidgetViewsService.class, R.id.file_list);
        int position = 0;
        // Linear scan by shown name; with no matching row, rows.get throws
        // IndexOutOfBoundsException.
        while (!name.equals(text(rows.get(position), R.id.file_name).toString())) {
            position++;
        }
        clickRow(id, R.id.file_list, rows, position, R.id.menu_button);
        start(next());
        choose(label);
        T screen = start(next());
        // Two answers, one per prompt; without the upgrade owned the second prompt leaves the
        // upgrade dialog showing, which tests read afterwards.
        answer(screen);
        answer(screen);
        return screen;
    }

    private static AlertDialog newDialog(int id) throws Exception {
        click(view(id), R.id.new_button);
        Activity host = start(next());
        // Same two prompts as in act, answered on the New button's host activity.
        answer(host);
        answer(host);
        return dialog();
    }

    private static void type(String name, int button) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.getButton(button).performClick();
        // Idle lets the work posted by the button run before callers check toasts, files or the
        // widget.
        idle();
    }

    @Test
    public void newButtonMakesFolderAndTextFileRefusingBadNames() throws Exception {
        grantStorage();
        IabHelper.ownPurchaseForTest(UPGRADE, true);
        File dir = folder("docs");
        folder("docs/old");
        int id = addWidgetShowing(dir);
        AlertDialog dialog = newDialog(id);
        // An empty name is refused with a toast; the dialog stays open for the next attempt.
        type("", DialogInterface.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.missing_name_error), ShadowToast.getTextOfLatestToast());
        type("old", DialogInterface.BUTTON_POSITIVE);
        // A name that exists as a folder is refused with the formatted message naming it, and the
        // dialog still shows.
        assertEquals(String.format(app().getString(R.string.new_folder_exists), "old"), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A free name closes the dialog, creates the folder and moves the widget into it.
        type("new", DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        File created = new File(dir, "new");
        assertTrue(created.isDirectory());
        assertEquals(created.getPath(), path(id));
        newDialog(id);
        // The negative button makes a text file instead, with ".txt" added to "notes", inside the
        // folder the widget now shows.
        type("notes", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(created, "notes.txt").isFile());
    }

    @Test
    public void rowMenuCopiesMovesRenamesAndDeletes() throws Exception {
        grantStorage();
        IabHelper.ownPurchaseForTest(UPGRADE, true);
        // AsyncTasks run inline on the calling thread, so their work is done when they are
        // started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File dir = folder("docs");
        File dest = folder("docs/dest");
        file(dir, "a.txt", "a");
        final int id = addWidgetShowing(dir);
        // Folders come before files in the rows.
        assertEquals(Arrays.asList("dest", "a.txt"), names(id));

        FragmentActivity copy = act(id, "a.txt", R.string.file_menu_copy_action);
        // Confirming the chooser's current folder copies into the source's own folder, so the copy
        // is named "a 2.txt".
        copy.findViewById(R.id.path_button).performClick();
        runStartedServices(FileService.class, () -> redrawn(id));
        assertEquals(Arrays.asList("dest", "a 2.txt", "a.txt"), names(id));

        FragmentActivity move = act(id, "a 2.txt", R.string.file_menu_move_action);
        RecyclerView list = (RecyclerView) move.findViewById(R.id.list);
        // The RecyclerView has no children until measured and laid out, here at an exact 480 by
        // 800.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Child 0 is the dest folder; clicking it makes dest the chooser's current path.
        list.getChildAt(0).performClick();
        idle();
        assertEquals(dest.getPath(), ((FileChooserFragment) move.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getCurrentPath());
        move.findViewById(R.id.path_button).performClick();
        runStartedServices(FileService.class, () -> redrawn(id));
        // After the move only "a.txt" is left beside dest, and the moved file is inside dest.
        assertEquals(Arrays.asList("dest", "a.txt"), names(id));
        assertTrue(new File(dest, "a 2.txt").isFile());

        act(id, "a.txt", R.string.file_menu_rename_action);
        // Renaming goes through the same name dialog; the redraw shows the new name.
        type("b.txt", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("dest", "b.txt"), names(id));

        act(id, "b.txt", R.string.file_menu_delete_action);
        // The delete needs the confirmation's positive button before FileService runs.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        runStartedServices(FileService.class, () -> redrawn(id));
        assertEquals(Arrays.asList("dest"), names(id));
    }

    @Test
    public void secondWidgetNeedsUpgradeUntilPurchased() throws Exception {
        grantStorage();
        File dir = folder("docs");
        int first = addWidgetShowing(dir);
        int second = addWidgetShowing(dir);
        assertNotNull(view(first).findViewById(R.id.file_list));
        // Without the upgrade only the first widget shows its list; the second shows an upgrade
        // button.
        assertNotNull(view(second).findViewById(R.id.upgrade_button));
        click(view(second), R.id.upgrade_button);
        Intent upgrade = next();
        UpgradeActivity unpaid = start(upgrade);
        // With no purchase owned the upgrade screen returns cancelled and explains that in-app
        // purchases are not supported.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());
        assertTrue(message(dialog()).endsWith("your device does not support in-app purchases."));
        dialog().dismiss();
        idle();
        // Dismissing that dialog finishes the screen.
        assertTrue(unpaid.isFinishing());

        IabHelper.ownPurchaseForTest(UPGRADE, true);
        // The same intent is started again after the purchase is owned.
        UpgradeActivity paid = start(upgrade);
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        StateTokenGenerator token = AppFactory.createLicenseChecker(app());
        // After the purchase the stored token equals a freshly generated state.
        assertEquals(token.generateState(), token.getStoredToken());
        assertNotNull(view(second).findViewById(R.id.file_list));
        // The settings screen's upgrade entry then shows the upgraded title.
        assertEquals(app().getString(R.string.upgrade_state_preference_upgraded_title),
                preferences(start(launcher())).findPreference(string(R.string.upgrade_state_preference_key)).getTitle());
    }

    @Test
    public void withoutUpgradeFileActionsStopAtThePrompt() throws Exception {
        grantStorage();
        File dir = folder("docs");
        file(dir, "a.txt", "a");
        int id = addWidgetShowing(dir);
        List<Activity> hosts = new ArrayList<>();
        for (int label : new int[] {R.string.file_menu_move_action, R.string.file_menu_copy_action,
                R.string.file_menu_rename_action}) {
            // Each of move, copy and rename ends at the upgrade prompt.
            hosts.add(act(id, "a.txt", label));
            assertTrue(message(dialog()).startsWith("Upgrade to enable"));
        }
        click(view(id), R.id.new_button);
        hosts.add(start(next()));
        // Index 3 is the New button's host; it gets the same two answers as in newDialog.
        answer(hosts.get(3));
        answer(hosts.get(3));
        assertEquals("Upgrade to enable folder and text file creation and other file management features.", message(dialog()));
        // Every host finishes after its prompt, and the folder is left unchanged.
        for (Activity host : hosts) {
            assertTrue(host.isFinishing());
        }
        assertEquals(Arrays.asList("a.txt"), names(id));
    }
}
