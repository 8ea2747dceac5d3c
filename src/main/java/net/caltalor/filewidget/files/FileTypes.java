/*
 * Classifies existing regular files by the MIME type guessed from their name; folders and missing
 * files never match. Previewable covers text, images and PDF; visual covers images, video and PDF.
 */
package net.caltalor.filewidget.files;

import java.io.File;

public class FileTypes {

	public static boolean isText(File file) {
		return file.isFile() && FileUtils.getMimeType(file).startsWith("text/");
	}

	public static boolean isImage(File file) {
		return file.isFile() && FileUtils.getMimeType(file).startsWith("image/");
	}

	public static boolean isVideo(File file) {
		return file.isFile() && FileUtils.getMimeType(file).startsWith("video/");
	}

	public static boolean isPdf(File file) {
		return file.isFile() && FileUtils.getMimeType(file).equals("application/pdf");
	}

	public static boolean isPreviewable(File file) {
		return isText(file) || isImage(file) || isPdf(file);
	}

	public static boolean isVisual(File file) {
		return isImage(file) || isVideo(file) || isPdf(file);
	}

}
