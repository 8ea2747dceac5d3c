/*
 * Robolectric tests that check what the file widgets show for text, image and PDF files, how
 * RefreshService reacts to file changes and stop requests, and how a package-replaced broadcast
 * upgrades per-widget options. Each test grants storage first, adds a widget for a prepared file
 * or folder, then reads the drawn views and list rows through the HomeScreen helpers. Content
 * changes are followed by an explicit widget update plus idle, or by polling with waitFor when the
 * redraw comes from a background load or a file watch. A single RefreshService controller and a
 * start id counter are shared across feedRefresh calls within one test and torn down after it.
 */
package net.caltalor.filewidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import com.bumptech.glide.Glide;

import net.caltalor.filewidget.images.ImageLoaderService;

import static net.caltalor.filewidget.HomeScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentWidgetTest {
    /**
     * Created lazily by feedRefresh and reused for every later start in the same test, so one
     * service instance sees all of them; stays null in tests that never feed the service.
     */
    private ServiceController<RefreshService> refresh;
    /**
     * Start id handed to startCommand; it only grows within a test, so each delivered start gets a
     * distinct id.
     */
    private int startId;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with storage access granted.
        grantStorage();
    }

    @After
    public void tearDown() {
        // Only tests that called feedRefresh have a controller; destroying it runs the service's
        // onDestroy so no RefreshService outlives its test.
        if (refresh != null) {
            refresh.destroy();
        }
    }

    private static Bitmap bitmap(View view, int id) {
        // Gives null while the ImageView has no drawable; the cast assumes any drawable that is
        // set is a BitmapDrawable and throws ClassCastException otherwise.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    // Runs the RefreshService starts so far on one service instance, as the system keeps one.
    private void feedRefresh() {
        // Built once per test, so later calls deliver starts to the same service and keep what
        // earlier starts set up.
        if (refresh == null) {
            refresh = Robolectric.buildService(RefreshService.class).create();
        }
        Intent intent;
        // Each getNextStartedService call removes one queued intent, so this loop drains the whole
        // queue; starts of other services are consumed and dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (RefreshService.class.getName().equals(intent.getComponent().getClassName())) {
                // Pre-increment makes the first delivered id 1, the next 2, and so on.
                refresh.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    @Test
    public void textWidgetShowsLinesAtItsTextSize() throws Exception {
        // Three lines give three rows; the size option is written after the widget is added, and
        // the final size assertion shows the rows still use it.
        int id = addWidgetShowing(file(folder("t"), "a.txt", "eins\nzwei drei\ngrüße"));
        widgetOptions(id).edit().putString(string(R.string.widget_text_size_preference_key), string(R.string.widget_text_size_preference_value_large)).commit();
        List<View> rows = rows(id, TextWidgetViewsService.class, R.id.text_list);
        assertEquals(3, rows.size());
        // The non-ASCII row checks that accented and special letters come back exactly as written.
        assertEquals("grüße", text(rows.get(2), R.id.text).toString());
        assertEquals("zwei drei", text(rows.get(1), R.id.text).toString());
        float large = app().getResources().getDimension(R.dimen.text_widget_text_size_large);
        assertEquals(large, ((TextView) rows.get(0).findViewById(R.id.text)).getTextSize(), 0.01);
        // A hidden info text means the widget shows the content, not a message.
        assertFalse(shown(view(id), R.id.info_text));
    }

    @Test
    public void textWidgetShowsMessagesForEmptyLargeAndMissingFiles() throws Exception {
        File file = file(folder("t"), "a.txt", "");
        int id = addWidgetShowing(file);
        assertEquals(string(R.string.empty_file_text), text(view(id), R.id.info_text).toString());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 1048577 bytes is one byte over 1048576 (1 MiB); the test expects that size to be
            // reported as too large.
            out.write(new byte[1048577]);
        }
        // The widget only redraws on an explicit update; idle then runs the posted work before the
        // view is read.
        WidgetUpdater.updateWidget(app(), id);
        idle();
        assertEquals(string(R.string.file_too_large_text), text(view(id), R.id.info_text).toString());
        file.delete();
        WidgetUpdater.updateWidget(app(), id);
        idle();
        assertTrue(shown(view(id), R.id.info_text));
        // The missing-file message is formatted with the file's name, here "a.txt".
        assertEquals(string(R.string.missing_file_text, "a.txt"), text(view(id), R.id.info_text).toString());
    }

    @Test
    public void textWidgetReadsLatin1Text() throws Exception {
        File file = new File(folder("t"), "l.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // In ISO-8859-1 each accented letter is one byte, which is not valid UTF-8; the row
            // must still match the original string.
            out.write("Ça a été très rapide, à côté du café.".getBytes("ISO-8859-1"));
        }
        int id = addWidgetShowing(file);
        List<View> rows = rows(id, TextWidgetViewsService.class, R.id.text_list);
        assertEquals("Ça a été très rapide, à côté du café.", text(rows.get(0), R.id.text).toString());
    }

    @Test
    public void imageWidgetLoadsIntoCropOrInsideByScaleType() throws Exception {
        int id = addWidgetShowing(image(folder("i"), "p.png", 600, 400));
        // Images load through ImageLoaderService, so its starts are driven until the crop view has
        // a bitmap; the 600-wide source is expected to arrive 300 wide.
        runStartedServices(ImageLoaderService.class, () -> bitmap(view(id), R.id.image_crop) != null);
        assertEquals(300, bitmap(view(id), R.id.image_crop).getWidth());
        assertTrue(shown(view(id), R.id.image_crop));
        // The fit-widget scale type moves the image to the inside view and hides the crop view
        // once the widget is updated and the loader runs again.
        widgetOptions(id).edit().putString(string(R.string.widget_scale_type_preference_key), string(R.string.widget_scale_type_preference_value_fit_widget)).commit();
        WidgetUpdater.updateWidget(app(), id);
        runStartedServices(ImageLoaderService.class, () -> bitmap(view(id), R.id.image_inside) != null);
        assertTrue(shown(view(id), R.id.image_inside));
        assertFalse(shown(view(id), R.id.image_crop));
    }

    @Test
    public void imageWidgetShowsErrorWhenLoadFails() throws Exception {
        File file = image(folder("i"), "p.png", 60, 40);
        int id = addWidgetShowing(file);
        // A corrupt PNG still decodes in LEGACY graphics mode, so the file goes before the load.
        file.delete();
        // With the file gone the load fails, and the widget shows the load error in its info text.
        runStartedServices(ImageLoaderService.class, () -> shown(view(id), R.id.info_text));
        assertEquals(string(R.string.image_load_error_text), text(view(id), R.id.info_text).toString());
    }

    @Test
    public void pdfWidgetShowsPagesInListAndSinglePageStyle() throws Exception {
        int id = addWidgetShowing(pdf(folder("p"), "d.pdf", 3));
        // In the default list style each of the three pages is a row, each bitmap expected 300
        // wide.
        List<View> pages = rows(id, PdfWidgetListViewsService.class, R.id.page_list);
        assertEquals(3, pages.size());
        for (View page : pages) {
            assertEquals(300, bitmap(page, R.id.image).getWidth());
        }
        // The page style is an app-wide setting in appSettings, unlike the per-widget options, and
        // takes effect on the next update.
        appSettings().edit()
                .putString(string(R.string.pdf_view_style_preference_key), string(R.string.pdf_view_style_preference_value_single_page)).commit();
        WidgetUpdater.updateWidget(app(), id);
        idle();
        assertEquals("1/3", text(view(id), R.id.page_index).toString());
        // The next button moves the index from 1/3 to 2/3.
        click(view(id), R.id.next_page_button);
        assertEquals("2/3", text(view(id), R.id.page_index).toString());
    }

    @Test
    public void folderRowOfPdfGetsPageThumbnail() throws Exception {
        File folder = folder("p");
        File pdf = pdf(folder, "d.pdf", 3);
        int id = addWidgetShowing(folder);
        // The folder holds only the PDF, so row 0 is its row and must show a thumbnail bitmap.
        View row = rows(id, FolderWidgetViewsService.class, R.id.file_list).get(0);
        assertTrue(shown(row, R.id.image));
        assertNotNull(bitmap(row, R.id.image));
        // LEGACY graphics decodes any bytes, so only Glide's own load shows the PDF's page size.
        Bitmap[] page = new Bitmap[1];
        // submit().get() blocks, so the load runs on its own thread; an AssertionError thrown
        // there ends only that thread, leaving page[0] null for the check below.
        Thread loader = new Thread(() -> {
            try {
                page[0] = Glide.with(app()).asBitmap().load(pdf).submit().get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        loader.start();
        waitFor(() -> !loader.isAlive());
        assertEquals(792, page[0].getHeight());
    }

    @Test
    public void pdfWidgetShowsInvalidTextForNonPdf() throws Exception {
        // A .pdf name with plain text content gives the invalid-PDF message.
        int id = addWidgetShowing(file(folder("p"), "x.pdf", "plain text"));
        assertEquals(string(R.string.invalid_pdf_text), text(view(id), R.id.info_text).toString());
        assertTrue(shown(view(id), R.id.info_text));
    }

    @Test
    public void refreshServiceRedrawsWidgetWhenItsFileChanges() throws Exception {
        File file = file(folder("r"), "e.txt", "");
        int id = addWidgetShowing(file);
        // Delivers the RefreshService starts queued so far, before the file changes.
        feedRefresh();
        // No explicit update follows this write, so the redraw can only come from the service's
        // watch; waitFor polls because it arrives asynchronously.
        file(folder("r"), "e.txt", "hello");
        waitFor(() -> !shown(view(id), R.id.info_text));
        assertFalse(shown(view(id), R.id.info_text));
        assertEquals("hello", text(rows(id, TextWidgetViewsService.class, R.id.text_list).get(0), R.id.text).toString());
    }

    @Test
    public void refreshServiceSharesOneWatchPerFolder() throws Exception {
        File folder = folder("r");
        File file = file(folder, "e.txt", "");
        int first = addWidgetShowing(file);
        int second = addWidgetShowing(file(folder, "f.txt", "x"));
        // Both widgets show files in the same folder, so after this feed the service watches that
        // folder for both.
        feedRefresh();
        RefreshService.sendStopWatching(app(), second);
        feedRefresh();
        // Stopping the second widget must not stop the service while the first still watches the
        // folder.
        assertFalse(shadowOf(refresh.get()).isStoppedBySelf());
        // The first widget still redraws after a change, so the shared folder watch survived the
        // second widget's stop.
        file(folder, "e.txt", "hello");
        waitFor(() -> !shown(view(first), R.id.info_text));
        assertFalse(shown(view(first), R.id.info_text));
        RefreshService.sendStopWatching(app(), first);
        feedRefresh();
        // After the last watching widget stops, the service stops itself.
        assertTrue(shadowOf(refresh.get()).isStoppedBySelf());
    }

    @Test
    public void packageReplacedUpgradesWidgetOptionsOncePerVersion() throws Exception {
        File folder = folder("m");
        int first = addWidgetShowing(folder);
        int second = addWidgetShowing(folder);
        String compact = string(R.string.widget_use_compact_items_preference_key);
        String gallery = string(R.string.widget_gallery_size_preference_key);
        String large = string(R.string.widget_gallery_size_preference_value_large);
        // Writes the app-level "use_compact_list_items" flag in the "settings" file, which the
        // upgrade is expected to turn into a per-widget option.
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("use_compact_list_items", true).commit();
        widgetOptions(second).edit().putString(gallery, large).commit();
        assertFalse(widgetOptions(first).contains(compact));
        // The package-replaced broadcast copies the flag into each widget's options and gives a
        // gallery size of small only to widgets without one, so the second keeps large.
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        idle();
        assertTrue(widgetOptions(first).getBoolean(compact, false));
        assertEquals(string(R.string.widget_gallery_size_preference_value_small), widgetOptions(first).getString(gallery, null));
        assertEquals(large, widgetOptions(second).getString(gallery, null));
        // Removing the option and sending the broadcast again checks that the upgrade does not run
        // a second time for the same version.
        widgetOptions(first).edit().remove(compact).commit();
        // With views recreated on every update, the same view object afterwards shows that no
        // update ran at all.
        widgets().setAlwaysRecreateViewsDuringUpdate(true);
        View before = view(first);
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        idle();
        assertFalse(widgetOptions(first).contains(compact));
        assertSame(before, view(first));
    }
}
