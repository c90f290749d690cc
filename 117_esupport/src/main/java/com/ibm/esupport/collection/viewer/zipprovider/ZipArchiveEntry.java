/*
 * Represents a single file inside a zip archive as a leaf of the archive tree. open() streams the
 * entry straight from the archive into a QuickView dialog. extract and openWithExternalEditor
 * instead copy it to disk through extractFile, which writes outPutFolder/label after checking that
 * the canonical target stays inside outPutFolder. The archive file is reopened on every call and
 * closed again before the method returns.
 */
package com.ibm.esupport.collection.viewer.zipprovider;

import com.ibm.esupport.collection.viewer.CollectionViewerLogger;
import com.ibm.esupport.collection.viewer.CollectionViewerUIPlugin;
import com.ibm.esupport.collection.viewer.part.CollectionFileInput;
import com.ibm.esupport.collection.viewer.view.DataCollectionViewer;
import com.ibm.esupport.collection.viewer.view.QuickView;
import com.ibm.esupport.internal.collection.viewer.nls.UIStrings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;

/**
 * This class represents an entry(actual file) in a zip archive
 *
 */
public class ZipArchiveEntry extends ZipArchiveNode {

	/** The logger object */
	private static Logger logger = CollectionViewerLogger.logger;
	private static String className = ZipArchiveEntry.class.getName();



	/** Image to be displayed for the entry */
	private Image zipEntryimage = CollectionViewerUIPlugin.getDefault().getImage("GENERIC_FILE");
	
	
	

	
	/**
	 * Takes the archive file from the parent node and marks itself as a non-directory; every
	 * construction also registers the any tag in the shared tag cloud.
	 */
	public ZipArchiveEntry(ZipArchiveNode parent, String label) {
		super(parent.getFileRef(), label);
		this.parent = parent;
		image = zipEntryimage;
		ZipArchiveCache.addTagToCloud("any");
		directory = false;
	}
	
	
	/**
	 * Keeps the raw byte count and builds a display string in whole kilobytes using integer
	 * division, grouped with commas and followed by the KB label; for example, 1536 bytes gives 1
	 * and 1023 gives 0.
	 */
	public void setSize(long byteSize){
		this.byteSize = byteSize;
		long kb = byteSize/1024;
        
		DecimalFormat formatter = new DecimalFormat("###,###.###");
		String formattedKB = formatter.format(kb);
		
		
		this.size = formattedKB + " " +  UIStrings.KB;
		
	}

	@Override
	public void openWithExternalEditor() {
		String METHOD_NAME = "openWithExternalEditor";
		logger.entering(className, METHOD_NAME);
		IWorkbenchPage activePage = DataCollectionViewer.getWorkBenchSite().getPage();
		try {
	         // Extraction goes to the plugin state location under data/<archive file name>, and
	         // the written path is handed to the system external editor; any failure is only
	         // logged.
	         IPath unzipPath = extractFile(CollectionViewerUIPlugin.getDefault().getStateLocation().append("/data/").append(fileRef.getName()));
	         activePage.openEditor(new CollectionFileInput(unzipPath), "org.eclipse.ui.systemExternalEditor");
		} catch (Exception e) {
			logger.logp(Level.FINEST, className, METHOD_NAME, e.getLocalizedMessage(), e);
		}
		logger.exiting(className, METHOD_NAME);
	}

	@Override
	public void extract(IPath path) {
		String METHOD_NAME = "extract";
		logger.entering(className, METHOD_NAME);
		
		try {
			// Errors are logged at FINEST and not rethrown, so callers such as
			// ZipArchiveNode.extract cannot tell whether the file was written.
			extractFile(path);
		} catch (Exception e) {
			logger.logp(Level.FINEST, className, METHOD_NAME, e.getLocalizedMessage(), e);
		}
		
		logger.exiting(className, METHOD_NAME);
	}

	public IPath extractFile(IPath outPutFolder) throws ZipException, IOException {
        String METHOD_NAME = "extractFile";
        logger.entering(className, METHOD_NAME);
        
		// Only the label, not the full entry path, names the output file, so the entry lands
		// directly in outPutFolder.
		IPath unzipPath = outPutFolder.append("/" + label);

		String basePath = outPutFolder.toFile().getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// Unlike the isWithin helpers in the other classes, this test requires the target to be
		// strictly below the folder. The separator is appended so that a sibling folder sharing
		// the name prefix does not pass.
		if (!unzipPath.toFile().getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Entry is outside of the target folder: " + label);
		}

		// Nested try/finally blocks close the output stream, the input stream and the archive in
		// reverse order of opening, even when copying fails.
		ZipFile zipFile = new ZipFile(fileRef);
		try {
			InputStream in = zipFile.getInputStream(zipFile.getEntry(absolutePath));
			try {
				//create the directories
				outPutFolder.toFile().mkdirs();

				FileOutputStream os = new FileOutputStream(unzipPath.toFile());
				try {
					byte[] buffer = new byte[1024];
					int len;
					while ((len = in.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
				} finally {
					os.close();
				}
			} finally {
				in.close();
			}
		} finally {
			zipFile.close();
		}
		
		logger.exiting(className, METHOD_NAME);
		
		return unzipPath;
    }

	@Override
	public void open() {
		String METHOD_NAME = "open";
		logger.entering(className, METHOD_NAME);
		try {
			ZipFile zipFile = new ZipFile(fileRef);
			try {
				InputStream in = zipFile.getInputStream(zipFile.getEntry(absolutePath));
				try {
					// The entry stream is closed as soon as quickView.open() returns, so the
					// dialog must have read what it needs by then.
					QuickView quickView = new QuickView(Display.getCurrent().getActiveShell(),
							absolutePath, in);
					quickView.open();
				} finally {
					in.close();
				}
			} finally {
				zipFile.close();
			}
		} catch (ZipException e) {
			logger.logp(Level.FINEST, className, METHOD_NAME, e.getLocalizedMessage(), e);
		} catch (IOException e) {
			logger.logp(Level.FINEST, className, METHOD_NAME, e.getLocalizedMessage(), e);
		}

		logger.exiting(className, METHOD_NAME);
	}
}
