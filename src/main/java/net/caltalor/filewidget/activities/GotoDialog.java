/*
 * Lets the user pick one of the storage locations present on the device and hands the chosen
 * position to the host, which must implement GotoListener. The list comes from
 * StorageLocations.availableLocations, so locations whose directory is missing never appear.
 * Closing the dialog finishes the hosting activity.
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
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.theme.Theme;

public class GotoDialog extends DialogFragment implements DialogInterface.OnClickListener {

  public interface GotoListener {
    void onLocationPicked(int index);
  }

  private GotoListener listener;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof GotoListener) {
      listener = (GotoListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement " + GotoListener.class.toString());
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Theme theme = AppFactory.createThemeProvider(getContext()).getTheme();
    // Built fresh each time the dialog is created, so the entries reflect the storage present at
    // that moment.
    StorageLocations locations = StorageLocations.availableLocations(getContext());
    AlertDialog.Builder builder = new AlertDialog.Builder(theme.wrapContext(getContext()));
    builder.setTitle(getString(R.string.goto_dialogue_title));
    builder.setItems(locations.getLabels(getResources()), this);
    return builder.create();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // which is a position among the available locations shown, not a StorageLocation ordinal. With
    // no SD card found and both other directories present, position 1 is DOWNLOADS.
    listener.onLocationPicked(which);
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
