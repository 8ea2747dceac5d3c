/*
 * Gives the collection host a new FileListRemoteViewsFactory for the widget id carried in the
 * binding intent.
 */
package net.caltalor.filewidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class FolderWidgetViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int widgetId = WidgetIntents.getWidgetId(intent);
        return new FileListRemoteViewsFactory(this, widgetId);
    }
}
