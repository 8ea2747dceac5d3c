package net.caltalor.filewidget.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.WidgetConfig;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.WidgetStore;
import net.caltalor.filewidget.WidgetUpdater;
import net.caltalor.filewidget.actions.ActionFactory;

/**
 * Shows the file actions for the file and widget named in the intent. The dialog's dismissal
 * finishes this activity, so every choice that needs a screen starts its own activity.
 */
public class FileActionActivity extends AppCompatActivity implements FileActionDialog.FileActionListener {
  private int widgetId;
  private File file;

  private void startOperation(String action) {
    Intent intent = new Intent(this, FileOperationActivity.class);
    intent.setAction(action);
    WidgetIntents.putFile(intent, file);
    startActivity(intent);
  }

  @Override
  public void onDisplay() {
    WidgetStore store = AppFactory.createWidgetStore(this);
    WidgetConfig config = store.getConfig(widgetId);
    config.setPath(file.getAbsolutePath());
    store.saveConfig(config);
    WidgetUpdater.updateWidget(this, widgetId);
  }

  @Override
  public void onShare() {
    // The widget's share handler builds the chooser from this broadcast.
    sendBroadcast(ActionFactory.shareFileIntent(this, file.getAbsolutePath()));
  }

  @Override
  public void onMove() {
    startOperation(FileOperationActivity.ACTION_MOVE);
  }

  @Override
  public void onCopy() {
    startOperation(FileOperationActivity.ACTION_COPY);
  }

  @Override
  public void onRename() {
    Intent intent = new Intent(this, RenameActivity.class);
    WidgetIntents.putFile(intent, file);
    startActivity(intent);
  }

  @Override
  public void onDelete() {
    startOperation(FileOperationActivity.ACTION_DELETE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    widgetId = WidgetIntents.getWidgetId(getIntent());
    file = WidgetIntents.getFile(getIntent());
    // A recreated activity gets its dialog back from the fragment manager.
    if (savedInstanceState == null) {
      FileActionDialog dialog = new FileActionDialog();
      dialog.show(getSupportFragmentManager(), FileActionDialog.class.getName());
    }
  }
}
