/*
 * Builds the ordered list of actions offered for one file, turns it into display labels and maps a
 * tapped position back to an action. forFile decides which actions apply. getLabels and getAction
 * both walk the same private list, so a label's index and its action's index always match.
 */
package net.caltalor.filewidget.activities;

import android.content.res.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.caltalor.filewidget.R;
import net.caltalor.filewidget.files.FileTypes;

public class FileActionMenu {

  public enum FileAction {
    DISPLAY(R.string.file_menu_display_action),
    SHARE(R.string.file_menu_share_action),
    MOVE(R.string.file_menu_move_action),
    COPY(R.string.file_menu_copy_action),
    RENAME(R.string.file_menu_rename_action),
    DELETE(R.string.file_menu_delete_action)
    ;

    private final int labelRes;

    FileAction(int labelRes) {
      this.labelRes = labelRes;
    }

    private int getLabelRes() {
      return labelRes;
    }
  }

  private final List<FileAction> actions;

  private FileActionMenu(List<FileAction> actions) {
    // Stores a private copy, so later changes to the list passed in cannot alter the menu.
    this.actions = new ArrayList<>(actions);
  }

  public static FileActionMenu forFile(File file) {
    List<FileAction> actions = new ArrayList<>();
    // Optional entries go first. A previewable regular file gets all six actions, while a
    // directory gets only the last four unless it is previewable.
    if (FileTypes.isPreviewable(file)) {
      actions.add(FileAction.DISPLAY);
    }
    if (file.isFile()) {
      actions.add(FileAction.SHARE);
    }

    actions.add(FileAction.MOVE);
    actions.add(FileAction.COPY);
    actions.add(FileAction.RENAME);
    actions.add(FileAction.DELETE);

    return new FileActionMenu(actions);
  }

  /**
   * Throws IndexOutOfBoundsException for a position outside the list.
   */
  public FileAction getAction(int position) {
    return actions.get(position);
  }

  public String[] getLabels(Resources resources) {
    List<String> labels = new ArrayList<>();
    for (FileAction action : actions) {
      labels.add(resources.getString(action.getLabelRes()));
    }
    return labels.toArray(new String[labels.size()]);
  }

}
