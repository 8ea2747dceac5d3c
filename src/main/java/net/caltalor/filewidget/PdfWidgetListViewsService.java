/*
 * Returns a PdfPageViewsFactory bound to the widget id read from the intent, one factory per
 * request.
 */
package net.caltalor.filewidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class PdfWidgetListViewsService extends RemoteViewsService{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int widgetId = WidgetIntents.getWidgetId(intent);
        return new PdfPageViewsFactory(this, widgetId);
    }
}
