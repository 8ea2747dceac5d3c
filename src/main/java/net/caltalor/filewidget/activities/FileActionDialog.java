package net.caltalor.filewidget.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.b;

import java.io.File;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.data.TitleFormatterProvider;
import net.caltalor.filewidget.theme.Theme;

/**
 * Offers the actions for the file named in the host intent and forwards each choice. The host must
 * implement FileActionListener.
 */
public class FileActionDialog extends l implements DialogInterface.OnClickListener {

  public interface FileActionListener {
    void onDisplay();
    void onShare();
    void onMove();
    void onCopy();
    void onRename();
    void onDelete();
  }

  private FileActionListener listener;
  private FileActionMenu menu;

  @Override
  public void a(Context context) {
    super.a(context);

    if (context instanceof FileActionListener) {
      listener = (FileActionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement " + FileActionListener.class.toString());
    }
  }

  @Override
  public Dialog c(Bundle savedInstanceState) {
    Theme theme = AppFactory.createPageSource(j()).getTheme();
    TitleFormatterProvider titleFormatterProvider = AppFactory.getSettings(j());
    File file = WidgetIntents.getFile(k().getIntent());
    // The menu is kept in a field so onClick maps the index against the same list that produced
    // the labels.
    menu = FileActionMenu.forFile(file);

    b.a_2 builder = new b.a_2(theme.wrapContext(j()));
    builder.a(titleFormatterProvider.getExtensionStripper().stripExtension(file.getName()));
    // Labels and actions come from one menu, so `which` indexes both.
    builder.a(menu.getLabels(l()), this);
    return builder.b();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // `which` is the row position. A value outside the menu throws.
    switch (menu.getAction(which)) {
      case DISPLAY:
        listener.onDisplay();
        break;
      case SHARE:
        listener.onShare();
        break;
      case MOVE:
        listener.onMove();
        break;
      case COPY:
        listener.onCopy();
        break;
      case RENAME:
        listener.onRename();
        break;
      case DELETE:
        listener.onDelete();
        break;
      default:
    }
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);

    Activity activity = k();
    // Every dismissal, including one after a choice, finishes the host activity.
    if (activity != null) {
      activity.finish();
    }
  }

}
