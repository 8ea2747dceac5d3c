package net.caltalor.filewidget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import net.caltalor.filewidget.activities.ChooseActivity;
import net.caltalor.filewidget.activities.FolderChooserFragment;
import net.caltalor.filewidget.activities.SettingsActivity;
import net.caltalor.filewidget.settings2.PdfViewStyle;

import static net.caltalor.filewidget.HomeScreen.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would, outside the normal test run (see the README): the launcher
 * opens SettingsActivity, the home screen adds one widget, and with -Dpath=<folder or file> the
 * widget is set up through the app's own chooser. What a person would see goes to target/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // The user's own choices, as the settings screen and the widget's options would store them.
        if (System.getProperty("theme") != null) {
            appSettings().edit().putString(string(R.string.theme_preference_key), System.getProperty("theme")).commit();
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), SettingsActivity.class.getName());
        Activity launcher = Robolectric.buildActivity(SettingsActivity.class, launch).setup().get();
        save(launcher.getWindow().getDecorView(), 1080, 1920, "launcher.png");
        System.out.println("Launcher screen: target/launcher.png");

        // The user allows storage access when the widget asks for it.
        grantStorage();
        int widgetId = addWidget();
        if (System.getProperty("view") != null) {
            widgetOptions(widgetId).edit()
                    .putString(string(R.string.widget_view_style_preference_key), System.getProperty("view")).commit();
        }
        String path = System.getProperty("path");
        if (path != null && !path.isEmpty()) {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            click(view(widgetId), R.id.setup_button);
            ChooseActivity chooser = Robolectric.buildActivity(ChooseActivity.class,
                    shadowOf(app()).getNextStartedActivity()).setup().get();
            idle();
            // As a user would: go to the folder on the All Files page and tap its button.
            File picked = new File(path).getAbsoluteFile();
            for (android.support.v4.app.Fragment page : chooser.getSupportFragmentManager().getFragments()) {
                if (page instanceof FolderChooserFragment) {
                    ((FolderChooserFragment) page).navigateTo(picked.getPath());
                    idle();
                    if (picked.isDirectory()) {
                        ((Button) page.getView().findViewById(R.id.path_button)).performClick();
                    } else {
                        ((FolderChooserFragment) page).onItemSelected(picked.getPath());
                    }
                }
            }
            idle();
        }

        View widget = view(widgetId);
        List<View> rows = java.util.Collections.emptyList();
        // The collection that the widget set up is the one holding the rows' click template.
        for (int collection : new int[] {R.id.file_list, R.id.file_grid_small, R.id.file_grid_medium,
                R.id.file_grid_large, R.id.text_list, R.id.page_list}) {
            View list = widget.findViewById(collection);
            if (list == null || list.getTag() == null) {
                continue;
            }
            Class<? extends android.widget.RemoteViewsService> service =
                    collection == R.id.text_list ? TextWidgetViewsService.class
                    : collection != R.id.page_list ? FolderWidgetViewsService.class
                    : PdfViewStyle.SINGLE_PAGE.equals(AppFactory.getSettings(app()).getPdfViewStyle())
                    ? PdfWidgetSinglePageViewsService.class : PdfWidgetListViewsService.class;
            rows = rows(widgetId, service, collection);
            // Robolectric connects no adapter itself, so the empty view stood in for the list.
            list.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        }
        System.out.println("Widget:");
        printTexts(widget);
        for (View row : rows) {
            System.out.println("Row:");
            printTexts(row);
        }
        save(widget, 900, 1200, "widget.png");
        System.out.println("Widget screen: target/widget.png");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup && !(view instanceof android.widget.AbsListView)
                && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, int width, int height, String name) throws IOException {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GRAY);
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
