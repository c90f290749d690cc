package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.icu.util.Calendar;

import java.io.File;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job responsible for managing chat log folders.
 *
 */
public class FileChatFolderManageJob extends Job {
	/** Option type for deleting folder */
	public static final int OPTION_DELETEFOLDER = 0x1;
	
	/** Option type for getting the folder size */
	public static final int OPTION_GETFOLDERSIZE = 0x2;
	
	/** Option type for deleting old transcript files */
	public static final int OPTION_DELETEOLDTRANSCRIPTS = 0x3;

	/**
	 * Options are compared by equality, not as bit flags, so OPTION_DELETEOLDTRANSCRIPTS (0x3) is
	 * its own option and not a mix of the other two.
	 */
	private final int itsOption;
	private final String itsFolder;
	
	private long itsFolderSize = 0;
	/**
	 * With the default of 0, OPTION_DELETEOLDTRANSCRIPTS deletes nothing until setDaysOld is given
	 * a positive value.
	 */
	private int itsDaysOld = 0;
	/**
	 * Constructs a new job with the given option and folder.
	 * @param option
	 * @param folder
	 */
	public FileChatFolderManageJob(int option, String folder) {
		super("FileChatFolderManageJob");
		itsOption = option;
		itsFolder = folder;
		setSystem(true);
	}

	/**
	 * Executes the task.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		
		if (monitor.isCanceled()) {
			status = Status.CANCEL_STATUS;
		} else if (itsFolder != null) { // Do some work
			File file = new File(itsFolder);
			// A missing path or a plain file reports CANCEL_STATUS. A null folder returns OK
			// without doing anything.
			if(file.exists() && file.isDirectory()) {
				if(itsOption == OPTION_DELETEFOLDER) {
					deleteDirectoryFiles(file);
				}
				
				// After a delete, the size is measured on what remains, so getFolderSize reports
				// any bytes that could not be removed.
				if(itsOption == OPTION_DELETEFOLDER || itsOption == OPTION_GETFOLDERSIZE) {
					itsFolderSize = getDirectorySize(file);
				}
				
				if(itsOption == OPTION_DELETEOLDTRANSCRIPTS) {
					deleteOldTranscripts(itsFolder, itsDaysOld);
				}
			} else {
				status = Status.CANCEL_STATUS;
			}
		}
		
		return status;
	}
	
	/**
	 * Gets the size of the folder's contents.
	 * @return the size of the folder's contents
	 */
	public long getFolderSize() {
		return itsFolderSize;
	}
	
	/**
	 * Sets the number of days old that a transcript has to be in order to be erased.
	 * @param daysOld the number of days old that a transcript has to be in order to be erased.
	 */
	public void setDaysOld(int daysOld) {
		itsDaysOld = daysOld;
	}

	/**
	 * Deletes the contents of a directory.
	 * @param itsDir the directory whose contents are deleted
	 */
	private void deleteDirectoryFiles(File itsDir) {
		// Subdirectories are emptied first because File.delete fails on a non-empty directory.
		// Each entry's exceptions are swallowed so one failure does not stop the rest, and the
		// delete result is not checked.
		File[] fs = itsDir.listFiles();
		
		for(int i = 0; fs != null && i < fs.length; i++) {
			try {
				if(fs[i].isDirectory())
					deleteDirectoryFiles(fs[i]);
				
				fs[i].delete();
			} catch (Exception E) {

			}
		}
	}
	
	/**
	 * Gets the directory size.
	 * @param itsDir the directory to get the size of
	 * @return the directory size
	 */
    private long getDirectorySize(File itsDir) {
        long size = 0;
		File[] fs = itsDir.listFiles();
		
		// listFiles returns null for an unreadable directory, which then counts as 0 bytes.
		if(fs != null) {
			for (int i = 0; i < fs.length; i++) {
				if (fs[i].isDirectory()) { 
					size = size + getDirectorySize(fs[i]);
				} else { 
					size = size + fs[i].length();
				}
			}
		} else {
			return size;
		}
        
        return size;
    }       
    
	/**
	 * Deletes old transcripts based on their file date.
	 * @param folder the folder that contains the transcript files.
	 * @param daysOld the number of days OLD that the files have to be to delete them
	 */
	protected static void deleteOldTranscripts(String folder, int daysOld) {
		// Only directories two levels down (folder/subfolder/transcript) are treated as
		// transcripts, and a daysOld of 0 or less deletes nothing.
		if ((folder != null) && (daysOld > 0)) {
			File fi = new File(folder);

			File[] aFiles = fi.listFiles();
			
			if(aFiles == null){
				return;
			}
			
			Calendar cal = Calendar.getInstance();
			Date curDate = new Date();
			cal.setTime(curDate);
			
			//go back from this date daysOld
			cal.add(Calendar.DATE, -daysOld);
			// The cutoff is now minus daysOld calendar days. With daysOld 30, a transcript dated
			// 31 days ago is deleted and one dated 29 days ago is kept.
			Date dateCompare = cal.getTime();
			
			for(int iCount = 0; iCount < aFiles.length; iCount++) {
				if(aFiles[iCount].isDirectory()) {
					File[] aTranscripts = aFiles[iCount].listFiles();
					
					if (aTranscripts == null)
						continue;
					for(int iTransCount = 0; iTransCount < aTranscripts.length; iTransCount++) {
						if (aTranscripts[iTransCount].isDirectory()) {
							Date dateFile = FilePersonHistory.getTranscriptDate(aTranscripts[iTransCount]);
							// Transcripts whose date cannot be read are kept, and one dated
							// exactly at the cutoff is also kept.
							if ( (dateFile!= null) && (dateCompare.compareTo(dateFile) > 0) ) {
								FileChatTranscript.deleteTranscript(aTranscripts[iTransCount]);
							}
						}
					}
				}
			}
		}
	}

}
