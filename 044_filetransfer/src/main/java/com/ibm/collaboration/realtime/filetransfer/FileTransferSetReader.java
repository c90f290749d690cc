package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.filetransfer.strings.LogMessages;
import com.ibm.collaboration.realtime.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads meta data (list of files and sizes) from xml file.  
 */
public class FileTransferSetReader extends DefaultHandler
{
	private static final Logger logger = Logger.getLogger(FileTransferSetReader.class.getName());
	
	private String timeStamp = "";
	
	private final List<FileInfo> fileSet = new ArrayList<FileInfo>();
	private final List<FileInfo> rejectedFiles = new ArrayList<FileInfo>();
	private String communityId;
	
	private long totalFileSize;
	
	/**
	 * Constructor - read the meta file and build a list of files
	 * @param metadataXmlFilename
	 */
	public FileTransferSetReader(String communityId, String metadataXmlFilename)
	{
		// Parsing happens in this constructor, so both lists are filled once the object exists.
		// With no name given, the same default file name as FileTransferSetWriter is used.
		if (metadataXmlFilename == null)
		{
			metadataXmlFilename = "filetransferset.xml";
		}
		
		// read FT metadata xml file
		File metaFile = FiletransferPlugin.getDefault().getStateLocation().append(metadataXmlFilename).toFile();
		// When fine logging is on, the metadata file is kept after exit so it can be inspected.
		// Otherwise it is scheduled for deletion when the JVM exits.
		if (logger.isLoggable(Level.FINE))
		{
			logger.log(Level.FINER, LogMessages.FTMetadataFile, metaFile.getAbsolutePath());
		}
		else
		{
			metaFile.deleteOnExit();
		}
		
		// Must be set before setFile, because parsing calls startElement, which passes communityId
		// to the policy check.
		this.communityId =  communityId;
		setFile(metaFile);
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
	 * Get the list of files that have been rejected due to policy checks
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
	 * Get the total size of the file transfer set in kilobytes (KB)
	 */
    public long getTotalFileSize()
    {
		// Recomputed from accepted entries only, not taken from the totalSizeKB attribute stored
		// in totalFileSize.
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
	 * Get the time information from the xml file transfer set
	 */
	public String getTimeStamp()
	{
		return timeStamp;
	}

    @Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
		super.startElement(uri, localName, qName, attributes);
		// Elements are matched on qName, so a prefixed name such as "x:fileInfo" would not match.
		if (qName.equals("fileTransferSet"))
		{
			// totalSizeKB is optional. A non-numeric value makes new Long throw; setFile catches
			// and logs that, and keeps the entries parsed so far.
			String totalFileSizeString = attributes.getValue("totalSizeKB");
			if(totalFileSizeString != null)
			{
				totalFileSize = new Long(totalFileSizeString);
			}
			timeStamp = attributes.getValue("timeStamp");
		}
		else if (qName.equals("fileInfo"))
		{
			// A missing sizeKB counts as 0 KB.
			String nameString = attributes.getValue("sizeKB");
			if (nameString == null)
			{
				nameString = "0"; 
			}
			
			String fileName = attributes.getValue("name");
			// The type is the text after the last dot. With no dot, lastIndexOf gives -1 and the
			// whole name is used, so "README" gives "README".
			String  fileType  = fileName.substring(fileName.lastIndexOf(".")+1);
			// Excluded types go to the rejected list with the excluded state, whatever state the
			// file recorded.
			if (FileTransferPolicyUtil.getInstance().isFileTypeExcluded(communityId, fileType))
	        {
	            rejectedFiles.add(new FileInfo(fileName, new Long(nameString).longValue(), FileInfo.STATE_FILE_TYPE_EXCLUDED));  
	        }
	        else
	        {
	        	fileSet.add(new FileInfo(fileName, new Long(nameString).longValue(), attributes.getValue("state")));
	        }
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
	}

	private void setFile(File xmlFile)
	{
		BufferedInputStream bis = null;
		try
		{
			InputStream inputStream = new FileInputStream(xmlFile);
			bis = new BufferedInputStream(inputStream);
			InputSource is = FileUtils.getInputSource(bis, true);
			parse(is);
		}
		catch (Exception e)
		{
			// Any failure, including a missing file, ends here. Callers then see empty lists and
			// an empty timestamp, unless the root element was already read.
			if (logger.isLoggable(Level.WARNING))
			{
				logger.log(Level.WARNING, LogMessages.err_Metafile_Read_Failed, xmlFile.getAbsolutePath());
			}
		}
		finally
		{
			if(bis != null)
			{				
				try
				{
					bis.close();
				}
				catch (IOException e)
				{
					// Do nothing
				}
			}
		}
	}
	
	/**
	 * Parse the XML contents into this handler.
	 * @param xmlSource
	 * @throws Exception if a parse error occurs.
	 */
	private void parse(InputSource xmlSource) throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try
		{
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// parser does not support these features
		}
		SAXParser parser = factory.newSAXParser();
		parser.parse(xmlSource, this);
	}

}
