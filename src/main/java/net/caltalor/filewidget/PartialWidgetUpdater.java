/*
 * Applies small RemoteViews changes to one widget through partiallyUpdateAppWidget, each time on a
 * fresh RemoteViews built from the given layout. The widget's view revision is read once at
 * construction. update drops any change once the stored revision differs, so changes meant for an
 * older build never reach a rebuilt widget. updateDelayed posts the same check to run later
 * through a Handler.
 */
package net.caltalor.filewidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Handler;
import android.widget.RemoteViews;

/**
 * Partial updater, applies view updates to a widget as long as its view revision is unchanged.
 */

public class PartialWidgetUpdater
{
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so construction requires
     * a thread that has one.
     */
    private final Handler handler = new Handler();
    private final AppWidgetManager appWidgetManager;
    private final WidgetStore widgetStore;
    private final int widgetId;
    private final int layoutId;
    private final String packageName;
    private final int initialRevision;

    public PartialWidgetUpdater(Context context, int widgetId, int layoutId)
    {
        this.widgetId = widgetId;
        this.layoutId = layoutId;
        this.packageName = context.getPackageName();
        this.widgetStore = AppFactory.createWidgetStore(context);
        this.appWidgetManager = AppWidgetManager.getInstance(context);
        // This fixed baseline is why one instance serves a single view build; after a rebuild,
        // every update it makes is dropped.
        this.initialRevision = widgetStore.getViewRevision(widgetId);
    }

    void setChildVisibility(final int childId, final int visibility)
    {
        this.update(new ViewUpdate()
        {
            @Override
            public void apply(RemoteViews views)
            {
                views.setViewVisibility(childId, visibility);
            }
        });
    }

    public void update(ViewUpdate updateAction)
    {
        int rev = this.widgetStore.getViewRevision(this.widgetId);
        // The revision is checked when the change runs, not when it is posted, so delayed changes
        // are dropped too if a rebuild happens in between.
        if (rev == this.initialRevision) {
            RemoteViews views = new RemoteViews(packageName, layoutId);
            updateAction.apply(views);
            this.appWidgetManager.partiallyUpdateAppWidget(this.widgetId, views);
        }
    }

    void updateDelayed(final ViewUpdate viewUpdate, int delayMillis)
    {
        this.handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                update(viewUpdate);
            }
        }, delayMillis);
    }

    public interface ViewUpdate
    {
        void apply(RemoteViews views);
    }
}
