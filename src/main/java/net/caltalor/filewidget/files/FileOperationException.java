/*
 * Checked exception whose message tells the caller why a file operation failed.
 */
package net.caltalor.filewidget.files;

public class FileOperationException extends Exception {
	public FileOperationException(String message) {
		super(message);
	}
}
