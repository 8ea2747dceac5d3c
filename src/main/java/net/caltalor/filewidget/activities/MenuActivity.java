/*
 * Looks up a widget's stored configuration from the widget id in the launching intent, then shows
 * a RecentItemDialog. The dialog's choices call back into this activity to share the widget's
 * file, refresh the widget, pick another file through ChooseActivity or open the widget's options
 * screen. onCreate must fill widgetId and file before any callback runs, since every callback
 * reads them.
 */
package net.caltalor.filewidget.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.WidgetConfig;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.WidgetStore;
import net.caltalor.filewidget.WidgetUpdater;
import net.caltalor.filewidget.files.FileUtils;

/**
 * Shows the menu dialog for one widget. Every RecentItemListener callback acts on the widgetId and file
 * loaded in onCreate.
 */
public class MenuActivity extends AppCompatActivity implements RecentItemDialog.RecentItemListener {
  private int widgetId;
  private File file;


  @Override
  public void onShare() {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    String mimeType = FileUtils.getMimeType(file);
    shareIntent.setType(mimeType);
    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_dialogue_title, file.getName())));
  }

  @Override
  public void onRefresh() {
    WidgetUpdater.updateWidget(this, widgetId);
  }

  @Override
  public void onChange() {
    Intent chooserIntent = ChooseActivity.newIntent(this, widgetId, false);
    startActivity(chooserIntent);
  }

  @Override
  public void onOptions() {
    WidgetOptionsActivity.launch(this, widgetId);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WidgetStore widgetInfoMap = AppFactory.createWidgetStore(this);
    WidgetConfig info = widgetInfoMap.getConfig(WidgetIntents.getWidgetId(getIntent()));
    // Id and file come from the stored config rather than straight from the intent, so every
    // callback acts on what the store holds.
    widgetId = info.getWidgetId();
    file = info.getFile();
    // A recreated activity gets its dialog back from the fragment manager.
    if (savedInstanceState == null) {
      RecentItemDialog dialog = new RecentItemDialog();
      dialog.show(getSupportFragmentManager(), RecentItemDialog.class.getName());
    }
  }
}
