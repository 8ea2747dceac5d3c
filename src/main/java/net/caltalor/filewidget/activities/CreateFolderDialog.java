/*
 * Asks the user for a name and passes it to the hosting activity, which must implement
 * NameListener, to create either a folder or, when text files are allowed, a text file.
 * newInstance stores the allowTextFiles flag in the fragment arguments, onCreate reads it back,
 * and onCreateDialog uses it to pick the title and the button set. Button clicks go through
 * bindButton to handleButton, which reads the trimmed name from the dialog's field and forwards it
 * to the listener. A true return closes the dialog, and any dismissal then finishes the hosting
 * activity.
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

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;

public class CreateFolderDialog extends DialogFragment {
  /**
   * Set in onAttach from the host context. handleButton calls it, so button clicks assume the
   * fragment is still attached.
   */
  private NameListener listener;
  private boolean allowTextFiles = false;

  public interface NameListener {
    boolean onCreateFolder(String name);
    boolean onCreateTextFile(String name);
  }

  /**
   * Replaces the button's click handler so that a click no longer closes the dialog by itself; the
   * dialog closes only when handleButton reports true. getButton yields the button only after the
   * dialog has been shown, which is why this runs from the show listener.
   */
  private void bindButton(final AlertDialog dialog, final int which) {
    dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (handleButton(which)) {
          dialog.dismiss();
        }
      }
    });
  }

  private boolean handleButton(int which) {
    // Stays false for any other button id, so an unexpected button leaves the dialog open.
    boolean close = false;
    EditText nameField = (EditText) getDialog().findViewById(R.id.name);
    // Surrounding spaces are dropped, so " notes " reaches the listener as "notes", and an empty
    // field arrives as "".
    String name = nameField.getText().toString().trim();

    switch (which) {
      // The negative button carries the new text file label only when text files are allowed.
      // Otherwise it is the cancel button and is never bound, so it keeps the default closing
      // behaviour.
      case DialogInterface.BUTTON_NEGATIVE:
        close = listener.onCreateTextFile(name);
        break;
      case DialogInterface.BUTTON_POSITIVE:
        close = listener.onCreateFolder(name);
        break;
      default:
    }

    return close;
  }

  public static CreateFolderDialog newInstance(boolean allowTextFiles) {
    CreateFolderDialog f = new CreateFolderDialog();
    Bundle args = new Bundle();
    // The key must match the one read back in onCreate(Bundle).
    args.putBoolean("ALLOW_TEXT_FILES", allowTextFiles);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Fails fast with a RuntimeException when the host cannot receive the name.
    if (context instanceof NameListener) {
      listener = (NameListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement " + NameListener.class.toString());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      allowTextFiles = getArguments().getBoolean("ALLOW_TEXT_FILES");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context themedContext = AppFactory.createThemeProvider(getContext()).getTheme().wrapContext(getContext());

    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext)
        .setView(View.inflate(themedContext, R.layout.new_dialogue, null));

    // With text files allowed, cancel moves to the neutral button so that positive and negative
    // can each create something.
    if (allowTextFiles) {
      builder
        .setTitle(getString(R.string.new_dialogue_title))
        .setPositiveButton(getString(R.string.new_dialogue_new_folder_button_text), null)
        .setNegativeButton(getString(R.string.new_dialogue_new_text_button_text), null)
        .setNeutralButton(getString(R.string.dialogue_cancel_button_text), null);
    } else {
      builder
        .setTitle(getString(R.string.new_folder_dialogue_title))
        .setPositiveButton(getString(R.string.new_folder_dialogue_create_button_text), null)
        .setNegativeButton(getString(R.string.dialogue_cancel_button_text), null);
    }

    final AlertDialog dialog = builder.create();
    // buttons are bound once shown so a rejected name keeps the dialog open
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        bindButton(dialog, DialogInterface.BUTTON_POSITIVE);
        if (allowTextFiles) {
          bindButton(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
      }
    });

    Window window = dialog.getWindow();
    if (window != null) {
      // A visible soft input state brings up the keyboard as soon as the dialog appears, ready for
      // typing the name.
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);

    Activity activity = getActivity();
    if (activity != null) {
      // Every way of closing the dialog, whether a successful create, cancel or back, ends the
      // hosting activity too.
      activity.finish();
    }
  }

}
