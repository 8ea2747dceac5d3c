/*
 * Holds the filtered, optionally sorted list of one directory's children for access by index.
 * Setting the directory rebuilds the list at once, using whatever filter and comparator were
 * already set. Changing either one later has no effect until the next setDirectory call.
 */
package net.caltalor.filewidget.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.caltalor.filewidget.settings2.HiddenFilter;

public class FileList {
  /**
   * getFiles hands out this live list. Because it is copy-on-write, readers can iterate it while a
   * reload replaces its contents.
   */
  private final List<File> files = new CopyOnWriteArrayList<>();
  private File directory = null;
  private HiddenFilter filter = null;
  private Comparator<File> comparator = null;

  private void reload() {
    List<File> newFiles = new ArrayList<>();
    if (directory != null) {
      // listFiles returns null when the path is not a readable directory, which leaves the list
      // empty.
      File[] currentFiles = directory.listFiles();
      if (currentFiles != null) {
        for (File file : currentFiles) {
          if (filter == null || filter.accepts(file)) {
            newFiles.add(file);
          }
        }
        // Without a comparator the order is whatever listFiles returned.
        if (comparator != null) {
          Collections.sort(newFiles, comparator);
        }
      }
    }
    // The new list is built first and then swapped in, so the filter and sort work on a private
    // list rather than on the shared one.
    files.clear();
    files.addAll(newFiles);
  }

  public File getFile(int pos) {
    return files.get(pos);
  }

  public List<File> getFiles() {
    return files;
  }

  public void setDirectory(String directory) {
    this.directory = new File(directory);
    reload();
  }

  public void setComparator(Comparator<File> comparator) {
    this.comparator = comparator;
  }

  public void setFilter(HiddenFilter filter) {
    this.filter = filter;
  }

  public int size() {
    return files.size();
  }
}
