package net.caltalor.filewidget.shadows;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the home screen's part in partial widget updates, which Robolectric's
 * AppWidgetManager drops: the partial views are applied onto the widget's current view, as a
 * launcher merges them. Registered through src/test/resources/robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        View view = getViewFor(appWidgetId);
        if (view != null) {
            views.reapply(RuntimeEnvironment.getApplication(), view);
        }
    }
}
