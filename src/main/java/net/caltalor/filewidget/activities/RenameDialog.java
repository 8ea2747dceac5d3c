package net.caltalor.filewidget.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.b;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.File;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.data.FileExtensionStripper;

/**
 * Prompts for a new name for the file in the host intent. The dialog closes only when the listener
 * accepts the name.
 */
public class RenameDialog extends l {

  public interface RenameListener {
    boolean onRename(String text);
  }

  private RenameListener listener;
  private EditText nameField;

  @Override
  public void a(Context context) {
    super.a(context);

    if (context instanceof RenameListener) {
      listener = (RenameListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement " + RenameListener.class.toString());
    }
  }

  @Override
  public Dialog c(Bundle savedInstanceState) {
    Context themedContext = AppFactory.createPageSource(j()).getTheme().wrapContext(j());
    File file = WidgetIntents.getFile(k().getIntent());

    View view = View.inflate(themedContext, R.layout.rename_dialogue, null);
    nameField = (EditText) view.findViewById(R.id.name);
    // Pre-fills the full name but selects only up to the stripped length. If the stripper removes
    // ".txt" from "notes.txt", range 0..5 selects "notes", so typing keeps the extension.
    nameField.setText(file.getName());
    FileExtensionStripper stripper = new FileExtensionStripper(false);
    nameField.setSelection(0, stripper.stripExtension(file.getName()).length());

    final b dialog = new b.a_2(themedContext)
        .a(a(R.string.rename_dialogue_title))
        .b(view)
        .a(a(R.string.rename_dialogue_rename_button_text), null)
        .b(a(R.string.dialogue_cancel_button_text), null)
        .b();

    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        // The handler is replaced once the dialog is shown, so a rejected name leaves the dialog
        // open.
        dialog.a(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {

            // The name is trimmed and may be empty. The listener decides.
            String name = nameField.getText().toString().trim();
            if (listener.onRename(name)) {
              dialog.dismiss();
            }
          }
        });
      }
    });

    Window window = dialog.getWindow();
    if (window != null) {
      // Requests the soft keyboard as soon as the dialog opens.
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);

    Activity activity = k();
    if (activity != null) {
      activity.finish();
    }
  }

}
