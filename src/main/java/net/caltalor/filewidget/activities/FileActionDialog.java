/*
 * Shows a list of actions for the file named in the hosting activity's intent and forwards the
 * chosen one to the host, which must implement FileActionListener. onCreateDialog builds a
 * FileActionMenu for the file, uses its labels as the list items and keeps the menu in a field.
 * onClick then maps the tapped position back through that same menu to an action. Closing the
 * dialog finishes the hosting activity.
 */
package net.caltalor.filewidget.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.io.File;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.theme.Theme;

public class FileActionDialog extends DialogFragment implements DialogInterface.OnClickListener {

  public interface FileActionListener {
    void onDisplay();
    void onShare();
    void onMove();
    void onCopy();
    void onRename();
    void onDelete();
  }

  private FileActionListener listener;
  /**
   * Kept from onCreateDialog so that onClick resolves positions against the same ordered list
   * whose labels were shown.
   */
  private FileActionMenu menu;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof FileActionListener) {
      listener = (FileActionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement " + FileActionListener.class.toString());
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Theme theme = AppFactory.createThemeProvider(getContext()).getTheme();
    Settings settings = AppFactory.getSettings(getContext());
    File file = WidgetIntents.getFile(getActivity().getIntent());
    // The action set depends on the file: display is offered only when the file is previewable,
    // and share only for regular files.
    menu = FileActionMenu.forFile(file);

    AlertDialog.Builder builder = new AlertDialog.Builder(theme.wrapContext(getContext()));
    builder.setTitle(settings.getExtensionStripper().stripExtension(file.getName()));
    builder.setItems(menu.getLabels(getResources()), this);
    return builder.create();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // The position is an index into the filtered list, not the enum ordinal. For a directory that
    // is not previewable, position 0 is MOVE.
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

    Activity activity = getActivity();
    if (activity != null) {
      activity.finish();
    }
  }

}
