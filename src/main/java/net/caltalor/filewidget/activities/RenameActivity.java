/*
 * Renames the file or folder named in the intent. onCreate starts PermissionActivity for write
 * access as request 1; if granted, UpgradeActivity runs as request 2, and only its OK shows the
 * RenameDialog. A successful rename switches stored widget paths from the old to the new absolute
 * path and redraws widgets listing the parent folder.
 */
package net.caltalor.filewidget.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;

import net.caltalor.filewidget.R;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.WidgetUpdater;
import net.caltalor.filewidget.files.FileOperations;

public class RenameActivity extends AppCompatActivity implements RenameDialog.RenameListener {
  private File file;

  
  @Override
  public boolean onRename(String newName) {
    boolean result = false;
    if (newName.isEmpty()) {
      Toast.makeText(this, R.string.missing_name_error, Toast.LENGTH_SHORT).show();
    } else {
      // The target sits in the same parent folder, so existence is checked where the renamed entry
      // would land.
      File newFile = new File(file.getParentFile(), newName);
      if (newFile.exists()) {
        Toast.makeText(this, String.format(getString(R.string.rename_exists), newFile.getName()), Toast.LENGTH_SHORT).show();
      } else {
        FileOperations fileOperations = new FileOperations(this);
        if (!fileOperations.rename(file, newFile.getName())) {
          Toast.makeText(this, String.format(getString(R.string.rename_error), file.getName()), Toast.LENGTH_SHORT).show();
        } else {
          // Stored paths move from the old to the new absolute path before the widgets for the
          // parent folder are redrawn.
          WidgetUpdater.replacePathPrefix(this, file.getAbsolutePath(), newFile.getAbsolutePath());
          WidgetUpdater.updateWidgetsForPath(this, file.getParent(), false);
          result = true;
        }
      }
    }
    return result;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1:
        switch (resultCode) {
          // Permission granted leads on to the upgrade gate; UpgradeActivity shows this message
          // only when it finds no premium purchase.
          case RESULT_OK:
            startActivityForResult(UpgradeActivity.createIntentWithMessage(this, false, false, "Upgrade to enable renaming and other file management features."), 2);
            break;
          case RESULT_FIRST_USER:
            // RESULT_FIRST_USER from PermissionActivity means the file is gone.
            Toast.makeText(this, "\"" + file.getName() + "\" no longer exists", Toast.LENGTH_SHORT).show();
            finish();
            break;
          default:
            finish();
            break;
        }
        break;
      case 2:
        // Only a confirmed upgrade shows the rename dialog; any other answer ends the activity.
        if (resultCode == RESULT_OK) {
            RenameDialog dialog = new RenameDialog();
            dialog.show(getSupportFragmentManager(), RenameDialog.class.getName());
        } else {
          finish();
        }
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    file = WidgetIntents.getFile(getIntent());
    Intent intent = PermissionActivity.createWriteIntent(this, file);
    // A recreated activity already has the flow under way, or its name dialog restored.
    if (savedInstanceState == null) {
      startActivityForResult(intent, 1);
    }
  }
}
