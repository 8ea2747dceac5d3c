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
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.data.TitleFormatterProvider;
import net.caltalor.filewidget.theme.Theme;

/**
 * Confirms deletion of the file named in the host activity's intent. Any dismissal finishes that
 * activity.
 */
public class DeleteFileDialog extends l implements DialogInterface.OnClickListener {

  public interface DeleteListener {
    void onDeleteConfirmed();
  }

  private DeleteListener listener;

  @Override
  public void a(Context context) {
    super.a(context);

    if (context instanceof DeleteListener) {
      listener = (DeleteListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement " + DeleteListener.class.toString());
    }
  }

  @Override
  public Dialog c(Bundle savedInstanceState) {
    Theme theme = AppFactory.createPageSource(j()).getTheme();
    TitleFormatterProvider titleFormatterProvider = AppFactory.getSettings(j());
    File file = WidgetIntents.getFile(k().getIntent());
    b.a_2 builder = new b.a_2(theme.wrapContext(j()));
    // The title is the file name with its extension stripped by the settings' stripper.
    builder.a(titleFormatterProvider.getExtensionStripper().stripExtension(file.getName()));
    builder.b(file.isDirectory() ?
        a(R.string.delete_dialogue_delete_folder_message)
        : a(R.string.delete_dialogue_delete_file_message));
    builder.a(a(R.string.delete_dialogue_delete_button_text), this);
    // Cancel has no handler. It only dismisses the dialog, which still finishes the activity
    // through onDismiss.
    builder.b(a(R.string.dialogue_cancel_button_text), null);
    return builder.b();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        // Only the delete button reaches the listener. Every other value does nothing.
        listener.onDeleteConfirmed();
      default:
    }
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);

    Activity activity = k();
    // The activity is null once the fragment is detached, so finish is skipped then.
    if (activity != null) {
      activity.finish();
    }
  }
}
