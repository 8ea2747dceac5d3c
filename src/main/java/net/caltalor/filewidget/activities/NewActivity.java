/*
 * Creates a new folder or .txt file inside a parent folder. The parent is a widget's folder when
 * the intent carries a widget id, or otherwise the path in EXTRA_PARENT_PATH. onCreate starts
 * PermissionActivity for write access as request 1; on success UpgradeActivity runs as request 2,
 * and only its OK shows the CreateFolderDialog. The dialog's callbacks create the entry, refresh
 * widgets listing the parent and return the new absolute path as EXTRA_CREATED_PATH.
 */
package net.caltalor.filewidget.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.WidgetConfig;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.WidgetStore;
import net.caltalor.filewidget.WidgetUpdater;
import net.caltalor.filewidget.files.FileOperations;
import net.caltalor.filewidget.files.FileUtils;

public class NewActivity extends AppCompatActivity implements CreateFolderDialog.NameListener {
  private File parentFolder;
  private boolean allowTextFiles;
  private WidgetStore store;
  /**
   * Stays null when launched by path, and then the created entry is tied to no widget.
   */
  private WidgetConfig widgetInfo = null;

  @Override
  public boolean onCreateFolder(String name) {
    // The boolean goes back to CreateFolderDialog; each failure path shows a toast and leaves both
    // result and the activity result untouched.
    boolean result = false;
    if (name.isEmpty()) {
      Toast.makeText(this, R.string.missing_name_error, Toast.LENGTH_SHORT).show();
    } else {
      File newFolder = new File(parentFolder, name);
      if (newFolder.exists()) {
        Toast.makeText(this, String.format(getString(R.string.new_folder_exists), newFolder.getName()), Toast.LENGTH_SHORT).show();
      } else {
        FileOperations fileOperations = new FileOperations(this);
        if (!fileOperations.makeDirectory(newFolder)) {
          Toast.makeText(this, String.format(getString(R.string.new_folder_error),
                                             newFolder.getName()), Toast.LENGTH_SHORT).show();
        } else {
          // Widgets that list the parent folder are redrawn so the new folder shows in them.
          WidgetUpdater.updateWidgetsForPath(this, parentFolder.getAbsolutePath(), false);
          // When launched for a widget, that widget is pointed at the new folder: the path is set,
          // the config saved to the store, then refreshed.
          if (widgetInfo != null) {
            widgetInfo.setPath(newFolder.getPath());
            store.saveConfig(widgetInfo);
            widgetInfo.refresh(this);
          }
          result = true;
          Intent data = new Intent();
          data.putExtra("EXTRA_CREATED_PATH", newFolder.getAbsolutePath());
          setResult(RESULT_OK, data);
        }
      }
    }
    return result;
  }

  @Override
  public boolean onCreateTextFile(String name) {
    boolean result = false;
    if (name.isEmpty()) {
      Toast.makeText(this, R.string.missing_name_error, Toast.LENGTH_SHORT).show();
    } else {
      File newFile = new File(parentFolder, name);
      // The existence check below runs on the name after FileUtils.withExtension has applied .txt,
      // which is the same name createFile receives.
      newFile = FileUtils.withExtension(newFile, ".txt");
      if (newFile.exists()) {
        Toast.makeText(this, String.format(getString(R.string.new_text_file_exists), newFile.getName()), Toast.LENGTH_SHORT).show();
      } else {
        FileOperations fileOperations = new FileOperations(this);
        if (!fileOperations.createFile(newFile)) {
          Toast.makeText(this, String.format(getString(R.string.new_text_file_error),
                                             newFile.getName()), Toast.LENGTH_SHORT).show();
        } else {
          WidgetUpdater.updateWidgetsForPath(this, parentFolder.getAbsolutePath(), false);
          // Only creation for a widget opens the new text file at once; a caller that passed a
          // path just gets the path back.
          if (widgetInfo != null) {
            fileOperations.openFile(newFile);
          }
          result = true;
          Intent data = new Intent();
          data.putExtra("EXTRA_CREATED_PATH", newFile.getAbsolutePath());
          setResult(RESULT_OK, data);
        }
      }
    }
    return result;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 1 is the write-permission check and request 2 the upgrade check, both started from
    // this activity.
    switch (requestCode) {
      case 1:
        switch (resultCode) {
          case RESULT_OK:
            // Permission granted leads on to the upgrade gate; UpgradeActivity shows this message
            // only when it finds no premium purchase.
            startActivityForResult(UpgradeActivity.createIntentWithMessage(this, false, false, "Upgrade to enable folder and text file creation and other file management features."), 2);
            break;
          // PermissionActivity returns RESULT_FIRST_USER when the parent path no longer exists.
          case RESULT_FIRST_USER:
            Toast.makeText(this, "\"" + parentFolder.getName() + "\" no longer exists", Toast.LENGTH_SHORT).show();
            finish();
            break;
          default:
            finish();
            break;
        }
        break;
      case 2:
        // Only a confirmed upgrade shows the name dialog; allowTextFiles, read from
        // EXTRA_ALLOW_TEXT_FILES and false by default, is handed to it.
        if (resultCode == RESULT_OK) {
            CreateFolderDialog dialog = CreateFolderDialog.newInstance(allowTextFiles);
            dialog.show(getSupportFragmentManager(), CreateFolderDialog.class.getName());
        } else {
          finish();
        }
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A widget id takes precedence over EXTRA_PARENT_PATH; with neither present the activity
    // throws.
    if (WidgetIntents.hasWidgetId(getIntent())) {
      store = AppFactory.createWidgetStore(this);
      widgetInfo = store.getConfig(WidgetIntents.getWidgetId(getIntent()));
      parentFolder = widgetInfo.getFile();
    } else {
      String parentPath = getIntent().getStringExtra("EXTRA_PARENT_PATH");
      if (parentPath == null) {
        throw new RuntimeException("Parent path required");
      }
      parentFolder = new File(parentPath);
    }
    allowTextFiles = getIntent().getBooleanExtra("EXTRA_ALLOW_TEXT_FILES", false);
    Intent intent = PermissionActivity.createWriteIntent(this, parentFolder);
    // A recreated activity already has the flow under way, or its name dialog restored.
    if (savedInstanceState == null) {
      startActivityForResult(intent, 1);
    }
  }
}
