/*
 * Runs move, copy and delete requests one at a time on an IntentService worker thread, each shown
 * as a foreground notification with a Cancel action. The static start methods pack file paths into
 * intents. onStartCommand runs on the main thread before an intent is queued, and either stamps
 * the request with a new operation ID or, for a cancel intent, adds that ID to cancelledIds.
 * onHandleIntent then skips operations that are already cancelled and dispatches the rest, while
 * FileOperations polls the same set through a CopyCanceller. Results reach the user as toasts,
 * widget refreshes and, on failure, an error notification under the operation ID.
 */
package net.caltalor.filewidget.files;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import net.caltalor.filewidget.R;
import net.caltalor.filewidget.WidgetUpdater;

public class FileService extends IntentService {
  private static final String ACTION_MOVE = "ACTION_MOVE";
  private static final String ACTION_COPY = "ACTION_COPY";
  private static final String ACTION_DELETE = "ACTION_DELETE";
  private static final String ACTION_CANCEL = "ACTION_CANCEL";
  private static final String EXTRA_SOURCE_PATH = "EXTRA_SOURCE_PATH";
  private static final String EXTRA_DEST_PATH = "EXTRA_DEST_PATH";
  private static final String EXTRA_OPERATION_ID = "EXTRA_OPERATION_ID";

  /**
   * Only onStartCommand increments it, on the main thread. Starting at 1 keeps every assigned ID
   * apart from the -1 value that means the extra is missing.
   */
  private static int operationCounter = 1;
  /**
   * Cancel intents add to this set from the main thread while the worker thread reads it, hence a
   * concurrent collection.
   */
  private final Collection<Integer> cancelledIds = new CopyOnWriteArrayList<>();
  private NotificationManager notificationManager;

  public FileService() {
    super(FileService.class.getSimpleName());
  }

  /**
   * Throws instead of returning null when the intent or the extra is missing. Because
   * onHandleIntent evaluates these calls as arguments, a malformed request fails before any
   * notification is posted.
   */
  private File getFileExtra(Intent intent, String extra) {
    File result = null;
    String path = intent != null ? intent.getStringExtra(extra) : null;
    if (path != null) {
      result = new File(path);
    }
    if (result == null) {
      throw new RuntimeException("File not found in extra: " + extra);
    }
    return result;
  }

  /**
   * Checks without consuming, so the ID stays in cancelledIds while the operation runs and
   * performDelete can still see it afterwards.
   */
  private FileOperations.CopyCanceller createCancelCheck(final int operationId) {
    return new FileOperations.CopyCanceller() {
      @Override
      public boolean canContinue() {
        return !isCancelled(operationId, false);
      }
    };
  }

  public static void startDelete(Context context, File file) {
    Intent intent = new Intent(context, FileService.class);
    intent.setAction(ACTION_DELETE);
    intent.putExtra(EXTRA_SOURCE_PATH, file.getPath());
    context.startService(intent);
  }

  public static void startMove(Context context, File source, File dest) {
    Intent intent = new Intent(context, FileService.class);
    intent.setAction(ACTION_MOVE);
    intent.putExtra(EXTRA_SOURCE_PATH, source.getPath());
    intent.putExtra(EXTRA_DEST_PATH, dest.getPath());
    context.startService(intent);
  }

  /**
   * Polls every 100 ms for at most about 3 seconds and returns whether or not the file is gone.
   * For example, a file that vanishes at 250 ms ends the wait on the check at about 300 ms. An
   * interrupt also ends the wait early.
   */
  private void waitUntilGone(File file) {
    long startTime = System.currentTimeMillis();
    while (file.exists() && System.currentTimeMillis() < startTime + 3000) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        break;
      }
    }
  }

  private void performDelete(File source, int operationId) {
    String initialTitle = "Deleting \"" + source.getName() + "\"";
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_insert_drive_file_white_24dp)
            .setContentTitle(initialTitle)
            .setProgress(0, 0, true /* indeterminate */)
            .setOngoing(true)
            .addAction(createCancelAction(operationId));
    // The operation ID doubles as the notification ID, so the later error notification reuses the
    // same slot.
    startForeground(operationId, builder.build());
    showToast(initialTitle);
    boolean deleted = false;
    try {
      // A false result is tested against the cancel set below, so a cancelled delete produces no
      // error notification.
      deleted = new FileOperations(this).delete(source, createCancelCheck(operationId));
      if (deleted) waitUntilGone(source);
      // Refreshes widgets showing the deleted path itself as well as those showing its parent
      // folder.
      WidgetUpdater.updateWidgetsForPath(this, source.getAbsolutePath(), true);
      WidgetUpdater.updateWidgetsForPath(this, source.getParent(), false);
    } finally {
      // Runs even if a widget update throws, so the ongoing notification is always removed.
      stopForeground(true);
    }

    if (deleted) {
      showToast("Deleted \"" + source.getName() + "\"");
    } else if (!isCancelled(operationId, true)) {
      String title = "Error deleting \"" + source.getName() + "\"";
      builder =
          new NotificationCompat.Builder(this)
              .setSmallIcon(R.drawable.ic_error_white_24dp)
              .setContentTitle(title);
      notificationManager.notify(operationId, builder.build());
      showToast(title);
    }
  }

  private void performMove(File source, File dest, int operationId) {
    String initialTitle = "Moving \"" + source.getName() + "\"";
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_insert_drive_file_white_24dp)
            .setContentTitle(initialTitle)
            .setContentText("To \"" + dest.getName() + "\"")
            .setProgress(0, 0, true /* indeterminate */)
            .setOngoing(true)
            .addAction(createCancelAction(operationId));
    startForeground(operationId, builder.build());
    showToast(initialTitle);
    FileOperationException error = null;
    try {
      // A null result means no new file was produced, so widget paths are rewritten and the
      // success toast is shown only for a non-null result.
      File newFile = new FileOperations(this).move(source, dest, createCancelCheck(operationId));
      if (newFile != null) {
        waitUntilGone(source);
        // Waits for the source to disappear before repointing widgets from the old path prefix to
        // the new location.
        WidgetUpdater.replacePathPrefix(this, source.getAbsolutePath(), newFile.getAbsolutePath());
      }
      // The source's parent and the destination are both refreshed even when the move produced no
      // file.
      WidgetUpdater.updateWidgetsForPath(this, source.getParent(), false);
      WidgetUpdater.updateWidgetsForPath(this, dest.getAbsolutePath(), false);
      if (newFile != null) {
        showToast(
            "Moved \"" + source.getName() + "\" to \"" + dest.getName() + "\"");
      }
    } catch (FileOperationException e) {
      error = e;
    } finally {
      stopForeground(true);
    }

    // The error notification is posted after leaving the foreground
    if (error != null) {
      String title = "Error moving \"" + source.getName() + "\"";
      builder =
          new NotificationCompat.Builder(this)
              .setSmallIcon(R.drawable.ic_error_white_24dp)
              .setContentTitle(title)
              .setContentText(error.getMessage());
      notificationManager.notify(operationId, builder.build());
      showToast(title);
    }
  }

  /**
   * Can be called from the worker thread, because the toast is created and shown only inside the
   * runnable on the main looper.
   */
  private void showToast(final String message) {
    // Send toast message to UI thread
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
          }
        });
  }

  /**
   * With consume set, the ID is removed whether or not it was present. Since cancelledIds is typed
   * as Collection, remove takes the Integer value rather than an index.
   */
  private boolean isCancelled(int operationId, boolean consume) {
    boolean result = cancelledIds.contains(operationId);
    if (consume) {
      cancelledIds.remove(operationId);
    }
    return result;
  }

  /**
   * The resulting PendingIntent starts this service with ACTION_CANCEL and the operation ID, so
   * pressing Cancel lands in onStartCommand.
   */
  private NotificationCompat.Action createCancelAction(int operationId) {
    Intent intent = new Intent(this, FileService.class);
    intent.setAction(ACTION_CANCEL);
    intent.putExtra(EXTRA_OPERATION_ID, operationId);
    PendingIntent pendingIntent =
        PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    return new NotificationCompat.Action.Builder(
            R.drawable.ic_cancel_black_24dp, "Cancel", pendingIntent)
        .build();
  }

  public static void startCopy(Context context, File source, File dest) {
    Intent intent = new Intent(context, FileService.class);
    intent.setAction(ACTION_COPY);
    intent.putExtra(EXTRA_SOURCE_PATH, source.getPath());
    intent.putExtra(EXTRA_DEST_PATH, dest.getPath());
    context.startService(intent);
  }

  private void performCopy(File source, File dest, int operationId) {
    String initialTitle = "Copying \"" + source.getName() + "\"";
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_insert_drive_file_white_24dp)
            .setContentTitle(initialTitle)
            .setContentText("To \"" + dest.getName() + "\"")
            .setProgress(0, 0, true /* indeterminate */)
            .setOngoing(true)
            .addAction(createCancelAction(operationId));
    startForeground(operationId, builder.build());
    showToast(initialTitle);
    FileOperationException error = null;
    try {
      File newFile =
          new FileOperations(this).copy(source, dest, true, createCancelCheck(operationId));
      // Only the destination is refreshed, since a copy leaves the source folder as it was.
      WidgetUpdater.updateWidgetsForPath(this, dest.getAbsolutePath(), false);
      if (newFile != null) {
        showToast(
            "Copied \"" + source.getName() + "\" to \"" + dest.getName() + "\"");
      }
    } catch (FileOperationException e) {
      error = e;
    } finally {
      stopForeground(true);
    }

    // The error notification is posted after leaving the foreground
    if (error != null) {
      String title = "Error copying \"" + source.getName() + "\"";
      builder =
          new NotificationCompat.Builder(this)
              .setSmallIcon(R.drawable.ic_error_white_24dp)
              .setContentTitle(title)
              .setContentText(error.getMessage());
      notificationManager.notify(operationId, builder.build());
      showToast(title);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Cancel intents are still queued after onStartCommand has recorded them, and are ignored
    // here.
    if (intent != null) {
      String action = intent.getAction();
      if (!ACTION_CANCEL.equals(action)) {
        // Intents that never passed through onStartCommand carry -1 and are dropped.
        int operationId = intent.getIntExtra(EXTRA_OPERATION_ID, -1);
        if (operationId != -1) {
          // Consumes the entry, so an operation cancelled while it waited in the queue never
          // starts.
          if (isCancelled(operationId, true)) { // check if cancelled
            return;
          }
          if (ACTION_MOVE.equals(action)) {
            performMove(
                getFileExtra(intent, EXTRA_SOURCE_PATH),
                getFileExtra(intent, EXTRA_DEST_PATH),
                operationId);
          } else if (ACTION_COPY.equals(action)) {
            performCopy(
                getFileExtra(intent, EXTRA_SOURCE_PATH),
                getFileExtra(intent, EXTRA_DEST_PATH),
                operationId);
          } else if (ACTION_DELETE.equals(action)) {
            performDelete(
                getFileExtra(intent, EXTRA_SOURCE_PATH),
                operationId);
          }
        }
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Cancel IDs are recorded here, on the main thread. If they went through the queue,
    // onHandleIntent would see them only after the running operation had finished.
    if (intent != null) {
      if (ACTION_CANCEL.equals(intent.getAction())) {
        int operationId = intent.getIntExtra(EXTRA_OPERATION_ID, -1);
        if (operationId != -1) {
          cancelledIds.add(operationId); // action is cancel, so add operation to be cancelled
        }
      } else {
        // The ID is added to the intent before super queues it, so onHandleIntent reads it back.
        // For example, the third request started in a process receives 3.
        intent.putExtra(EXTRA_OPERATION_ID, operationCounter++); // for later cancel support
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
