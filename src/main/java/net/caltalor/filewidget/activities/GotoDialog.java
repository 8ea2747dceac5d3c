package net.caltalor.filewidget.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.b;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.theme.Theme;

/**
 * Lets the user pick a storage location. The host receives only the row index.
 */
public class GotoDialog extends l implements DialogInterface.OnClickListener {

  public interface GotoListener {
    void onLocationPicked(int index);
  }

  private GotoListener listener;

  @Override
  public void a(Context context) {
    super.a(context);

    if (context instanceof GotoListener) {
      listener = (GotoListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement " + GotoListener.class.toString());
    }
  }

  @Override
  public Dialog c(Bundle savedInstanceState) {
    Theme theme = AppFactory.createPageSource(j()).getTheme();
    // Only locations whose directory exists right now are listed.
    StorageLocations locations = StorageLocations.availableLocations(j());
    b.a_2 builder = new b.a_2(theme.wrapContext(j()));
    builder.a(a(R.string.goto_dialogue_title));
    builder.a(locations.getLabels(l()), this);
    return builder.b();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // The index is a position in the filtered list, not an enum ordinal. With no SD card, index 1
    // means DOWNLOADS.
    listener.onLocationPicked(which);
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
