/*
 * Copies, moves, deletes, renames and creates files and folders on device storage. Each step tries
 * plain java.io.File calls first and, on API 21 and later, falls back to the Storage Access
 * Framework (DocumentFile) when direct access fails. That fallback resolves a path to a document
 * through the app's persisted write grants. Copy and move go through transferFile, which checks
 * the request before copyFile and copyDirectory recurse over the tree, polling an optional
 * CopyCanceller before each file. A shared documentCache lets later lookups reuse documents
 * resolved earlier, and the media scanner is told about files that were added or removed.
 */
package net.caltalor.filewidget.files;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.support.v4.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileOperations {

    /**
     * Keyed by absolute path; holds documents resolved by getDocumentFile, including every
     * directory passed while walking a tree, and only the entry for a path renamed or deleted
     * through the framework is ever removed.
     */
    private final Map<String, DocumentFile> documentCache = new HashMap<>();
    private final Context context;

    public FileOperations(Context context) {
        this.context = context;
    }

    /**
     * Copies without forceUnique, then deletes the source recursively; returns null when the copy
     * was cancelled or the source deletion did not complete, in which case the copy is not undone.
     */
    public File move(File source, File target, CopyCanceller canceller)
            throws FileOperationException {
        File file = copy(source, target, false, canceller);
        if (file != null && delete(source, canceller)) {
            return file;
        }
        return null;
    }

    /**
     * Turns each failure status from transferFile into a FileOperationException with a readable
     * message, so only OK and CANCELLED return normally.
     */
    public File copy(File source, File target, boolean forceUnique, CopyCanceller canceller)
            throws FileOperationException {
        File targetFile;
        CopyResult result = transferFile(source, target, forceUnique, false, canceller);
        switch (result.status) {
            case OK:
                targetFile = result.file;
                break;
            case SOURCE_NOT_FOUND:
                throw new FileOperationException("Source not found");
            case TARGET_NOT_FOLDER:
                throw new FileOperationException("Target is not a folder");
            case TARGET_WITHIN_SOURCE:
                throw new FileOperationException("Target folder is within source folder");
            case TARGET_EXISTS:
                throw new FileOperationException("Target already exists");
            case ERROR:
                throw new FileOperationException("Copy failed");
            // Cancellation returns null instead of throwing, and whatever was copied before the
            // stop stays at the target.
            case CANCELLED:
                targetFile = null;
                break;
            default:
                throw new RuntimeException("Unhandled copy result");
        }
        return targetFile;
    }

    /**
     * Dry run: transferFile gets testOnly true, so all checks and the unique-name step run but
     * nothing is written, and no canceller is needed.
     */
    public CopyStatus tryCopy(File source, File target, boolean forceUnique) {
        return transferFile(source, target, forceUnique, true, null).status;
    }

    /**
     * Asks the system to view the file with the MIME type guessed from its name; returns false
     * when no installed app accepts the intent.
     */
    public boolean openFile(File file) {
        Intent tryIntent = new Intent(Intent.ACTION_VIEW);
        tryIntent.setDataAndType(Uri.fromFile(file), FileUtils.getMimeType(file));
        // Required because the context may not be an activity, and starting an activity from a
        // non-activity context needs a new task.
        tryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(tryIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Renames within the same parent folder; the new name is taken as given, so it must not
     * contain a path separator.
     */
    public boolean rename(File source, String destinationName) {
        File dest = new File(source.getParentFile(), destinationName);

        boolean success;
        if (source.renameTo(dest)) {
            success = true;
        } else if (supportsSaf()) {
            DocumentFile file = getDocumentFile(source);
            success = file != null && file.renameTo(destinationName);
            // The cached document still points at the old name, so it is dropped whether or not
            // the rename succeeded.
            documentCache.remove(source.getAbsolutePath());
        } else {
            success = false;
        }

        // The media index learns the new path and forgets the old one.
        if (success) {
            MediaScanner.scanFile(context, dest);
            MediaScanner.removeFile(context, source);
        }

        return success;
    }

    /**
     * Deletes depth first because a folder can only be removed once empty; stops at the first
     * child that fails or is cancelled and leaves the rest in place.
     */
    public boolean delete(File file, CopyCanceller canceller) {
        boolean success = false;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the folder cannot be read, which counts as failure.
            if (children == null) {
                return success;
            }
            for (File f : children) {
                if (!delete(f, canceller)) {
                    return success;
                }
            }
        }

        success = deleteFile(file, canceller);
        return success;
    }

    /**
     * When the file itself is not writable, it counts as writable only if the storage root
     * containing it resolves to a writable document through a persisted grant; the file's own
     * permissions are not checked in that case.
     */
    public boolean isWritable(File file) {
        if (!file.canWrite()) {
            if (supportsSaf()) {
                File rootDir = StorageVolumes.findStorageRoot(context, file);

                if (rootDir != null) {
                    DocumentFile rootDoc = getDocumentFile(rootDir);
                    if (rootDoc == null || !rootDoc.canWrite()) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Also succeeds when the folder already exists; the framework fallback needs the parent folder
     * to resolve to a document.
     */
    public boolean makeDirectory(File directory) {
        boolean success;

        // Make directory and return true if it already exists
        if (directory.mkdir() || directory.isDirectory()) {
        	success = true;
        } else if (supportsSaf()) {
            DocumentFile parent = getDocumentFile(directory.getParentFile());
            success = parent != null && parent.createDirectory(directory.getName()) != null;
        } else {
            success = false;
        }
        return success;
    }

    public boolean createFile(File file) {
        boolean success;

        try {
            success = file.createNewFile();

    		// Return true if file exists
            success = success || file.isFile();
        } catch (IOException e) {
            success = false;
        }

        if (!success && supportsSaf()) {
            File parentFile = file.getParentFile();
            DocumentFile parentDocument = getDocumentFile(parentFile);
            // Uses the wildcard MIME type, so the provider decides the type from the name.
            success = parentDocument != null
                    && parentDocument.createFile("*", file.getName()) != null;
        }

        if (success) {
            MediaScanner.scanFile(context, file);
        }

        return success;
    }

    /**
     * Checks run in order: source exists, target is a folder, target is not the source or inside
     * it, then the final target name does not already exist; only then, unless testOnly, is
     * anything copied.
     */
    private CopyResult transferFile(File source, File target, boolean forceUnique, boolean testOnly,
            CopyCanceller canceller) {

        CopyResult result;
        if (!source.exists()) {
            result = new CopyResult(CopyStatus.SOURCE_NOT_FOUND);
        } else if (!target.isDirectory()) {
            result = new CopyResult(CopyStatus.TARGET_NOT_FOLDER);
        } else if (source.equals(target) || FileUtils.isWithin(source, target)) {
            result = new CopyResult(CopyStatus.TARGET_WITHIN_SOURCE);
        } else {
            File targetFile = new File(target, source.getName());
            // Only when copying into the source's own folder: with forceUnique, "photo.jpg"
            // becomes "photo 2.jpg"; without it the existing source makes the status
            // TARGET_EXISTS.
            if (source.equals(targetFile) && forceUnique) {
                targetFile = makeUniqueFile(targetFile);
            }

            if (targetFile.exists()) {
                result = new CopyResult(CopyStatus.TARGET_EXISTS);
            } else if (testOnly) {
                result = new CopyResult(targetFile);
            } else {
                try {
                    if (source.isFile()) {
                        if (!copyFile(source, targetFile, canceller))
                            return new CopyResult(CopyStatus.CANCELLED);
                    } else if (source.isDirectory()) {
                        if (!copyDirectory(source, targetFile, canceller))
                            return new CopyResult(CopyStatus.CANCELLED);
                    }
                    result = new CopyResult(targetFile);
                } catch (IOException e) {
                    result = new CopyResult(CopyStatus.ERROR);
                }
            }
        }
        return result;
    }

    /**
     * SAF tree access and persisted URI grants arrive with API 21 (Lollipop).
     */
    private boolean supportsSaf() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private List<UriPermission> getWritePermissions() {
        List<UriPermission> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ContentResolver resolver = context.getContentResolver();
            List<UriPermission> permissions = resolver.getPersistedUriPermissions();
            for (UriPermission permission : permissions) {
                if (permission.isWritePermission()) {
                    list.add(permission);
                }
            }
        }
        return list;
    }

    /**
     * Returns false only when the canceller stops it before starting; every other failure throws
     * IOException so transferFile can report ERROR.
     */
    private boolean copyFile(File source, File target, CopyCanceller canceller) throws IOException {
        boolean success = false;
        if (canceller == null || canceller.canContinue()) {
            if (!source.isFile()) {
                throw new IOException("Source is not a file");
            } else if (target.exists()) {
                throw new IOException("Destination already exists");
            }

            InputStream in = new BufferedInputStream(new FileInputStream(source));

            OutputStream out = null;
            // A FileOutputStream fails on storage the app cannot write directly, so an empty
            // document is created in the parent folder and written through the content resolver
            // instead.
            try {
                out = new FileOutputStream(target);
            } catch (IOException e) {

                // Fall back to the storage access framework
                if (supportsSaf()) {
                    File parentFile = target.getParentFile();
                    DocumentFile parentDocument = getDocumentFile(parentFile);
                    if (parentDocument != null) {
                        DocumentFile targetDocument = parentDocument
                                .createFile("*", target.getName());
                        if (targetDocument != null) {
                            out = context.getContentResolver().openOutputStream(
                                    targetDocument.getUri());
                        }
                    }
                }
            }

            if (out != null) {
                try {
                    // Copies in 10 KB chunks; both streams are closed in finally even if a read or
                    // write throws.
                    byte[] buffer = new byte[10240];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                }
                finally {
                    in.close();
                    out.close();
                }

                // Keeps the source timestamp on the copy, and only after the streams are closed so
                // the final write does not overwrite it.
                target.setLastModified(source.lastModified());
                MediaScanner.scanFile(context, target);
                success = true;
            } else {
                // The input stream was already opened, so it is closed before reporting that no
                // output could be obtained.
                in.close();
                throw new IOException("Cannot open output stream");
            }
        }

        return success;
    }

    /**
     * Deletes one file or empty folder, first directly, then through its document; a cancelled
     * call returns false without touching anything.
     */
    private boolean deleteFile(File file, CopyCanceller canceller) {
        boolean success = false;

        if (canceller == null || canceller.canContinue()) {
            // Delete file
            if (file.delete()) {
                success = true;
            } else if (supportsSaf()) {
                DocumentFile doc = getDocumentFile(file);
                success = doc != null && doc.delete();
                // The cached entry would describe a deleted document, so it is removed either way.
                documentCache.remove(file.getAbsolutePath());
            }

            // Update media collection
            if (success) {
                MediaScanner.removeFile(context, file);
            }
        }

        return success;
    }

    /**
     * Creates the target folder, then copies children one by one; returns false as soon as a child
     * reports cancellation, leaving the partial copy in place.
     */
    private boolean copyDirectory(File source, File target, CopyCanceller canceller)
            throws IOException {
        boolean success = false;
        if (!source.isDirectory()) {
            throw new IOException("Source is not a directory");
        } else if (target.exists()) {
            throw new IOException("Destination already exists");
        } else if (!makeDirectory(target)) {
            throw new IOException("Cannot create destination directory");
        } else {
            File[] children = source.listFiles();
            if (children == null) {
                throw new IOException("Cannot list source directory");
            }
            for (File file : children) {
                File targetFile = new File(target, file.getName());
                if (file.isFile()) {
                    if (!copyFile(file, targetFile, canceller)) {
                        return success;
                    }
                } else if (file.isDirectory()) {
                    if (!copyDirectory(file, targetFile, canceller)) {
                        return success;
                    }
                }
            }
        }

        // Set after all children are written, since adding entries changes the folder's timestamp.
        target.setLastModified(source.lastModified());
        return true;
    }

    /**
     * Keeps the extension after the last dot and appends " 2", " 3" and so on to the rest until no
     * file of that name exists; "notes" becomes "notes 2" and ".nomedia" becomes " 2.nomedia".
     */
    private File makeUniqueFile(File file) {
        File parent = file.getParentFile();
        String baseName = file.getName();

        if (baseName.isEmpty()) {
            throw new RuntimeException("Name cannot be empty");
        }

        String name;
        String extension;
        int dotIndex = baseName.lastIndexOf(".");
        if (dotIndex > -1) {
            name = baseName.substring(0, dotIndex);
        } else {
            name = baseName;
        }
        if (dotIndex > -1) {
            extension = baseName.substring(dotIndex, baseName.length());
        } else {
            extension = "";
        }

        int number = 2;
        while (file.exists()) {
            file = new File(parent, name + " " + number + extension);
            number++;
        }

        return file;
    }

    /**
     * Resolves a path to a DocumentFile: first by an exact cache hit, then by a cached parent,
     * otherwise by walking from the storage root through each persisted write grant; returns null
     * below API 21 or when nothing matches.
     */
    private DocumentFile getDocumentFile(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return null;

        // Retrieve cached file
        DocumentFile requestedDocument = documentCache.get(file.getAbsolutePath());
        if (requestedDocument != null)
            return requestedDocument;

        // Retrieve cached parent
        DocumentFile parentDocument = documentCache.get(file.getParent());
        if (parentDocument != null)
            return parentDocument.findFile(file.getName());

        // Find storage root
        File rootDir = StorageVolumes.findStorageRoot(context, file);
        if (rootDir == null)
            return null;

        // Split path within storage root
        String path = file.getAbsolutePath();
        String basePath = rootDir.getAbsolutePath();
        String[] parts = new String[0];
        // With root /mnt/sd and file /mnt/sd/Music/a.mp3, parts are "Music" and "a.mp3"; when the
        // file is the root itself, parts stay empty and the grant's root document is returned.
        if (path.length() > basePath.length()) {
            parts = path.substring(basePath.length() + 1).split(File.separator);
        }

        // Walk write permissions
        for (UriPermission permission : getWritePermissions()) {
            // Retrieve root document
            DocumentFile document = DocumentFile.fromTreeUri(context, permission.getUri());
            // A grant is tied to this storage root by comparing last-modified times of the tree
            // root and the root folder; grants that do not match are skipped.
            if (document.lastModified() != rootDir.lastModified())
                continue;

            // Walk relative path parts
            for (String part : parts) {
                document = document.findFile(part);
                if (document == null)
                    break;
                if (document.isDirectory()) {
                    // Cache partial path to directory
                    basePath += File.separator + part;
                    // Caches each folder on the way, so the next file in /mnt/sd/Music is found
                    // through the parent cache.
                    documentCache.put(basePath, document);
                }
            }

            // A part that was not found makes document null, so the next grant is tried.
            if (document != null)
                return document;
        }

        return null;
    }

    /**
     * Outcome of transferFile; copy maps every value except OK and CANCELLED to an exception.
     */
    public enum CopyStatus {
        OK,
        SOURCE_NOT_FOUND,
        TARGET_NOT_FOLDER,
        TARGET_WITHIN_SOURCE,
        TARGET_EXISTS,
        ERROR,
        CANCELLED
    }

    /**
     * Polled before each file is copied or deleted; returning false stops the operation at that
     * point.
     */
    public static interface CopyCanceller {
        public boolean canContinue();
    }

    /**
     * OK results carry the target file; every other status carries null.
     */
    private static class CopyResult {
        final CopyStatus status;
        final File file;

        CopyResult(File file) {
            this.status = CopyStatus.OK;
            this.file = file;
        }

        CopyResult(CopyStatus status) {
            this.status = status;
            this.file = null;
        }
    }
}
