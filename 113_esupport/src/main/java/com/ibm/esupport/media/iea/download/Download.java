package com.ibm.esupport.media.iea.download;

import com.ibm.esupport.internal.media.iea.IEAContentLogger;
import com.ibm.esupport.internal.media.iea.nls.Messages;
import com.ibm.esupport.internal.media.iea.nls.UIStrings;
import com.ibm.esupport.media.dita.job.DitaJob;
import com.ibm.esupport.media.dita.job.DitaJobChangeAdapter;
import com.ibm.esupport.media.iea.core.IEANavRefElement;
import com.ibm.esupport.media.source.DownloadJobChangeAdapter;
import com.ibm.esupport.media.source.FileTypes;
import com.ibm.esupport.media.source.IMediaSourceDownload;
import com.ibm.esupport.media.source.IMediaSourceElement;
import com.ibm.esupport.media.ui.MediaPlayerConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Downloads media source elements into the local content directory, with logging.
 */
public class Download implements IMediaSourceDownload {

	private static Logger logger = IEAContentLogger.logger;
	private static String className = Download.class.getName();

	// characters that are not allowed in file names
	private String invalidCharsRegex = "(http)*[\\/:\\*\\?\"<>|&]+";
	private String invalidCharsReplaceWith = "-";

	private static final int MAX_BUFFER_SIZE = 1024;
	public static final String[] STATUSES = { UIStrings.DOWNLOADING, UIStrings.PAUSED, UIStrings.COMPLETE, UIStrings.CANCELED, UIStrings.ERROR };
	public static final int DOWNLOADING = 0;
	public static final int PAUSED = 1;
	public static final int COMPLETE = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;

	private ArrayList elementList = new ArrayList();
	private ArrayList<URL> urlList = new ArrayList<URL>();
	private int size;
	private int downloaded;
	private int status;
	private URL fileHandle;
	private String mediaBase;

	private DownloadJobChangeAdapter downloadJobChangeAdapter = new DownloadJobChangeAdapter();
	public static final String DOWNLOAD_JOB = "IEA Download";

	public String downloadText;
	private static IEclipsePreferences prefs = (new ConfigurationScope()).getNode("com.ibm.esupport.media.ui");

	private String localContentDirectory = null;
	private static File localContentRoot = null;

	/* (non-Javadoc)
	 * @see com.ibm.esupport.media.source.IMediaSourceDownload#addElement(com.ibm.esupport.media.source.IMediaSourceElement)
	 */
	public void addElement(IMediaSourceElement element) {
		if (element != null) {
			elementList.add(element);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.esupport.media.source.IMediaSourceDownload#download(com.ibm.esupport.media.source.DownloadJobChangeAdapter, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void download(DownloadJobChangeAdapter downloadJob, IProgressMonitor monitor) {
		String METHOD_NAME = "download";

		if (downloadJob != null) {
			downloadJobChangeAdapter = downloadJob;
		}

		// get the local content path information
		localContentDirectory = prefs.get("localContentPath", MediaPlayerConstants.LOCAL_CONTENT_PATH);

		// loop over all of the elements
		Iterator iter = elementList.iterator();
		while (iter.hasNext()) {
			URL url = null;

			// set url
			IMediaSourceElement element = (IMediaSourceElement)iter.next();
			try {
				url = new URL(element.getPath());
			} catch (Exception mve) {
				element.setSynchronizing(false);
				continue;
			}

			// set url list and reset stats since this is a brand new donwload
			urlList.clear();
			urlList.add(url);
			size = -1;
			downloaded = 0;
			status = DOWNLOADING;
			downloadText = "";

			// set mediabase used to create filenames
			String urlString = urlList.get(0).toString();
			mediaBase = urlString.substring(0, urlString.lastIndexOf(FileTypes.getFileName(urlList.get(0))));

			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, className, METHOD_NAME, "URL is : " + urlList);
				logger.logp(Level.FINE, className, METHOD_NAME, "Mediabase is : " + mediaBase);
			}

			try {
				// set filehandle where file gets donwloaded - it must be a file url
				fileHandle = new File(getSaveFileName(url)).toURL();

				doDownloadNow(element);

				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, className, METHOD_NAME, "Filehande is " + fileHandle.toString());
				}
			} catch (final MalformedURLException mue) {
				// log any exception
				if (logger.isLoggable(Level.WARNING)) {
					String msg = Messages.bind(Messages.INVALID_URL, getSaveFileName(url));
					logger.logp(Level.WARNING, className, METHOD_NAME, msg, mue);
				}
			}

			// indicate that this element is no longer being synchronized
			element.setSynchronizing(false);
		}
	}

	public String getUrl() {
		return urlList.get(0).toString();
	}

	public int getSize() {
		return size;
	}

	public float getProgress() {
		if (size < 1) {
			return 0;
		}
		return Math.abs(downloaded / size) > 100 ? 0 : ((float)downloaded / (float)size) * 100;
	}

	public String getProgressText() {
		String text = "";

		// only show % if we have some progress
		text += (getProgress() == 0 && size < 1) ? downloaded / 1000 + "KB" + " - " : (int)getProgress() + "%" + " - ";

		return text;
	}

	public int getStatus() {
		return status;
	}

	public URL getFileHandle() {
		return fileHandle;
	}

	private String getSaveFileName(URL url) {
		String returnString = null;

		// get the name
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(mediaBase.getBytes());
			byte[] hash = md.digest();

			StringBuffer hexString = new StringBuffer();
			for (int ii = 0; ii < hash.length; ++ii) {
				hexString.append(Integer.toHexString(0xFF & hash[ii]));
			}

			returnString = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// remove those illegal chars
		if (returnString == null) {
			returnString = mediaBase.replaceAll(invalidCharsRegex, invalidCharsReplaceWith);
		}

		// removed the ? and everything past it
		returnString = getLocalRoot() + '/' + returnString + '/' + url.toString().replace(mediaBase, "").replaceAll("\\?.*", "");

		return returnString;
	}

	public String getLocalRoot() {
		// lazy load the local content directory
		if (localContentRoot == null) {
			localContentRoot = new File(localContentDirectory);
			localContentRoot.mkdirs();
		}
		return localContentRoot.toString();
	}

	private boolean isInsideLocalRoot(File file) throws IOException {
		String root = new File(getLocalRoot()).getCanonicalPath();
		if (!root.endsWith(File.separator)) {
			root = root + File.separator;
		}
		return file.getCanonicalPath().startsWith(root);
	}

	private void parseIeaFileList(IMediaSourceElement parent) {
		for (int ii = 0; ii < parent.getChildren().length; ii++) {
			try {
				String childUrl = mediaBase + parent.getChildren()[ii].getPath();
				String path;
				if (childUrl.indexOf('?') >= 0) {
					path = childUrl + "&noframes=true&comesFrom=AList";
				} else {
					path = childUrl + "?noframes=true&comesFrom=AList";
				}
				final URL url = new URL(path);

				urlList.add(url);
			} catch (final MalformedURLException mue) {
				// ignore errors - download requires correct paths
			}
			parseIeaFileList(parent.getChildren()[ii]);
		}
	}

	/**
	 * Downloads every URL in the list for the element and returns the resulting status.
	 */
	private int doDownloadNow(IMediaSourceElement element) {

		/*
		 * We need to update the childnodes map before we do any download otherwise we'll be too
		 * late because we've already downloaded the files
		 */
		if (urlList.get(0) != null && !new File(getSaveFileName(urlList.get(0))).exists() && FileTypes.isDependent(FileTypes.getFileExtension(urlList.get(0)))) {
			urlList.remove(0);
			String fileName=mediaBase+"iea_file_list.xml";
			
			IEANavRefElement iEANavRefElement = new IEANavRefElement();
			iEANavRefElement.setPath(fileName);
			iEANavRefElement.setName(fileName);
			
			DitaJob job = new DitaJob(iEANavRefElement);
			
			job.addDitaChangeListener(new DitaJobChangeAdapter() {
				@Override
				public void updateElement(final IEANavRefElement ae) {									
						parseIeaFileList(ae);
				}
				
				@Override
				public void done(IJobChangeEvent event) {
					
				}
			});
			
			job.schedule();
			
			//This thread should be called to wait for the job to finish
			//before we continue the file download
			try {
				job.join();
			} catch (final InterruptedException e) {
				//Do nothing
			}
		}

		HttpURLConnection connection = null;
		RandomAccessFile file = null;
		InputStream stream = null;

		try {
			//return the file path to launch external viewer
			String fileToLaunch = "";
			Iterator iter = urlList.iterator();
			while (iter.hasNext()) {
				// connect
				final URL url = (URL)iter.next();
				if (!isInsideLocalRoot(new File(getSaveFileName(url)))) {
					if (status == DOWNLOADING && urlList.indexOf(url) + 1 == urlList.size()) {
						status = COMPLETE;
					}
					continue;
				}
				connection = (HttpURLConnection)url.openConnection();
				connection.setRequestProperty("User-Agent", "ISA/4.0");
				connection.connect();

				// get response and status code
				// The status code is the hundreds part of the response code. 1 = HTTP_CONTINUE, 4 = HTTP_BAD_REQUEST, 5 = HTTP_INTERNAL_ERROR.
				int responseCode = connection.getResponseCode();
				int responseCodeStatus = responseCode / 100;

				// get the file size
				int fileSize = connection.getContentLength();
				this.size = fileSize > 0 ? downloaded + fileSize : -1;

				// return the path to launch external viewer
				String saveFileName = getSaveFileName(url);
				if (saveFileName != null) {
					if (element.getFileType().equals("swf")) {
						if (saveFileName.endsWith("player.html") || saveFileName.endsWith("viewlet_swf.html")) {
							fileToLaunch = saveFileName;
						}
					} else if (element.getFileType().equals("pdf")) {
						fileToLaunch = saveFileName;
					}
				}

				// create the load file
				final File newFile = new File(getSaveFileName(url));
				if (newFile.exists()) {
					newFile.delete();
				}

				// create the parent folder
				if (newFile.getParentFile() != null) {
					newFile.getParentFile().mkdirs();
				}

				// rw opens the file for reading and writing
				file = new RandomAccessFile(newFile, "rw");

				// get stream handle and read the content
				stream = connection.getInputStream();

				// while we have data and have not set the status to failed by having an exception
				byte buffer[];
				while (status == DOWNLOADING) {

					// allocate a buffer. Length of zero at the end of the download
					buffer = new byte[MAX_BUFFER_SIZE];
					int size = stream.read(buffer);
					if (size == -1 || size == 0) {
						break;
					}

					// write buffer, increase downloaded
					file.write(buffer, 0, size);
					downloaded += size;
				}

				if (file != null) {
					file.close();
					file = null;
				}

				if (stream != null) {
					stream.close();
					stream = null;
				}

				// if the status is still downloading when we finish then we finished and do start the next download (if any).
				if (status == DOWNLOADING && urlList.indexOf(url) + 1 == urlList.size()) {
					status = COMPLETE;
				}
			}
			if (fileToLaunch != null && fileToLaunch.length() > 0) {
				downloadJobChangeAdapter.success(element, fileToLaunch);
			}
		} catch (Exception ee) {
			status = ERROR;
			ee.printStackTrace();
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Exception eee) {
					eee.printStackTrace();
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception eee) {
					eee.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		// return the status
		return status;
	}

}
