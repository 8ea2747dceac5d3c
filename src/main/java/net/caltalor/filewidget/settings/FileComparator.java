/*
 * Orders files for a listing. The folder placement setting first decides whether folders and files
 * are kept apart. Then stripped, case-insensitive names, modification times or sizes decide, and
 * ties on time or size fall back to name order. compare casts both raw arguments to File.
 */
package net.caltalor.filewidget.settings;

import java.io.File;
import java.util.Comparator;

import net.caltalor.filewidget.settings2.ExtensionStripper;
import net.caltalor.filewidget.settings2.FolderSort;

public class FileComparator implements Comparator {
  private final SortOrder sortOrder;
  private final FolderSort folderPlacement;
  private final ExtensionStripper extensionStripper;

  public FileComparator(SortOrder sortOrder, FolderSort folderPlacement, ExtensionStripper extensionStripper) {
    this.sortOrder = sortOrder;
    this.folderPlacement = folderPlacement;
    this.extensionStripper = extensionStripper;
  }

  public int compareFiles(File file1, File file2) {
      // Boolean ordering puts false first, so a file compared with a folder gives -1. That leaves
      // folders below files unless the sign is flipped further down.
      int result = Boolean.valueOf(file1.isDirectory()).compareTo(file2.isDirectory());
      // A folder and a file reach the sort key only when folders sort with files. Two folders, or
      // two files, always reach it.
      if (result == 0 || folderPlacement == FolderSort.WITH_FILES) {
      String name1 = extensionStripper.stripExtension(file1.getName());
      String name2 = extensionStripper.stripExtension(file2.getName());
      int nameResult = name1.compareToIgnoreCase(name2);
      result = nameResult;

      // NAME_ASCENDING has no case here and keeps nameResult.
      switch (sortOrder) {
        case NAME_DESCENDING -> result = -result;
        case LAST_MODIFIED_ASCENDING, LAST_MODIFIED_DESCENDING ->  {
          result = Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
          // For example, descending order with times 100 and 200 gives -1, which is negated to 1,
          // so the newer file comes first.
          if (result != 0) {
            if (sortOrder != SortOrder.LAST_MODIFIED_ASCENDING) {
              result = -result;
            }
            break;
          }
          // Equal times fall back to name order
          result = nameResult;
        }
        case SIZE_ASCENDING, SIZE_DESCENDING -> {
// Folders count as size -1
          long size1 = file1.isDirectory() ? -1 : file1.length();
          long size2 = file2.isDirectory() ? -1 : file2.length();
          // With folders counted as -1, SIZE_ASCENDING places folders before every file, even an
          // empty file of length 0.
          result = Long.valueOf(size1).compareTo(size2);
          if (result != 0) {
            if (sortOrder != SortOrder.SIZE_ASCENDING) {
              result = -result;              //  Descending
            }
            break;
          }
          // Equal sizes fall back to name order
          result = nameResult;
        }
      }
    }
    else if (folderPlacement != FolderSort.TO_BOTTOM) {
          // Only a folder paired with a file reaches this branch. Any placement other than
          // TO_BOTTOM flips the sign here, so folders come first.
          result = -result;            // TOP
    }
    return result;
  }

  @Override
  public int compare(Object file1, Object file2) {
    // Throws ClassCastException for arguments that are not File.
    return compareFiles((File) file1, (File) file2);
  }
}
