package net.caltalor.filewidget.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.WidgetConfig;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.WidgetStore;
import net.caltalor.filewidget.WidgetUpdater;

/**
 * Shows the go-to dialog for one widget and moves the widget to the picked storage location. The
 * dialog finishes this activity when it is dismissed.
 */
public class GotoActivity extends AppCompatActivity implements GotoDialog.GotoListener {
  private WidgetStore store;
  private WidgetConfig config;


  @Override
  public void onLocationPicked(int index) {
    // The index is a row of the dialog's list, which is built from the same available locations.
    File directory = StorageLocations.availableLocations(this).getDirectory(index);
    config.setPath(directory.getPath());
    store.saveConfig(config);
    WidgetUpdater.updateWidget(this, config.getWidgetId());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    store = AppFactory.createWidgetStore(this);
    config = store.getConfig(WidgetIntents.getWidgetId(getIntent()));
    // A recreated activity gets its dialog back from the fragment manager.
    if (savedInstanceState == null) {
      GotoDialog dialog = new GotoDialog();
      dialog.show(getSupportFragmentManager(), GotoDialog.class.getName());
    }
  }
}
