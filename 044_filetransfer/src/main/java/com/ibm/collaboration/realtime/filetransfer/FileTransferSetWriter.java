package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.filetransfer.strings.LogMessages;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  
 *  Calculate the file meta data that has to be transferred 
 *  - total number of files, 
 *  - total size of files, 
 *  - names of files
 */
public class FileTransferSetWriter
{
	private static final Logger logger = Logger.getLogger(FileTransferSetWriter.class.getName());
	
    private File metaFile;
    private String communityId;
	private final List<FileInfo> fileSet = new ArrayList<FileInfo>();      // files that can be transferred
	private final List<FileInfo> rejectedFiles = new ArrayList<FileInfo>();
    
	/**
	 * Constructor - locate the meta file that the list of files is written to
	 * @param metadataXmlFilename
	 */
	public FileTransferSetWriter(String communityId, String metadataXmlFilename)
	{
		// Default name shared with FileTransferSetReader, so both use the same file in the plugin
		// state location.
		if (metadataXmlFilename == null)
		{			
			metadataXmlFilename = "filetransferset.xml";
		}
		
		// locate FT metadata xml file
		metaFile = FiletransferPlugin.getDefault().getStateLocation().append(metadataXmlFilename).toFile();
		// The file is kept after exit only when FINER logging is on; otherwise it is deleted when
		// the JVM exits.
		if (logger.isLoggable(Level.FINER))
		{
			logger.log(Level.FINER, LogMessages.FTMetadataFile, metaFile.getAbsolutePath());
		}
		else
		{
			metaFile.deleteOnExit();
		}
		
		this.communityId = communityId;
	}
		

	/**
	 * Set a file for the list that is being transferred
	 * @param fullPath the full path of the file to transfer
	 */
	public void setFile(String fullPath)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.log(Level.FINER, LogMessages.FTAddingFile, fullPath);
		}
		addFile(new File(fullPath));
	}
	
	/**
	 * Set the folder for the list of files that is being transferred
	 * @param absolutePath the full path of the folder containing the files that we want to transfer
	 */
	public void setFolder(String absolutePath)
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.log(Level.FINER, LogMessages.FTAddingFolder, absolutePath);
		}
		
		File folder = new File(absolutePath);
		// A path that is not an existing directory is ignored without any message.
		if(folder.isDirectory())
		{
			// list() returns bare names; setFiles joins them with the absolute folder path.
			String[] fileNames = folder.list();			
			setFiles(folder.getAbsolutePath(), fileNames);
		}
	}
	
	/**
	 * Get the total size of the file transfer set in kilobytes (KB)
	 */
    public long getTotalFileSize()
    {
		// Each size is already truncated to whole KB. Three files of 1500 bytes give 1 KB each, so
		// 3 in total, although 4500 bytes is 4 KB.
		long sum = 0;
		for (FileInfo fileInfo : fileSet)
		{
			sum += fileInfo.getFileSize();
		}
			
		if (logger.isLoggable(Level.FINER))
		{
			logger.log(Level.FINER, LogMessages.FTTotalFileSize, sum);
		}
		return sum;
    }
    
    /**
     * Get the total number of files that we are transferring
     */
    public int getTotalFileCount()
    {
    	if (logger.isLoggable(Level.FINER))
		{
			logger.log(Level.FINER, LogMessages.FTTotalFileCount, fileSet.size());
		}
		return fileSet.size();
    }

	/**
	 * Get the list of files that we are transferring
	 */
	public List<FileInfo> getAcceptableFileSet()
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.log(Level.FINER, LogMessages.FTAcceptableFileList, fileSet);
		}
		return fileSet;
	}
	
	/**
	 * Get the list of files that have been rejected
	 */
	public List<FileInfo> getRejectedFileSet()
	{
		if (logger.isLoggable(Level.FINER))
		{
			logger.log(Level.FINER, LogMessages.FTRejectedFileList, rejectedFiles);
		}
		return rejectedFiles;
	}
    
	/**
	 * Create an XML file with all the files to be transfered
	 * @return the file transfer set written to an XML file, or null when it could not be written
	 */
	public File createFileTransferSetXml()
	{
		XmlGenerator xmlGenerator = null;
		boolean written = false;
		try
		{
	    	// Opening the stream overwrites any earlier metadata file. If it cannot be opened, null
	    	// is returned instead of the path.
	    	FileOutputStream fos = new FileOutputStream(metaFile);
	    	xmlGenerator = new XmlGenerator(fos, 4);			

	    	XmlAttribs attribs = new XmlAttribs();		
			// Counts accepted files only, the same sum the reader recomputes.
			attribs.put("totalSizeKB", getTotalFileSize());
			attribs.put("timeStamp", new Date().toString());		
			
			xmlGenerator.addElement("fileTransferSet", attribs, false);
			
	        for (Iterator<FileInfo> i = fileSet.iterator(); i.hasNext();)
	        {
	            // One attribute object is reused for every element. Clearing it first drops the
	            // previous values, including the root's totalSizeKB and timeStamp.
	            attribs.clear();
	            FileInfo fileInfo = i.next();	            	
	            attribs.put("name", fileInfo.getFileName());
	            attribs.put("sizeKB", fileInfo.getFileSize());
	            attribs.put("state", fileInfo.getFileState());

		        xmlGenerator.addElement("fileInfo", attribs, true);
	        }
	        
	        xmlGenerator.endElement("fileTransferSet");
	        written = true;
		}
	    catch (UnsupportedEncodingException e)
		{
	        // no meta file is returned
		}
	    catch (FileNotFoundException e)
	    {
	        // no meta file is returned
	    } 	    
		finally
		{
			if ( xmlGenerator != null )
			{
				xmlGenerator.close();
			}
		}
		
		if (!written)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.log(Level.WARNING, LogMessages.err_Metafile_Write_Failed, metaFile.getAbsolutePath());
			}
		}
		else
		{
			if (logger.isLoggable(Level.FINER))
			{
				logger.log(Level.FINER, LogMessages.FTMetaFileCreated, metaFile.getAbsolutePath());
			}
		}
	    
	    return written ? metaFile : null;
	}

	/** 
	 * Traverse directories and drive files 
	 * @param path
	 * @param list
	 */
	private void setFiles(String path, String[] list)
	{
		// Recurses into subdirectories, so the whole tree is flattened into one list of absolute
		// file paths.
		for (int i = 0; i < list.length; i++)
		{
			File file = new File(path, list[i]);
			if(file.isDirectory())
			{
				String[] children = file.list();
				if (children != null)
				{
					setFiles(file.getAbsolutePath(), children);
				}
			}
			else
			{
				addFile(file);
			}
		}
	}
	
	private void addFile(File file)
	{
		// Text after the last dot. A name without a dot yields the whole name as its type.
		String fileType  = file.getName().substring(file.getName().lastIndexOf(".")+1);
		
        long fileSize = convertBytesToKB(file.length());
        
        // Checks run in a fixed order and the first match wins: excluded type, then read-only,
        // then hidden. Every file is checked against policy first. Only the
        // excluded state leads to rejection; read-only and hidden files stay in the accepted set
        // with their state.
        String fileState = FileInfo.STATE_FILE_OK;
        if(FileTransferPolicyUtil.getInstance().isFileTypeExcluded(communityId, fileType))
        {
        	fileState =FileInfo.STATE_FILE_TYPE_EXCLUDED;
        }
        else if (! file.canWrite())
        {
        	fileState = FileInfo.STATE_FILE_READ_ONLY;
        }
        else
        {
        	if (file.isHidden())
        	{

        		fileState = FileInfo.STATE_FILE_HIDDEN;
        	}
        }
        
        if (fileState.equals(FileInfo.STATE_FILE_TYPE_EXCLUDED))
        {
            rejectedFiles.add(new FileInfo(file.getAbsolutePath(), fileSize, fileState));
            if (logger.isLoggable(Level.FINEST))
            {
        		logger.log(Level.FINEST, LogMessages.FTRejectedFile,
        				new Object[] { file.getAbsolutePath(), fileState });
            }
        }
        else
        {
            fileSet.add(new FileInfo(file.getAbsolutePath(), fileSize, fileState));
            if (logger.isLoggable(Level.FINEST))
            {
        		logger.log(Level.FINEST, LogMessages.FTAcceptableFile, file.getAbsolutePath());
            }
	    }
	}
	
	/**
	 * Integer division truncates: 1023 bytes gives 0 KB, and 2047 bytes gives 1 KB.
	 */
	private long convertBytesToKB(long bytes)
	{
		return bytes != 0 ? (bytes / 1024) : 0;
	}
	
	
}
