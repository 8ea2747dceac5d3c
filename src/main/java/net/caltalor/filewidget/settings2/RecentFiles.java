/*
 * Keeps a most-recent-first list of file paths as a JSON array string under "recent_files" in the
 * app's private SharedPreferences file. Each public change reads the whole list through
 * getRecentFiles, edits it in memory and writes it back through saveRecentFiles. saveRecentFiles
 * drops duplicates and keeps at most 50 entries.
 */
package net.caltalor.filewidget.settings2;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import net.caltalor.filewidget.R;

import org.json.JSONArray;
import org.json.JSONException;

public class RecentFiles {

    private final SharedPreferences prefs;

    public RecentFiles(Context context) {
        prefs = context.getSharedPreferences(context.getString(R.string.preference_file_name), Context.MODE_PRIVATE);
    }

    /**
     * Each path keeps the position of its first occurrence, which is its most recent one, and a
     * null list is saved as an empty array. For example, [b, a, b] is stored as [b, a].
     */
    private void saveRecentFiles(List<String> list) {

        final List<String> uniquePaths = new ArrayList<>();
        if (null!=list) {
            for(String path : list){
                if(!uniquePaths.contains(path))   uniquePaths.add(path);
            }
        }

        // Remove anything beyond 50.
        if (uniquePaths.size() > 50) {
            // listIterator(50) starts at the 51st element, so indices 50 and up are removed and
            // the first 50 are kept.
            ListIterator<String> iter = uniquePaths.listIterator(50);
            while (iter.hasNext()) {
                iter.next();
                iter.remove();
            }
        }

        final JSONArray array = new JSONArray(uniquePaths);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getRecentFiles call already sees the new list.
        prefs.edit().putString("recent_files", array.toString()).apply();
    }

    /**
     * Returns an empty list when nothing is stored or the stored JSON can't be parsed. Unparseable
     * content is ignored without any error.
     */
    public List<String> getRecentFiles() {
        final List<String> list = new ArrayList<>();

        final String json = prefs.getString("recent_files", null);
        if (json != null) {
            try {
                final JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
            }
        }

        return list;
    }

    public void addRecentFile(String path) {
        final List<String> files = getRecentFiles();
        // Adding the path that is already at the head skips the write. A path found further down
        // the list moves to the front, because saveRecentFiles keeps only its first occurrence.
        if (!files.isEmpty() && path.equals(files.get(0))) {
            return;
        }

        files.add(0, path);
        saveRecentFiles(files);
    }

    /**
     * Writes only when at least one stored path no longer exists on disk.
     */
    public void removeMissingFiles() {
        final List<String> files = getRecentFiles();

        boolean changed = false;
        for (Iterator<String> iter = files.iterator(); iter.hasNext(); ) {
            final String path = iter.next();
            if (!new File(path).exists()) {
                iter.remove();
                changed = true;
            }
        }

        if (changed) saveRecentFiles(files);
    }

    public void removeRecentFile(String path) {
        final List<String> files = getRecentFiles();
        // List.remove removes only the first match. That is enough because lists written by
        // saveRecentFiles hold no duplicates.
        if (files.remove(path)) {
            saveRecentFiles(files);
        }
    }
}
