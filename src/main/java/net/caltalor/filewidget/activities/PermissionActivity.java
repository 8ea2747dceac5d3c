/*
 * Runs one storage permission check chosen by the intent action and reports it through the
 * activity result. The read action requests READ_EXTERNAL_STORAGE and finishes. The write action
 * requests WRITE_EXTERNAL_STORAGE, then checkFileAccess tests the target path: missing gives
 * RESULT_FIRST_USER, writable gives RESULT_OK, otherwise a dialog explains, and on versions after
 * KitKat it can open the document-tree picker, whose grant is persisted before the path is tested
 * again. Each result goes through finishWithResult, which redraws all widgets only when a
 * permission was granted in the system prompt.
 */
package net.caltalor.filewidget.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.WidgetUpdater;
import net.caltalor.filewidget.files.FileOperations;
import net.caltalor.filewidget.files.StorageVolumes;
import net.caltalor.filewidget.theme.Theme;

public class PermissionActivity extends AppCompatActivity {
  /**
   * Set only for the write action; checkFileAccess needs it non-null.
   */
  private File targetFile = null;
  /**
   * Becomes true only when the user grants a permission in the system prompt; a permission already
   * held leaves it false, so no widget refresh follows.
   */
  private boolean permissionGranted = false;
  private Theme theme;

  
  /**
   * Read requests carry no path; the action string alone selects the flow in onCreate.
   */
  public static Intent createReadIntent(Context context) {
    Intent intent = new Intent(context, PermissionActivity.class);
    intent.setAction("ACTION_REQUEST_READ_PERMISSION");
    return intent;
  }


  /**
   * Stores the absolute path as EXTRA_PATH, which onCreate requires for this action.
   */
  public static Intent createWriteIntent(Context context, File targetFile) {
    Intent intent = new Intent(context, PermissionActivity.class);
    intent.setAction("ACTION_REQUEST_WRITE_PERMISSION");
    intent.putExtra("EXTRA_PATH", targetFile.getAbsolutePath());
    return intent;
  }


  private void finishWithResult(int result) {
    // Redrawing all widgets is tied to a grant made during this activity, not to every successful
    // check.
    if (permissionGranted) {
      WidgetUpdater.updateAllWidgets(this);
    }
    setResult(result);
    finish();
  }


  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void requestReadPermission() {
    // Before Jelly Bean the read permission counts as held and the activity finishes OK at once;
    // request code 1 is matched in onRequestPermissionsResult.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ||
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
        PackageManager.PERMISSION_GRANTED) {
      finishWithResult(RESULT_OK);
    } else {
      ActivityCompat.requestPermissions(this,
                                           new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                                           1);
    }
  }


  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void requestWritePermission() {
    // A held or pre-Jelly Bean write permission goes straight to the file check; otherwise request
    // code 2 routes the answer back to checkFileAccess.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ||
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
        PackageManager.PERMISSION_GRANTED) {
      checkFileAccess();
    } else {
      ActivityCompat.requestPermissions(this,
                                           new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                           2);
    }
  }


  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void checkFileAccess() {
    // RESULT_FIRST_USER signals a vanished path, which NewActivity and RenameActivity turn into a
    // "no longer exists" toast.
    if (!targetFile.exists()) {
      finishWithResult(RESULT_FIRST_USER);
    } else {
      FileOperations fileOperations = new FileOperations(this);
      if (fileOperations.isWritable(targetFile)) {
        finishWithResult(RESULT_OK);
      } else {
        String fileTypeLabel;
        // The label only words the messages below, e.g. "Cannot modify this folder."
        if (targetFile.isDirectory()) {
          fileTypeLabel = "folder";
        } else {
          fileTypeLabel = "file";
        }
        // The SD-card messages apply only from KitKat on and only when StorageVolumes finds a
        // storage root for the path; otherwise the generic message at the end is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          final File storageRoot = StorageVolumes.findStorageRoot(this, targetFile);
          if (storageRoot != null) {
            // On KitKat exactly, the dialog only explains and finishes with RESULT_CANCELED when
            // dismissed.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
              new AlertDialog.Builder(theme.wrapContext(this)).setTitle(targetFile.getName())
                  .setMessage("Cannot modify this " + fileTypeLabel + " as it is on a removable SD card. This is due to a limitation in Android 4.4 (KitKat).")
                  .setPositiveButton("OK", null)
                  .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                      finishWithResult(RESULT_CANCELED);
                    }
                  })
                  .show();

            } else {
              new AlertDialog.Builder(theme.wrapContext(this)).setTitle(targetFile.getName())
                  .setMessage("Cannot modify this " + fileTypeLabel + ". To grant permission, choose \"SD Card\" from the navigation pane on the following screen.\n" +
                     "\n" +
                     "SD card root is: " + storageRoot.getAbsolutePath())
                  .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                      // Opens the system folder-tree picker; the answer returns to
                      // onActivityResult as request 3.
                      final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                      startActivityForResult(intent, 3);
                    }
                  })
                  .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                      finishWithResult(RESULT_CANCELED);
                    }
                  })
                  .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                      finishWithResult(RESULT_CANCELED);
                    }
                  })
                  .show();
            }
            // Returns so the generic dialog below is not shown as well as the SD-card one.
            return;
          }
        }
        new AlertDialog.Builder(theme.wrapContext(this)).setTitle(targetFile.getName())
            .setMessage("Cannot modify this " + fileTypeLabel + ".")
            .setPositiveButton("OK", null)
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                finishWithResult(RESULT_CANCELED);
              }
            })
            .show();
      }
    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 3 comes only from the tree picker, which this guard limits to Lollipop and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (requestCode == 3) {
        if (resultCode == RESULT_OK && data != null &&
            data.getData() != null) {
          // Read and write grants on the chosen tree are persisted so they outlast this activity,
          // then the same path is checked again; if FileOperations still finds it unwritable, the
          // dialog appears again.
          int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
                          Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
          getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
          checkFileAccess();
        } else {
          finishWithResult(RESULT_CANCELED);
        }
      }
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is read first because every dialog here wraps its context with it.
    theme = AppFactory.createThemeProvider(this).getTheme();
    if ("ACTION_REQUEST_READ_PERMISSION".equals(getIntent().getAction())) {
      requestReadPermission();
    } else if ("ACTION_REQUEST_WRITE_PERMISSION".equals(getIntent().getAction())) {
      String targetPath = getIntent().getStringExtra("EXTRA_PATH");
      if (targetPath == null) {
        // A missing path and an unknown action both throw instead of finishing with a result.
        throw new RuntimeException("Path missing");
      }
      targetFile = new File(targetPath);
      requestWritePermission();
    } else {
      throw new RuntimeException("Invalid action");
    }
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1:
        // An empty grantResults array, which happens when the request is interrupted, counts as a
        // refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          permissionGranted = true;
          finishWithResult(RESULT_OK);
        } else {
          finishWithResult(RESULT_CANCELED);
        }
        break;
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          permissionGranted = true;
          checkFileAccess();
        } else {
          finishWithResult(RESULT_CANCELED);
        }
        break;
    }
  }
}
