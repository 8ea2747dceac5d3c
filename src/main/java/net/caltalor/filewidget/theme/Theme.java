/*
 * The contract for a widget look: map resource IDs to theme variants, apply the theme to a context
 * or wrap a context with it, and build styled RemoteViews.
 */
package net.caltalor.filewidget.theme;

import android.content.Context;
import android.widget.RemoteViews;

public interface Theme {
    int resolveResource(int resId);

    void applyDefaultTheme(Context context);

    void applyThemeResource(Context context, int themeResId);

    Context wrapContext(Context baseContext);

    RemoteViews inflateLayout(Context context, int layout);
}
