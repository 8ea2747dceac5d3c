/*
 * Returns a TextListViewsFactory bound to the widget id read from the binding intent, one factory
 * per request.
 */
package net.caltalor.filewidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TextWidgetViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int widgetId = WidgetIntents.getWidgetId(intent);
        return new TextListViewsFactory(this, widgetId);
    }
}
