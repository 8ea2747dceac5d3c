package net.caltalor.filewidget.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.b;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.WidgetConfig;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.WidgetStore;
import net.caltalor.filewidget.data.TitleFormatterProvider;
import net.caltalor.filewidget.theme.Theme;
import net.caltalor.filewidget.settings.WidgetSettings;

/**
 * Menu for the widget whose id is in the host intent. The host must implement RecentItemListener.
 */
public class RecentItemDialog extends l implements DialogInterface.OnClickListener {

  public interface RecentItemListener {
    void onShare();
    void onRefresh();
    void onChange();
    void onOptions();
  }

  private RecentItemListener listener;
  private ItemMenu menu;

  @Override
  public void a(Context context) {
    super.a(context);

    if (context instanceof RecentItemListener) {
      listener = (RecentItemListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement " + RecentItemListener.class.toString());
    }
  }

  @Override
  public Dialog c(Bundle savedInstanceState) {
    Theme theme = AppFactory.createPageSource(j()).getTheme();
    TitleFormatterProvider titleFormatterProvider = AppFactory.getSettings(j());
    WidgetSettings widgetSettings = AppFactory.createWidgetStore(j());
    WidgetStore widgetStore = AppFactory.createWidgetMap(j());
    int appWidgetId = WidgetIntents.getWidgetId(k().getIntent());
    // A config must exist for appWidgetId, since getFile is called on it directly below.
    WidgetConfig config = widgetStore.getConfig(appWidgetId);
    // The isTitleHidden result is passed as isAppChooser, so SHARE shows only for widgets with
    // that setting on and a regular file.
    menu = ItemMenu.forFile(config.getFile(), widgetSettings.isTitleHidden(appWidgetId));

    b.a_2 builder = new b.a_2(theme.wrapContext(j()));
    builder.a(titleFormatterProvider.getExtensionStripper().stripExtension(config.getFile().getName()));
    builder.a(menu.getLabels(l()), this);
    return builder.b();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // The switch matches by value, so its case order need not follow the menu order.
    switch (menu.getAction(which)) {
      case REFRESH:
        listener.onRefresh();
        break;
      case CHANGE:
        listener.onChange();
        break;
      case SHARE:
        listener.onShare();
        break;
      case OPTIONS:
        listener.onOptions();
        break;
      default:
    }
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);

    Activity activity = k();
    // The activity is null after detach. Otherwise any dismissal finishes it.
    if (activity != null) {
      activity.finish();
    }
  }

}
