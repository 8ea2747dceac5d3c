/*
 * Shows the action menu for one widget and forwards the chosen action to the host, which must
 * implement RecentItemListener. The widget is identified by the widget id in the hosting
 * activity's intent. onCreateDialog looks up the widget's stored configuration to get its file and
 * builds an ItemMenu from that file and the widget's title setting. It keeps the menu so that
 * onClick can turn the tapped position back into an action. Closing the dialog finishes the
 * hosting activity.
 */
package net.caltalor.filewidget.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.WidgetConfig;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.WidgetStore;
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.theme.Theme;
import net.caltalor.filewidget.settings.WidgetSettings;

public class RecentItemDialog extends DialogFragment implements DialogInterface.OnClickListener {

  public interface RecentItemListener {
    void onShare();
    void onRefresh();
    void onChange();
    void onOptions();
  }

  private RecentItemListener listener;
  /**
   * Set in onCreateDialog. onClick relies on it, and a click can only arrive after the dialog has
   * been created.
   */
  private ItemMenu menu;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof RecentItemListener) {
      listener = (RecentItemListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement " + RecentItemListener.class.toString());
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Theme theme = AppFactory.createThemeProvider(getContext()).getTheme();
    Settings settings = AppFactory.getSettings(getContext());
    WidgetSettings widgetSettings = AppFactory.createWidgetSettings(getContext());
    WidgetStore widgetStore = AppFactory.createWidgetStore(getContext());
    int appWidgetId = WidgetIntents.getWidgetId(getActivity().getIntent());
    // The configuration supplies the file the widget points at, which is used for both the menu
    // and the title.
    WidgetConfig config = widgetStore.getConfig(appWidgetId);
    // The isTitleHidden result is passed as showShare, so SHARE shows only for widgets with
    // that setting on and a regular file.
    menu = ItemMenu.forFile(config.getFile(), widgetSettings.isTitleHidden(appWidgetId));

    AlertDialog.Builder builder = new AlertDialog.Builder(theme.wrapContext(getContext()));
    // The title is the file name, with its extension handled as the user's settings say.
    builder.setTitle(settings.getExtensionStripper().stripExtension(config.getFile().getName()));
    builder.setItems(menu.getLabels(getResources()), this);
    return builder.create();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // Positions shift with SHARE: without it, position 0 is REFRESH; with it, position 0 is SHARE
    // and REFRESH is at 1.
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

    Activity activity = getActivity();
    if (activity != null) {
      activity.finish();
    }
  }

}
