/*
 * Lets the user rename the file named in the hosting activity's intent and passes the trimmed new
 * name to the host, which must implement RenameListener. The field starts with the current name,
 * with the part before the extension selected. The rename button's handler is installed once the
 * dialog is shown, so a false return from onRename keeps the dialog open for another try. Cancel
 * and every other dismissal finish the hosting activity.
 */
package net.caltalor.filewidget.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.File;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.settings2.ExtensionStripper;

public class RenameDialog extends DialogFragment {

  public interface RenameListener {
    boolean onRename(String newName);
  }

  private RenameListener listener;
  /**
   * Kept as a field so the rename click handler can read the text the user typed.
   */
  private EditText nameField;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof RenameListener) {
      listener = (RenameListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement " + RenameListener.class.toString());
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context themedContext = AppFactory.createThemeProvider(getContext()).getTheme().wrapContext(getContext());
    File file = WidgetIntents.getFile(getActivity().getIntent());

    View view = View.inflate(themedContext, R.layout.rename_dialogue, null);
    nameField = (EditText) view.findViewById(R.id.name);
    nameField.setText(file.getName());
    ExtensionStripper stripper = new ExtensionStripper(false);
    // The selection runs from 0 to the length of the stripped name. If the stripper turns
    // "report.txt" into "report", characters 0 to 6 are selected, so typing replaces only the base
    // name.
    nameField.setSelection(0, stripper.stripExtension(file.getName()).length());

    final AlertDialog dialog = new AlertDialog.Builder(themedContext)
        .setTitle(getString(R.string.rename_dialogue_title))
        .setView(view)
        .setPositiveButton(getString(R.string.rename_dialogue_rename_button_text), null)
        .setNegativeButton(getString(R.string.dialogue_cancel_button_text), null)
        .create();

    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        // The handler is set after show because getButton has no button before then. Replacing the
        // handler also stops the default auto-dismiss.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {

            // Trimmed, so "  draft " is passed as "draft", and an empty field is passed as "".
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
      // Requests the keyboard so the preselected name can be edited straight away.
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    return dialog;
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
