/*
 * Helpers for the file transfer UI: dialog checks that show a warning and reopen the same dialog
 * until the user picks something usable or cancels, recursive folder tests, and lookup of the
 * transfer tool in a meeting. The dialog methods call Display.getCurrent(), which is null off the
 * SWT UI thread, so they must run on that thread.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.tools.filetransfer.FileTransferTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileTransferUtils {
	private static final Logger logger = Logger.getLogger(FileTransferUtils.class.getPackage().getName());
	/**
	 * Returns the chosen directory, or null if the user cancels. Checks run in order: it must
	 * exist, must hold at least one file somewhere below it, and every entry must be readable.
	 * Each failure recurses, reopening the dialog.
	 */
	public static String isValidDirectory(DirectoryDialog dialog) {
		String directory = dialog.open();
		if (directory != null) {
			File file = new File(directory);
			Shell activeShell = Display.getCurrent().getActiveShell();
			if (!file.exists()) {
				MessageDialog.openWarning(activeShell, Messages.fileNotFoundTitle, Messages.fileNotFoundContent);
				return isValidDirectory(dialog);
				
			} else {
				if (FileTransferUtils.isFolderEmpty(file)) {
					MessageDialog.openWarning(activeShell, Messages.folderIsEmptyTitle, Messages.folderIsEmptyContent);
					return isValidDirectory(dialog);
					
				}else {
					if (!FileTransferUtils.isFolderAccessible(file)) {
						MessageDialog.openWarning(activeShell, Messages.folderContentUnreadableTitle, Messages.folderContentUnreadableContent);
						return isValidDirectory(dialog);
					}
				}
			}
		}
		return directory;
	}
	
	public static boolean isFolderEmpty(File file) {
		File[] contents = file.listFiles();
		// listFiles returns null for a non-directory or on an I/O error, and that counts as empty.
		if (null == contents) {
			return true;
		}

		// Example: a folder holding only empty subfolders is empty, but one regular file at any
		// depth makes it non-empty.
		for (File f : contents) {
			if (f.isDirectory()) {
				if (isFolderEmpty(f)) {
					// keep digging
					continue;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isFolderAccessible(File file) {
		boolean access = true;

		File[] contents = file.listFiles();
		if (null == contents) {
			return true;
		}
		
		for (int i=0; i<contents.length; i++) {
			if (contents[i].isDirectory()) {
				// An unreadable subdirectory fails at once; a readable one is checked recursively.
				if (!contents[i].canRead()) {
					access=false;
					break;
				}
				access = isFolderAccessible(contents[i]);
			} else {
				try {
					// Opening the stream proves the file can be read; FileInputStream throws
					// FileNotFoundException both for a missing file and for one that cannot be
					// opened.
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(contents[i].getAbsolutePath()));
					bis.close();
				} catch (FileNotFoundException e) {
					access=false;
					break;
				} catch (IOException e) {
					// Other I/O errors are only logged and do not mark the folder as inaccessible.
					if(logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, e.getMessage(), e);
					}
				}
			}
			
			// Stops at the first failure found, including one returned by the recursive call.
			if (!access) {
				break;
			}
		}
		return access;
	}
	
	public static FileTransferTool findFileTransferTool(Meeting meeting){
		try{
			for (Tool tool : meeting.getTools()){
				if (tool instanceof FileTransferTool) return (FileTransferTool) tool;
			}
		}catch(NullPointerException e){
			return null;
		}
		
		return null;
	}
	
	static String[] checkFileDialog(FileDialog dialog){
		// open returns the first selected path, or null on cancel; only that first file is checked
		// for existence.
		String firstFile = dialog.open();
		
		if (firstFile == null)
			return null;
		
		if (!new File(firstFile).exists()) {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
									Messages.fileNotFoundTitle, Messages.fileNotFoundContent);
			return checkFileDialog(dialog);
		}
		
		String[] result = dialog.getFileNames();
		int numbers = result.length, maxNumbers = FiletransferPlugin.getFileNumbersLimit();
		
		// Example: with a limit of 10 and 12 files chosen, a warning is shown and null is returned
		// without reopening the dialog.
		if (numbers > maxNumbers) {
			String title = Messages.file_count_exceed;
			String error = Messages.file_count_larger_than_max;
			error += NLS.bind(Messages.file_count_this_time, new Object[] {numbers, maxNumbers});
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
									title, error);
			return null;
		}
		
		String filterPath = dialog.getFilterPath();
		for (int i = 0, length = result.length; i < length; i++){
			// getFileNames gives bare names, so each one is joined to the dialog's folder, for
			// example "/tmp" and "a.txt" become "/tmp/a.txt".
			result[i] = filterPath + File.separator + result[i];
		}
		
		return result;
	}
}
