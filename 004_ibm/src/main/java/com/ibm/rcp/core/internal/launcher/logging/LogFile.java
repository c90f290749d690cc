package com.ibm.rcp.core.internal.launcher.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;

/** 
 * A file utility that provides
 * <ul>
 * <li>A size monitor that rotates the log files</li>
 * <li>A method to clean up old log files</li>
 * </ul>
 *
 */

public class LogFile {
	private static final int DEFAULT_MAX_SIZE = 1024;  // 1024KB
	private static final int DEFAULT_LOG_COUNT = 3;
	private static final File DEFAULT_LOG_FILE = new File("./log.log");
	private static final String F_SEP = System.getProperty("file.separator");
	
	private File mPath = DEFAULT_LOG_FILE;
	/* Maximum log size in KB */
	private int mMaxLogSize = DEFAULT_MAX_SIZE;
	private int mMaxLogCount = DEFAULT_LOG_COUNT;

	
	/**
	 * A file name filter that matches log files with a certain prefix
	 */
	private class LogsFilter implements FilenameFilter{
		private String mLogRoot = "";
		private String mLogEnd = "";
		
		
		public LogsFilter() {
		}
		
		public void setLogPattern( String root, String end) {
			mLogRoot = root;
			mLogEnd = end;
		}
		
		public boolean accept(File dir, String name) {
			// Only rotated copies match, e.g. "app_1700000000000.log" for root "app" and end
			// ".log". The live "app.log" has no underscore, so it is never counted or deleted.
			if( name.startsWith( mLogRoot + "_") && name.endsWith( mLogEnd)) {
				return true;	
			}
		
			return false;
		}
	}
	
	/**
	 * Initializes the Logfile object with the path of logger
	 * 
	 * @param path path of the log file 
	 */
	public LogFile(String path) {
		if(path != null && path.length() > 0 ) {
			mPath = new File(path);
		}
	}
	
	public LogFile(File path) {
		if( path != null) {
			mPath = path;
		}
	}
	
	public File getPath() { return mPath; }
	
	/**
	 * Manages input log file by rotating the file and creating a new file with
	 * the appropriate suffix 
	 */
	public void manageLog() {
		// Rolling first lets prune count the file just renamed, so it is included when old copies
		// are trimmed.
		roll();
		prune();
	}
	
	public int getMaxLogSize() { return mMaxLogSize; }
	public void setMaxLogSize( int maxLogSize) { mMaxLogSize = maxLogSize; }
	
	public int getLogCount() { return mMaxLogCount; }
	public void setLogCount( int logCount) { 
		// Zero or negative counts are ignored and the previous count stays.
		if( logCount > 0 ) {
			mMaxLogCount = logCount;
		}
	}
	
	/**
	 * Renames the log file with a timestamp suffix once it has reached the maximum size.
	 */
	private void roll() {
		String path = mPath.getAbsolutePath();
		
		// The size is in KB, so the threshold is that value times 1024; the default of 1024 gives
		// 1,048,576 bytes.
		if( mPath.exists() && mPath.length() >= mMaxLogSize * DEFAULT_MAX_SIZE && mPath.canWrite()) {
			String dirPath = path;			
			String newFilePath;
			int index = path.lastIndexOf( F_SEP);
			
			dirPath = path.substring(0, (index > -1) ? index : path.length());
			String fileName = mPath.getName();
			String timeStamp = (new Long( System.currentTimeMillis())).toString(); 
			
			// A dot at position 0 is not an extension, so ".log" keeps its whole name and gets
			// "_<millis>" with no suffix.
			index = (fileName.lastIndexOf(".") > 0) ? fileName.lastIndexOf(".") : 0;
			String fileType = "";
			
			if( index > 0 && index < fileName.length() -1) {
				fileType = fileName.substring(index+1);
			} else {
				fileType = "";
			}
			
			String delim = ".";
			
			if( index == 0 ) {
				index = fileName.length();
				delim = "";
			}
			
			// "app.log" becomes "app_1700000000000.log", and "app" becomes "app_1700000000000".
			newFilePath = fileName.substring(0, index) + "_" + timeStamp +
				delim + fileType;
		
			// Rename the file
			if( !rename( mPath, new File(dirPath + F_SEP + newFilePath) ) ){
				System.out.println("Unable to rename log file " + mPath.getAbsolutePath());
			}
		} else if( !mPath.canWrite()) {
			System.out.println("Unable to rename log file " + mPath.getAbsolutePath());
		}
	}
	
	private void prune() {
		LogsFilter filter = new LogsFilter();

		String name = mPath.getName();
		int index = name.lastIndexOf(".");
		index = ( index > 0) ? index : name.length();		
		String end = name.substring(index);
		String root = name.substring(0, index);
		
		filter.setLogPattern( root, end);
		
		String[] fileNames = FileFinder.getFileNames(mPath.getAbsoluteFile().getParent(), filter, false);
		int numFiles = fileNames.length;

		if( numFiles > mMaxLogCount ) {
			int minIndex = 0;
			
			// Find the oldest log
			 for( int i = 1; i < numFiles; i++) {
				 // The lexically smallest name counts as oldest. Millisecond stamps with the same
				 // digit count sort the same as strings and as numbers.
				 minIndex = 
					 (fileNames[i].compareTo(fileNames[minIndex]) < 0) ? i : minIndex;
			 }
			
			// Delete oldest log file 
			 File delFile = new File(fileNames[minIndex]);
			 System.out.println( delFile.exists());
			 if( !delFile.delete() ) {
				 System.out.println("Failed to prune log files");
			 }
		}
	}
	
	private boolean rename( File oldPath, File newPath) {
		boolean result = false;
		int numBytes = 0; 
		
		// First try the File.renameTo option
		result = oldPath.renameTo( newPath);
		
		// If renameTo fails, the content is copied and the source is deleted. False comes back
		// when that delete fails, leaving both files.
		if( result ) {
			return result;
		}
		
		// Copy the input stream to the output
		FileReader inputStream = null;
		FileWriter outputStream = null;
		try {
			inputStream = new FileReader(oldPath);
			outputStream = new FileWriter(newPath);
		
			char[] buffer = new char[16384];
		
			while( (numBytes = inputStream.read(buffer) ) > -1) {
				outputStream.write(buffer, 0, numBytes);
			}
		
			// Close the streams
			inputStream.close();
			outputStream.close();
			
			result = oldPath.delete();
		
			return result;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e ) {
			e.printStackTrace();
			return false;
		} finally {
			if( inputStream != null) {
				try { inputStream.close(); } catch (IOException e) { }
			}
			if( outputStream != null) {
				try { outputStream.close(); } catch (IOException e) { }
			}
		}
	}
}
