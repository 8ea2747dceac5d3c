package net.caltalor.filewidget.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.files.FileService;

/**
 * Moves, copies or deletes the file named in the intent, as the intent's action says, in three
 * steps: the write-permission check (request 1), the upgrade check (request 2), then the delete
 * dialog or the folder chooser.
 */
public class FileOperationActivity extends AppCompatActivity
    implements DeleteFileDialog.DeleteListener, FileChooserFragment.ChooserHost {
  static final String ACTION_MOVE = "ACTION_MOVE";
  static final String ACTION_COPY = "ACTION_COPY";
  static final String ACTION_DELETE = "ACTION_DELETE";

  private File file;
  /**
   * Set only for move and copy, once the upgrade check has passed.
   */
  private FileChooserFragment chooser;

  @Override
  public void onDeleteConfirmed() {
    FileService.startDelete(this, file);
  }

  @Override
  public void onChooseClicked() {
    // The target is the folder the chooser shows when the button is pressed.
    File dest = new File(chooser.getCurrentPath());
    if (ACTION_MOVE.equals(getIntent().getAction())) {
      FileService.startMove(this, file, dest);
    } else {
      FileService.startCopy(this, file, dest);
    }
    finish();
  }

  @Override
  public void onItemSelected(String path) {
    // Only folders can be picked, and the chooser opens those itself.
  }

  @Override
  public FileListAdapter.MenuResult onMenuAction(String path, MenuItem menuItem) {
    return FileListAdapter.MenuResult.NONE;
  }

  @Override
  public void onBackPressed() {
    // Back goes up a folder while the chooser can, then closes.
    if (chooser == null || !chooser.navigateUp()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1:
        switch (resultCode) {
          case RESULT_OK:
            startActivityForResult(UpgradeActivity.createIntentWithMessage(this, false, false, "Upgrade to enable moving, copying, deleting and other file management features."), 2);
            break;
          case RESULT_FIRST_USER:
            Toast.makeText(this, "\"" + file.getName() + "\" no longer exists", Toast.LENGTH_SHORT).show();
            finish();
            break;
          default:
            finish();
            break;
        }
        break;
      case 2:
        if (resultCode == RESULT_OK) {
          String action = getIntent().getAction();
          if (ACTION_DELETE.equals(action)) {
            DeleteFileDialog dialog = new DeleteFileDialog();
            dialog.show(getSupportFragmentManager(), DeleteFileDialog.class.getName());
          } else {
            boolean move = ACTION_MOVE.equals(action);
            setTitle(move ? R.string.move_activity_title : R.string.copy_activity_title);
            // The chooser starts in the file's folder, with the file itself disabled.
            chooser = FileChooserFragment.newInstance(file.getParent(),
                getString(move ? R.string.move_here_button_text : R.string.copy_here_button_text),
                file.getAbsolutePath());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, chooser).commit();
          }
        } else {
          finish();
        }
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Move and copy show the chooser, so they take the Browse style before the window is made.
    if (!ACTION_DELETE.equals(getIntent().getAction())) {
      AppFactory.createThemeProvider(this).getTheme().applyThemeResource(this, R.style.AppTheme_Browse);
    }
    super.onCreate(savedInstanceState);
    file = WidgetIntents.getFile(getIntent());
    Intent intent = PermissionActivity.createWriteIntent(this, file);
    startActivityForResult(intent, 1);
  }
}
