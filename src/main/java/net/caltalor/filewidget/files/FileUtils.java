/*
 * Static path helpers for finding folders, adding extensions, testing containment and guessing
 * MIME types.
 */
package net.caltalor.filewidget.files;

import android.net.Uri;

import java.io.File;
import java.net.URLConnection;

public class FileUtils {

    /**
     * Walks up through parents until an existing folder is found; returns null when none exists.
     */
    public static File nearestDirectory(File directory) {
    	while (directory != null && !directory.isDirectory()) {
    	    directory = directory.getParentFile();
    	}
        return directory;
    }

    /**
     * The check ignores case and the extension is appended as given, so callers include the dot:
     * "report" with ".txt" gives "report.txt", while "REPORT.TXT" is left unchanged.
     */
    public static File withExtension(File file, String extension) {
        String name = file.getName();
        if (!name.toLowerCase().endsWith(extension.toLowerCase()))
        	file = new File(file.getParentFile(), name.concat(extension));
        return file;
    }

    public static boolean isWithin(File parent, File child) {
        if (parent == null)
            throw new IllegalArgumentException("Parent cannot be null");

        if (child == null)
            return false;

        // Both paths are lowercased, so the containment test ignores case; the trailing separator
        // stops "/a/bc" from counting as inside "/a/b", and a path equal to the parent is not
        // within it.
        String path = child.getAbsolutePath().toLowerCase();
        String basePath = parent.getAbsolutePath().toLowerCase() + File.separator;

        return path.startsWith(basePath);
    }

    public static String getMimeType(File file) {
        Uri uri = Uri.fromFile(file);
        String mimeType = URLConnection.guessContentTypeFromName(uri.toString());
        if (mimeType == null) {
            // Unknown names get "*", which is not of the form type/subtype, so prefix checks such
            // as "image/" fail for them.
            mimeType = "*";
        }
        return mimeType;
    }

}
