package net.caltalor.filewidget;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's part in the tests: it adds widgets through the AppWidgetManager, fills their
 * collections from the app's own RemoteViewsService factories as a launcher does, clicks their
 * views, and runs the services the app starts.
 */
public final class HomeScreen {
    private HomeScreen() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /**
     * Adds a widget 300dp wide; the app's onUpdate draws it.
     */
    public static int addWidget() {
        int widgetId = widgets().createWidget(WidgetProvider.class, R.layout.setup_widget);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 300);
        AppWidgetManager.getInstance(app()).updateAppWidgetOptions(widgetId, options);
        idle();
        return widgetId;
    }

    /**
     * Adds a widget and sets it up on the path, as a pick in the chooser does.
     */
    public static int addWidgetShowing(File path) {
        int widgetId = addWidget();
        WidgetStore store = AppFactory.createWidgetStore(app());
        WidgetConfig config = store.getConfig(widgetId);
        config.setPath(path.getPath());
        config.setSetupComplete(true);
        store.saveConfig(config);
        WidgetUpdater.updateWidget(app(), widgetId);
        idle();
        return widgetId;
    }

    public static View view(int widgetId) {
        return widgets().getViewFor(widgetId);
    }

    public static String path(int widgetId) {
        return AppFactory.createWidgetStore(app()).getConfig(widgetId).getPath();
    }

    public static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    public static String string(int id, Object... args) {
        return app().getString(id, args);
    }

    /**
     * The app's settings file, as SharedPrefsSettings names it.
     */
    public static SharedPreferences appSettings() {
        return app().getSharedPreferences(string(R.string.preference_file_name), 0);
    }

    /**
     * The widget's own options file, as WidgetPreferences names it.
     */
    public static SharedPreferences widgetOptions(int widgetId) {
        return app().getSharedPreferences(string(R.string.widget_preference_file_name, widgetId), 0);
    }

    public static List<String> fileNames(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            names.add(text(row, R.id.file_name).toString());
        }
        return names;
    }

    public static boolean shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    /**
     * Fills the widget's collection view with the rows that the service's factory gives, as the
     * launcher's adapter does, and returns them.
     */
    public static List<View> rows(int widgetId, Class<? extends RemoteViewsService> serviceClass, int collectionId) {
        Intent intent = new Intent(app(), serviceClass);
        WidgetIntents.putWidgetId(intent, widgetId);
        final RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(serviceClass, intent).create().get().onGetViewFactory(intent);
        final List<View> rows = new ArrayList<>();
        // The launcher calls the factory on a binder thread, never on the main one.
        final List<RemoteViews> remoteRows = new ArrayList<>();
        Thread binder = new Thread(new Runnable() {
            @Override
            public void run() {
                factory.onCreate();
                factory.onDataSetChanged();
                for (int position = 0; position < factory.getCount(); position++) {
                    remoteRows.add(factory.getViewAt(position));
                }
            }
        });
        binder.start();
        waitFor(() -> !binder.isAlive());
        for (RemoteViews row : remoteRows) {
            // Marks the views as a collection row, as the launcher's adapter does, so that their
            // fill-in intents are bound.
            ReflectionHelpers.callInstanceMethod(row, "addFlags", ClassParameter.from(int.class, 2));
            rows.add(row.apply(app(), new FrameLayout(app())));
        }
        AbsListView collection = (AbsListView) view(widgetId).findViewById(collectionId);
        collection.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rows.get(position);
            }
        });
        collection.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        collection.layout(0, 0, 600, 20000);
        idle();
        return rows;
    }

    /**
     * Clicks a view in a collection row: the row itself is an item click, a view inside it a plain
     * click, as on the home screen.
     */
    public static void clickRow(int widgetId, int collectionId, List<View> rows, int position, int viewId) {
        View row = rows.get(position);
        View target = row.findViewById(viewId);
        if (target == row) {
            AbsListView collection = (AbsListView) view(widgetId).findViewById(collectionId);
            collection.performItemClick(row, position, position);
        } else {
            target.performClick();
        }
        idle();
    }

    /**
     * Runs every start of the service that the app asked for so far, then waits until done holds.
     */
    public static void runStartedServices(Class<? extends Service> serviceClass, BooleanSupplier done) {
        List<Intent> starts = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (serviceClass.getName().equals(intent.getComponent().getClassName())) {
                starts.add(intent);
            }
        }
        int startId = 1;
        for (Intent start : starts) {
            Robolectric.buildService(serviceClass, start).create().startCommand(0, startId++);
        }
        waitFor(done);
    }

    /**
     * Idles the main looper until the condition holds, for work that ends on other threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File folder(String path) {
        File folder = new File(Environment.getExternalStorageDirectory(), path);
        folder.mkdirs();
        return folder;
    }

    public static File file(File folder, String name, String content) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * A PNG image of the given size.
     */
    public static File image(File folder, String name, int width, int height) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A PDF of the given number of US Letter pages.
     */
    public static File pdf(File folder, String name, int pages) throws IOException {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /Count " + pages + " >> endobj\n");
        for (int page = 0; page < pages; page++) {
            pdf.append(page + 2).append(" 0 obj << /Type /Page /Parent 1 0 R /MediaBox [0 0 612 792] >> endobj\n");
        }
        return file(folder, name, pdf.append("%%EOF\n").toString());
    }
}
