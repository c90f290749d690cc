package com.ibm.esupport.collection.viewer.index;

import com.ibm.esupport.collection.viewer.core.beans.FileInfo;
import com.ibm.esupport.collection.viewer.core.beans.GeneralCollectionInfo;
import com.ibm.esupport.collection.viewer.core.beans.JavaDebugInfo;
import com.ibm.esupport.collection.viewer.core.internal.CollectionViewerCoreLogger;
import com.ibm.esupport.collection.viewer.core.utils.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *         <p>This class contains utility methods that allow the extraction, parsing, and retrieval of information
 *         from the archive index file.</p>
 *         <p>See AutoPDESupportConstants for more information</p>
 */

public class ArchiveIndexUtils {

	private static Logger logger = CollectionViewerCoreLogger.logger;
	private static String className = ArchiveIndexUtils.class.getName();
	
	/**
	 * Extract a file from a collection archive/zip into the temporary directory.
	 * 
	 * @param archivePath - the pathname of the collection archive as a String
	 * @param filePath - the path and filename of the file to be extracted as a String
	 * @return The temporary absolute path-name of the extracted file as a String 
	 */
	public static String extractFileFromArchive(String archivePath, String filePath) {
		// Returns null both when no entry matches and when the archive or the target file cannot
		// be opened or read, so callers cannot tell these cases apart.
		JarInputStream jarStream = null;
		OutputStream out = null;
		try {
			JarEntry archiveEntry;
			// Open the jar file to read it
			jarStream = new JarInputStream(new FileInputStream(
					archivePath));
			// Nullify unecessary entry
			JarEntry jarEntry = null;
			// Set location of temporary directory that will have the File extracted in it
			String tmpDir = System.getProperty("java.io.tmpdir");
			// Full path and filepath of the extracted file
			String extractedFilePath = new File(tmpDir, filePath).getPath();
			// Create an OutputStream to write the file to
			out = new FileOutputStream(extractedFilePath);
			// The target file in the temporary directory is opened before the search starts, so it
			// exists whether or not a matching entry is found.
			byte[] buffer = new byte[1024];
			int nRead;
			// The first entry whose base name matches wins, whatever directory it is in, so
			// "logs/archive_index.xml" is taken if it comes before "archive_index.xml".
			while ((archiveEntry = jarStream.getNextJarEntry()) != null) {
				String archiveEntryName = archiveEntry.getName();
				String entryFileName = null;
				// Nullify this constant to release memory
				archiveEntry = null;
				// Backslash is checked before slash, so "a\\b/c.xml" yields "b/c.xml". A separator
				// at index 0 is not stripped, so "/c.xml" keeps its slash and cannot match a bare
				// name.
				if(archiveEntryName.lastIndexOf("\\") > 0){
					entryFileName = archiveEntryName.substring(archiveEntryName.lastIndexOf("\\") + 1);
				} else if(archiveEntryName.lastIndexOf("/") > 0){
					entryFileName = archiveEntryName.substring(archiveEntryName.lastIndexOf("/") + 1);
				} else{
					entryFileName = archiveEntryName;
				}
				
				// If not the requested file then continue search
				if (entryFileName.compareToIgnoreCase(filePath) != 0) {
					// Matching is case-insensitive and compares against filePath as given, so
					// filePath is expected to be a bare file name with no directory part.
					continue;
				}
				// The stream read returns -1 at the end of the current entry, so this copies only
				// the matched entry's bytes.
				while ((nRead = jarStream.read(buffer)) > 0) {
					out.write(buffer, 0, nRead);
				}
				out.close();
				// Release the archive handle
				jarStream.close();
				// The returned path is the temporary directory joined with filePath, and it is the
				// same path that deleteTempArchiveIndexFile builds for the index file.
				return extractedFilePath;
			}
			// Release the archive handle
			out.close();
			jarStream.close();
			// If entry not found return null
			return null;
		} catch (FileNotFoundException e) {
			logger.log(
					Level.FINE,
					"Cannot parse the file " + 
					AutoPDESupportConstants.AUTOPD_GENINFO_FILENAME, e);
			return null;
		} catch (IOException e) {
			logger.log(
					Level.FINE,
					"Cannot parse the file " 
					+ AutoPDESupportConstants.AUTOPD_GENINFO_FILENAME, e);
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				logger.log(Level.FINE, "Cannot close " + filePath, e);
			}
			try {
				if (jarStream != null) {
					jarStream.close();
				}
			} catch (IOException e) {
				logger.log(Level.FINE, "Cannot close " + archivePath, e);
			}
		}
	}

	/**
	 * Retrieve the tags, category, and fileDescription from the archive_index.xml file
	 * for the specified file in the collection.
	 * @param archivePath - the archive path of the collection.
	 * @param filePathName - the filePath and filename of the collection.
	 * @return A FileInfo object for the specified file or null if invalid request
	 */
	public static FileInfo getFileInfo(String archivePath, String filePathName) {
		// Returns null only when the index cannot be extracted or parsed. An index that lists no
		// matching file gives an empty FileInfo.
		FileInfo genInfo = new FileInfo();
		String tmpIndexFilePath = ArchiveIndexUtils.extractFileFromArchive(archivePath,
				AutoPDESupportConstants.AUTOPD_INDEX_FILENAME);
		if (tmpIndexFilePath == null) {
			logger.log(Level.FINE, "Cannot find archive index file "
					+ AutoPDESupportConstants.AUTOPD_INDEX_FILENAME);
			return null;
		}
		Document archiveDoc = XMLUtils.getDocumentFromFile(new File(
				tmpIndexFilePath));
		if (archiveDoc == null) {
			logger.log(
					Level.FINE,
					"Cannot parse the file "
							+ AutoPDESupportConstants.AUTOPD_INDEX_FILENAME);
			return null;
		}
		// Start logic to retrieve the tags, category, and fileDescription of a file
		Element documentElement = archiveDoc.getDocumentElement();
		Vector<String> tags = null;
		// getElementsByTagName searches all descendants, so fileList elements at any depth are
		// scanned. Its tag match is case-sensitive, while the file child match below ignores case.
		NodeList fileListItems = documentElement
				.getElementsByTagName(AutoPDESupportConstants.fileList);
		Node fileListNodes[] = new Node[fileListItems.getLength()];
		for (int i = 0; i < fileListNodes.length; i++) {
			fileListNodes[i] = fileListItems.item(i);
		}
		// Search through each category for the file
		for (int i = 0; i < fileListNodes.length; i++) {
			// Elements returned by getElementsByTagName always carry an attribute map, so
			// getAttributes is not null here.
			Node nodeCategory = fileListNodes[i].getAttributes()
					.getNamedItem(AutoPDESupportConstants.category);
			NodeList items = fileListNodes[i].getChildNodes();
			Node itemNodes[] = new Node[items.getLength()];
			for (int j = 0; j < itemNodes.length; j++) {
				itemNodes[j] = items.item(j);
			}

			for (int j = 0; j < itemNodes.length; j++) {
				// Child nodes include whitespace text nodes named "#text", which the name check
				// filters out.
				if (itemNodes[j].getNodeName().compareToIgnoreCase(
						AutoPDESupportConstants.file) == 0) {
					NamedNodeMap fileAttributes = itemNodes[j].getAttributes();
					if (fileAttributes != null) {
						// Full Path and Filename
						Node nodeFileName = fileAttributes
								.getNamedItem(AutoPDESupportConstants.fileName);
						if (nodeFileName != null) {
							String fullFileName = nodeFileName.getNodeValue();
							// Check if the full filename matches that passed in
							if (fullFileName.compareTo(filePathName) == 0) {
								// If several file elements match, each later match overwrites the
								// description, tags and category set by an earlier one.
								Node nodeFileDesc = fileAttributes
										.getNamedItem(AutoPDESupportConstants.fileDescription);
								Node nodeFileTags = fileAttributes
										.getNamedItem(AutoPDESupportConstants.fileTags);
								if (nodeFileDesc != null) {
									genInfo.setFileDescription(nodeFileDesc
											.getNodeValue());
								}

								if (nodeFileTags != null) {
									String tagsString = nodeFileTags
											.getNodeValue();
									// Split tagsString on "!" and add each tag
									String tagStr = tagsString;
									int tagStartIndex = 0;
									tags = new Vector<String>();
									// Splits on "!". For example, "a!b!c" gives [a, b, c], "a!!b"
									// gives [a, "", b], "a!" gives [a, ""], and "" gives [""].
									while (tagStr.indexOf("!") != -1) {
										String currentTag = tagStr
												.substring(tagStartIndex, tagStr
														.indexOf("!"));
										tags.add(currentTag);
										tagStr = tagStr.substring(tagStr
												.indexOf("!") + 1, tagStr.length());
									}
									// The text after the last "!" is always added, even when it is
									// empty.
									if (tagStr != null) {
										tags.add(tagStr);
									}
									genInfo.setFileTags(tags);
								}

								// The category comes from the enclosing fileList, not from the
								// file element.
								if (nodeCategory != null) {
									genInfo.setCategory(nodeCategory
											.getNodeValue());
								}

							}
						}

					}
				}
			}
		}
		// The temporary index copy is removed only on this path, after a successful parse.
		File tmpFile = new File(tmpIndexFilePath);
		tmpFile.delete();
		return genInfo;
	}
	
	/**
	 * Extract the archive index file from the collection archive 
	 * and return as an org.w3c.dom.Document object. This archive index file 
	 * is found in the root of the archive/ collection.
	 * 
	 * @param archivePath - The path of the collection archive as a String
	 * @return The archive index file as an org.w3c.dom.Document object or
	 * null if the file cannot be extracted from the archive.
	 */
	public static Document getArchiveIndexFile(String archivePath) {
		// Write the archive index file to the temporary storage space
		String tmpIndexFilePath = ArchiveIndexUtils.extractFileFromArchive(
				archivePath, AutoPDESupportConstants.AUTOPD_INDEX_FILENAME);
		// If the archive index file is not found in the archive then return null
		if (tmpIndexFilePath == null) {
			// Unlike getFileInfo(String, String), this keeps the temporary copy on disk. Callers
			// remove it with deleteTempArchiveIndexFile once they are done with the Document.
			logger.log(Level.FINE, "Cannot find archive index file " + AutoPDESupportConstants.AUTOPD_INDEX_FILENAME);
			return null;
		}
		// Open the archive index file
		Document archiveDoc = XMLUtils.getDocumentFromFile(new File(tmpIndexFilePath));
		// If the archive index file cannot be opened return null
		if (archiveDoc == null) {
			logger.log(Level.FINE, "Cannot parse the file " + AutoPDESupportConstants.AUTOPD_INDEX_FILENAME);
			return null;
		}
		return archiveDoc;
	}
	
	/**
	 * Delete the temporary copy of the archive index file
	 */
	public static void deleteTempArchiveIndexFile() {
		// Set location of temporary directory that will have the File extracted in it
		String tmpDir = System.getProperty("java.io.tmpdir");
		// Full path and filepath of the extracted file
		String extractedFilePath = new File(tmpDir, AutoPDESupportConstants.AUTOPD_INDEX_FILENAME).getPath(); 
		// This path has to match the one extractFileFromArchive returns for AUTOPD_INDEX_FILENAME,
		// which is the temporary directory plus the bare index name.
		File tmpFile = new File(extractedFilePath);
		tmpFile.delete();
	}
	/**
	 * Retrieve the tags, category, and fileDescription from the archiveIndexDoc object
	 * for the specified file in the collection.
	 * @param archiveIndexDoc The archive_index.xml file
	 * @param filePathName - the path and filename of the file in the collection.
	 * @return Instance of an FileInfo for the specified file
	 */
	public static FileInfo getFileInfo(Document archiveIndexDoc, String filePathName) {
		// Same search as getFileInfo(String, String), but on an already parsed index.
		// archiveIndexDoc must not be null, and no temporary file is touched.
		FileInfo fileInfoBean = new FileInfo();
		Element documentElement = archiveIndexDoc.getDocumentElement();
		Vector<String> tags = null;
		NodeList fileListItems = documentElement
				.getElementsByTagName(AutoPDESupportConstants.fileList);
		Node fileListNodes[] = new Node[fileListItems.getLength()];
		// Matching follows the same rules as the other overload: the last exact-name match wins,
		// tags are split on "!", and the category comes from the parent fileList.
		for (int i = 0; i < fileListNodes.length; i++) {
			fileListNodes[i] = fileListItems.item(i);
		}
		// Search through each category for the file
		for (int i = 0; i < fileListNodes.length; i++) {
			Node nodeCategory = fileListNodes[i].getAttributes()
					.getNamedItem(AutoPDESupportConstants.category);
			NodeList items = fileListNodes[i].getChildNodes();
			Node itemNodes[] = new Node[items.getLength()];
			for (int j = 0; j < itemNodes.length; j++) {
				itemNodes[j] = items.item(j);
			}

			for (int j = 0; j < itemNodes.length; j++) {
				if (itemNodes[j].getNodeName().compareToIgnoreCase(
						AutoPDESupportConstants.file) == 0) {
					NamedNodeMap fileAttributes = itemNodes[j].getAttributes();
					if (fileAttributes != null) {
						// Full Path and Filename
						Node nodeFileName = fileAttributes
								.getNamedItem(AutoPDESupportConstants.fileName);
						if (nodeFileName != null) {
							String fullFileName = nodeFileName.getNodeValue();
							// Check if the full filename matches that passed in
							if (fullFileName.compareTo(filePathName) == 0) {
								Node nodeFileDesc = fileAttributes
										.getNamedItem(AutoPDESupportConstants.fileDescription);
								Node nodeFileTags = fileAttributes
										.getNamedItem(AutoPDESupportConstants.fileTags);
								if (nodeFileDesc != null) {
									fileInfoBean.setFileDescription(nodeFileDesc
											.getNodeValue());
								}

								if (nodeFileTags != null) {
									String tagsString = nodeFileTags
											.getNodeValue();
									// Split tagsString on "!" and add each tag
									String tagStr = tagsString;
									int tagStartIndex = 0;
									tags = new Vector<String>();
									while (tagStr.indexOf("!") != -1) {
										String currentTag = tagStr
												.substring(tagStartIndex, tagStr
														.indexOf("!"));
										tags.add(currentTag);
										tagStr = tagStr.substring(tagStr
												.indexOf("!") + 1, tagStr.length());
									}
									if (tagStr != null) {
										tags.add(tagStr);
									}
									fileInfoBean.setFileTags(tags);
								}

								if (nodeCategory != null) {
									fileInfoBean.setCategory(nodeCategory
											.getNodeValue());
								}

							}
						}

					}
				}
			}
		}
		return fileInfoBean;
	}
	
	/**
	 * Retrieve general collection information from the provided archive
	 * 
	 * @param archivePath - The archive path pointing to the collection.
	 * @return A GeneralCollectionInfo object containing the collection data OR null if it could not be read.
	 */
	public static GeneralCollectionInfo getGeneralCollectionInformation(String archivePath) {
		String tmpCollectionInfoFilePath;
		// Returns null when the environment file cannot be extracted or parsed. Attributes that
		// are absent are simply left unset on the result.
		GeneralCollectionInfo genInfo = new GeneralCollectionInfo();
		JavaDebugInfo debugGenInfo = new JavaDebugInfo();
		// Write the collection archive information file to the temporary storage space
		tmpCollectionInfoFilePath = ArchiveIndexUtils.extractFileFromArchive(archivePath, AutoPDESupportConstants.AUTOPD_GENINFO_FILENAME);
		// If the collection information file is not found in the archive then return null
		if (tmpCollectionInfoFilePath == null) {
			logger.log(Level.FINE, "Cannot find file " + AutoPDESupportConstants.AUTOPD_GENINFO_FILENAME);
			return null;
		}
		// Open the collection information file
		Document collectionInfoDoc = XMLUtils.getDocumentFromFile(new File(tmpCollectionInfoFilePath));
		// If the collection information file cannot be opened return null
		if (collectionInfoDoc == null) {
			logger.log(Level.FINE, "Cannot parse the file " + AutoPDESupportConstants.AUTOPD_GENINFO_FILENAME);
			return null;
		}
		// Retrieve the root element of the document
		Element documentElement = collectionInfoDoc .getDocumentElement();
		NamedNodeMap rootNodeAttributes;
		if ((rootNodeAttributes = documentElement.getAttributes()) != null) {
			Node node;
			// autoPdEngineVersion
			node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.autoPDEngineVersion);
			if (node != null) {
				genInfo.setAutoPDEngineVersion(node.getNodeValue());
			}
			// sharedPluginVersion
			node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.sharedPluginVersion);
			if (node != null) {
				genInfo.setSharedPluginVersion(node.getNodeValue());
			}
			// collectionEnvironmentInfoVersion
			node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.collectionEnvironmentInfoVersion);
			if (node != null) {
				genInfo.setCollectionEnvironmentInfoVersion(node.getNodeValue());
			}
			// collectionTime
			node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.collectionTime);
			if (node != null) {
				genInfo.setCollectionTime(node.getNodeValue());
			}
			// collectionType (use collectionTypeDescription first)
			String type = null;
			// collectionTypeDescription takes precedence, and collectionType is read only when the
			// description attribute is absent.
			node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.collectionTypeDescription);
			if (node != null) {
				type = node.getNodeValue();
			}
			if (type != null) {
				genInfo.setCollectionType(type);
			} else if ((node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.collectionType)) != null) {
				genInfo.setCollectionType(node.getNodeValue());
			}
			// pluginTaxonomyId
			node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.pluginTaxonomyId);
			if (node != null) {
				genInfo.setPluginTaxonomyId(node.getNodeValue());
			}
			// osName
			node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.osName);
			if (node != null) {
				genInfo.setOsName(node.getNodeValue());
			}
			// hostname
			node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.hostname);
			if (node != null) {
				genInfo.setHostname(node.getNodeValue());
			}
			// toolName
			node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.toolName);
			if (node != null) {
				genInfo.setToolName(node.getNodeValue());
			}
			// toolVersion
			node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.toolVersion);
			if (node != null) {
				genInfo.setToolVersion(node.getNodeValue());
			}
			// userLocale
			node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.userLocale);
			if (node != null) {
				genInfo.setUserLocale(node.getNodeValue());
			}
			// userName
			node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.userName);
			if (node != null) {
				genInfo.setUserName(node.getNodeValue());
			}
			// userTimezone
			node = rootNodeAttributes.getNamedItem(AutoPDESupportConstants.userTimezone);
			if (node != null) {
				genInfo.setUserTimezone(node.getNodeValue());
			}
		}
		
		NodeList debugGenInfoItems = documentElement.getElementsByTagName(AutoPDESupportConstants.javaDebugInfo);
		// All javaDebugInfo elements at any depth fill one shared JavaDebugInfo. An attribute
		// found in a later element overwrites the earlier value, and attributes it lacks keep the
		// earlier value.
		Node debugGenInfoNodes[] = new Node[debugGenInfoItems.getLength()];
		for (int i = 0; i < debugGenInfoNodes.length; i++) {
			debugGenInfoNodes[i] = debugGenInfoItems.item(i);
		}
		for (int i = 0; i < debugGenInfoNodes.length; i++) {
			Node n = debugGenInfoNodes[i];
			NamedNodeMap attributes = n.getAttributes();
			if (attributes != null) {
				Node node;
				// javaClassPath
				node = attributes.getNamedItem(AutoPDESupportConstants.javaClassPath);
				if (node != null) {
					debugGenInfo.setJavaClassPath(node.getNodeValue());
				}
				// javaHome
				node = attributes.getNamedItem(AutoPDESupportConstants.javaHome);
				if (node != null) {
					debugGenInfo.setJavaHome(node.getNodeValue());
				}
				// javaIoTmpdir
				node = attributes.getNamedItem(AutoPDESupportConstants.javaIoTmpdir);
				if (node != null) {
					debugGenInfo.setJavaIoTmpdir(node.getNodeValue());
				}
				// javaRuntimeName
				node = attributes.getNamedItem(AutoPDESupportConstants.javaRuntimeName);
				if (node != null) {
					debugGenInfo.setJavaRuntimeName(node.getNodeValue());
				}
				// javaRuntimeVersion
				node = attributes.getNamedItem(AutoPDESupportConstants.javaRuntimeVersion);
				if (node != null) {
					debugGenInfo.setJavaRuntimeVersion(node.getNodeValue());
				}
				// javaVmName
				node = attributes.getNamedItem(AutoPDESupportConstants.javaVmName);
				if (node != null) {
					debugGenInfo.setJavaVmName(node.getNodeValue());
				}
				// javaVmVendor
				node = attributes.getNamedItem(AutoPDESupportConstants.javaVmVendor);
				if (node != null) {
					debugGenInfo.setJavaVmVendor(node.getNodeValue());
				}
				// javaVmVersion
				node = attributes.getNamedItem(AutoPDESupportConstants.javaVmVersion);
				if (node != null) {
					debugGenInfo.setJavaVmVersion(node
							.getNodeValue());
				}
				// setJavaDebugInfo is called only when at least one javaDebugInfo element exists.
				// Otherwise the result keeps whatever JavaDebugInfo GeneralCollectionInfo starts
				// with.
				genInfo.setJavaDebugInfo(debugGenInfo);
			}

		}
		// The temporary copy is deleted only on this path, after a successful parse.
		File tmpFile = new File(tmpCollectionInfoFilePath);
		tmpFile.delete();
		// Return the GeneralCollectionInfo object
		return genInfo;
	}

}
