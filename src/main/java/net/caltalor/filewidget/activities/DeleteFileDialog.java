/*
 * Confirms deleting the file named in the hosting activity's intent and reports a confirmed delete
 * to the host, which must implement DeleteListener. The dialog title is the file name as shaped by
 * the settings' extension stripper, and the message depends on whether the path is a directory.
 * However the dialog closes, onDismiss finishes the hosting activity.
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
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.theme.Theme;

public class DeleteFileDialog extends DialogFragment implements DialogInterface.OnClickListener {

  public interface DeleteListener {
    void onDeleteConfirmed();
  }

  private DeleteListener listener;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof DeleteListener) {
      listener = (DeleteListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement " + DeleteListener.class.toString());
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Theme theme = AppFactory.createThemeProvider(getContext()).getTheme();
    Settings settings = AppFactory.getSettings(getContext());
    // Reads the target from the activity's intent, so the host must be started with an intent that
    // WidgetIntents can read a file from.
    File file = WidgetIntents.getFile(getActivity().getIntent());
    AlertDialog.Builder builder = new AlertDialog.Builder(theme.wrapContext(getContext()));
    builder.setTitle(settings.getExtensionStripper().stripExtension(file.getName()));
    builder.setMessage(file.isDirectory() ?
        getString(R.string.delete_dialogue_delete_folder_message)
        : getString(R.string.delete_dialogue_delete_file_message));
    builder.setPositiveButton(getString(R.string.delete_dialogue_delete_button_text), this);
    // With a null listener, cancel only closes the dialog, and the activity is still finished
    // through onDismiss.
    builder.setNegativeButton(getString(R.string.dialogue_cancel_button_text), null);
    return builder.create();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // Only the positive button reaches the listener; the cancel button has no handler here.
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        listener.onDeleteConfirmed();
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
