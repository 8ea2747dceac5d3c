/*
 * Watches the folders that widgets display and refreshes the widgets for a path when something in
 * the folder changes. Requests arrive as start and stop intents built by sendStartWatching and
 * sendStopWatching. widgetPaths maps each widget to its folder, and observers holds one
 * FileObserver per folder, shared by all widgets on it, so an observer stops only when its last
 * widget leaves. The service stops itself when refresh is turned off in settings or no observers
 * remain.
 */
package net.caltalor.filewidget;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.caltalor.filewidget.files.StorageVolumes;
import net.caltalor.filewidget.settings2.Settings;

public class RefreshService extends Service {
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, String> widgetPaths = new HashMap< >();
    private final Map<String, WatchObserver> observers = new HashMap< >();

    private Settings settings;

    /**
     * Drops the widget's entry and stops the folder's observer only when no other widget still
     * maps to that folder.
     */
    private void unwatchWidget(int widgetId) {
        String path = widgetPaths.remove(widgetId);
        if(path == null)
            return;

        if(widgetPaths.containsValue(path))
            return;

        WatchObserver observer = observers.remove(path);
        if(observer != null) {
            observer.stopWatching();
        }
    }

    private void watchWidget(int widgetId, String watchForPath) {
        // A file is watched through its parent folder; a path with no parent just ends any earlier
        // watch for the widget.
        File path = new File(watchForPath);
        if(!path.isDirectory()) {
            path = path.getParentFile();
            if(path == null) {
                unwatchWidget(widgetId);
                return;
            }
        }

        String folder = path.getAbsolutePath();
        String previousPath = widgetPaths.get(widgetId);

        // Asking again for the same folder does nothing, so repeated start requests never recreate
        // observers.
        if(previousPath != null && previousPath.equals(folder)) {
            return;
        }

        // unwatchWidget must run before put. It removes this widget's entry, so calling it after
        // put would drop the new folder instead of the old one.
        unwatchWidget(widgetId);
        widgetPaths.put(widgetId, folder);

        // An existing observer for the folder is shared; a new one is created and started only for
        // the first widget on that folder.
        WatchObserver observer = observers.get(folder);
        if(observer == null) {
            boolean isRecursive = isWatchable(folder);
            observer = new WatchObserver(folder, isRecursive) {
                @Override
                public void onChange(int event, String path, String moveDestination) {
                    WidgetUpdater.updateWidgetsForPath(RefreshService.this, path, false);

                    // The extra path is the affected entry's absolute path, so widgets showing
                    // that entry refresh as well; it is null when the event carried no name.
                    if(moveDestination != null) {
                        WidgetUpdater.updateWidgetsForPath(RefreshService.this, moveDestination, false);
                    }
                }
            };
            observers.put(folder, observer);
            observer.startWatching();
        }
    }

    public static void sendStopWatching(Context context, int widgetId) {
        Intent intent = new Intent(context, RefreshService.class);
        intent.setAction(ACTION_STOP_WATCHING);
        intent.putExtra(EXTRA_WIDGET_ID, widgetId);
        context.startService(intent);
    }

    public static void sendStartWatching(Context context, int widgetId, String watchForPath) {
        Intent intent = new Intent(context, RefreshService.class);
        intent.setAction(ACTION_START_WATCHING);
        intent.putExtra(EXTRA_WIDGET_ID, widgetId);
        intent.putExtra(EXTRA_WATCH_PATH, watchForPath);
        context.startService(intent);
    }

    /**
     * Below API 21 nothing counts as on storage, so every observer there uses the filtered mode
     * with no warm-up.
     */
    private boolean isWatchable(String path) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File file = new File(path);
            return StorageVolumes.isOnStorage(this, file);
        } else {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = AppFactory.getSettings(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        for(WatchObserver observer : observers.values()) {
            observer.stopWatching();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isEnabled = settings.shouldUseRefreshService();

        if(isEnabled && intent != null) {
            // -1 marks a missing extra; an intent without a widget id throws here instead of being
            // ignored.
            int widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, -1);
            if(widgetId == -1) {
                throw new IllegalArgumentException("Widget ID required");
            }

            if(ACTION_START_WATCHING.equals(intent.getAction())) {
                String watchForPath = intent.getStringExtra(EXTRA_WATCH_PATH);
                if(watchForPath == null) {
                    throw new NullPointerException("Watch path required");
                }

                watchWidget(widgetId, watchForPath);
            } else if(ACTION_STOP_WATCHING.equals(intent.getAction())) {
                unwatchWidget(widgetId);
            }
        }

        // When refresh is off, the service stops even while observers exist, and onDestroy then
        // stops them. When observers remain, START_REDELIVER_INTENT asks the system to restart the
        // service and redeliver the last intent if the process is killed.
        if(!isEnabled || observers.size() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        } else {
            return START_REDELIVER_INTENT;
        }
    }

    private abstract static class WatchObserver extends FileObserver {
        /**
         * The Handler binds to the looper of the thread that builds the observer (the service's
         * main thread here), and its delayed tasks run there.
         */
        private final Handler handler = new Handler();
        /**
         * Cleared one second after construction when the recursive flag is set; without the flag
         * it is never cleared and never read.
         */
        private final AtomicBoolean warmingUp = new AtomicBoolean(true);
        /**
         * Names reported within the last second. A CopyOnWriteArrayList is used because onEvent
         * adds on the observer's own thread while the handler removes on the main thread.
         */
        private final List<String> recentEvents = new CopyOnWriteArrayList< >();
        private final boolean recursive;

        private final String watchPath;

        WatchObserver(String path, boolean recursive) {
            // With the flag off, ACCESS, OPEN, CLOSE_WRITE and CLOSE_NOWRITE are left out of the
            // mask, so merely reading a file in the folder causes no refresh.
            super(path, recursive ? FileObserver.ALL_EVENTS : FileObserver.ALL_EVENTS & ~FileObserver.ACCESS & ~FileObserver.OPEN & ~FileObserver.CLOSE_WRITE & ~FileObserver.CLOSE_NOWRITE);

            watchPath = path;
            this.recursive = recursive;

            if(recursive) {
                // We'll suppress events that occur when watching starts
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        warmingUp.set(false);
                    }
                }, 1000);
            }
        }

        abstract void onChange(int event, String path, String moveDestination);

        @Override
        public void onEvent(int event, final String path) {
            String absolutePath = path != null ? new File(watchPath, path).getAbsolutePath() : null;

            if(!recursive) {
                // Only report events without access, open or close flags
                if((event & (ALL_EVENTS & ~ACCESS & ~OPEN & ~CLOSE_WRITE & ~CLOSE_NOWRITE)) == event) {
                    onChange(event, watchPath, absolutePath);
                }
                return;
            }

            // Keyed by the relative name, so a burst of events on one entry yields one refresh per
            // second; a null name is tracked like any other value.
            if(warmingUp.get() || recentEvents.contains(path)) {
                return;
            }

            recentEvents.add(path);
            onChange(event, watchPath, absolutePath);

            // After one second the name is forgotten, and its next event is reported again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recentEvents.remove(path);
                }
            }, 1000);
        }
    }

    private static final String ACTION_START_WATCHING = "ACTION_START_WATCHING";
    private static final String ACTION_STOP_WATCHING = "ACTION_STOP_WATCHING";
    private static final String EXTRA_WATCH_PATH = "EXTRA_WATCH_PATH";
    private static final String EXTRA_WIDGET_ID = "EXTRA_WIDGET_ID";
}
