/*
 * A background job that builds a NetworkOriginInfo from an icon URL. The name comes from the
 * configuration that NetworkOriginMgr matches to the URL's host. The icon is downloaded into a
 * per-host folder under the plugin state location and grayed to make the offline icon. If no image
 * is obtained, the configured online and offline image paths are used instead.
 * getNetworkOriginInfo returns the result only after run has finished, and returns null when the
 * URL was malformed.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * Class that 
 * 1) Retrieves the network origin icon image from the URL.
 * 2) Uses the icon image to create a grayed image.
 * 3) Establishes the name of the network origin. 
 */
class NetworkOriginInfoJob extends Job {
	
	private static final Logger logger = Logger.getLogger(
			NetworkOriginInfoJob.class.getPackage().getName());
	
	private final String iconUrl;
	private NetworkOriginInfo netOriginInfo;
	
	NetworkOriginInfoJob(String iconUrl) {
		super("NetworkOriginIconJob");
		this.iconUrl = iconUrl;
	}
	
	/**
	 * Always reports OK, so a failure shows only as a null info, an Unknown name or null icons.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		
		URL url = getIconUrl();
		if (url != null) {
			NetworkOriginConfig netOriginConfig = getNetworkOriginConfig(url);
			String name = establishName(netOriginConfig);
			
			Image icon = null;
			Image offlineIcon = null;
			icon = establishIcon(url);
			// The downloaded image wins. Only if it fails are both icons taken from the
			// configuration, with no graying.
			if (icon != null) {
				offlineIcon = getOfflineIcon(icon);
			} else if (netOriginConfig != null) {
				icon = establishIcon(netOriginConfig);
				offlineIcon = getOfflineIcon(netOriginConfig);
			}
			
			netOriginInfo = new NetworkOriginInfo(name, icon, offlineIcon);
		}
		
		return Status.OK_STATUS;
	}
	
	NetworkOriginInfo getNetworkOriginInfo() {
		return this.netOriginInfo;
	}
	
	private URL getIconUrl() {
		URL url = null;
		try {
			url = new URL(this.iconUrl);
		} catch (MalformedURLException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, LogMessages.NetworkOriginInfoJob_1 + this.iconUrl, e);
			}
		}
		return url;
	}
	
	private String establishName(NetworkOriginConfig netOriginConfig) {
		// Unknown is used only when no configuration matched; a matched configuration without a
		// name attribute gives null.
		String name = NetworkOriginInfo.UNKNOWN;
		if (netOriginConfig != null) {
			name = netOriginConfig.getName();
		}
		return name;
	}
	
	private Image establishIcon(URL url) {
		Image icon = null;
		icon = establishIconFromUrl(url);
		return icon;
	}
	
	private Image establishIcon(NetworkOriginConfig netOriginConfig) {
		Image icon = null;
		
		if (icon == null) {
			if (netOriginConfig != null) {
				String imgPath = netOriginConfig.getImgPath();
				icon = ImageCache.getImage(PeoplePlugin.getDefault(), imgPath);
			}
		}
		return icon;
	}
	
	/*
	 * Use the image to create a grayed image
	 */
	private Image getOfflineIcon(Image icon) {
		Image disabledImg = null;
		if (icon != null) {
			// A new grayscale SWT image on the icon's device; like the downloaded icon, it needs
			// disposing by its owner.
			disabledImg = new Image(icon.getDevice(), icon, SWT.IMAGE_GRAY);
		}
		return disabledImg;
	}
	
	private Image getOfflineIcon(NetworkOriginConfig netOriginConfig) {
		Image offlineIcon = null;
		if (netOriginConfig != null) {
			String imgPath = netOriginConfig.getImgOfflinePath();
			offlineIcon = ImageCache.getImage(PeoplePlugin.getDefault(), imgPath);
		}
		return offlineIcon;
	}
	
	private Image establishIconFromUrl(URL url) {
		Image icon = null;
		try {
			File file = getIcon(url);
			// getIcon creates the target empty before downloading and returns it even when the
			// download fails. A zero length therefore means nothing usable arrived.
			if (file != null && file.exists() && file.length() > 0) {
				URL imgUrl = file.toURI().toURL();

				// The created image must be disposed, so be sure to do this when you are finished.
				icon = ImageDescriptor.createFromURL(imgUrl).createImage();
			}
		} catch (Throwable e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, LogMessages.NetworkOriginInfoJob_2, e);
			}
		}
		return icon;
	}
	
	private File getIcon(URL url) {
		File imgFile = getNetworkOriginImgFile(url);
		if (imgFile == null) {
			return null;
		}
		
		// Operating on a temporary file in order to avoid partially downloaded icon file
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.NetworkOriginInfoJob_3 + imgFile.getAbsolutePath() );
		}
		try {
			if (!imgFile.exists()) {
				imgFile.createNewFile();
			}
			
			File tmpFile = new File(imgFile.getAbsolutePath() + ".tmp");
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			bis = new BufferedInputStream(url.openStream());
			bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
			
			int bytesRead = 0;
			byte[] buffer = new byte[4096];
			while ((bytesRead = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, bytesRead);
			}
			// The streams are closed before the copy so the temporary file is complete. Errors in
			// the second close in finally are ignored, including for a stream that was never
			// opened.
			bis.close();
			bos.close();
			FileUtils.copy(tmpFile, imgFile);
			tmpFile.delete();
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, LogMessages.NetworkOriginInfoJob_5, e);
			}
		} finally {
			try {
				bis.close();
				bos.close();
			} catch(Exception e) {
			}
		}
		
		return imgFile;
	}
	
	private File getNetworkOriginImgFile(URL url) {
		String filePath = url.getPath();
		// The name is the URL path after its last '/', so /a/b.png gives b.png inside folder a of
		// the host folder.
		String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
		File dir = getNetworkOriginImgPath(url);
		if (dir == null) {
			return null;
		}
		File imgFile = new File(dir, fileName);
		if (!isWithin(dir, imgFile)) {
			return null;
		}
		return imgFile;
	}
	
	private File getNetworkOriginImgPath(URL url) {
		String filePath = url.getPath();
		String dirPath = filePath.substring(0, filePath.lastIndexOf('/'));
		File oriDir = getNetworkOriginDir(url);
		if (oriDir == null) {
			return null;
		}
		File imgDir = new File(oriDir, dirPath);
		if (!isWithin(oriDir, imgDir)) {
			return null;
		}
		if (!imgDir.exists()) {
			imgDir.mkdirs();
		}
		return imgDir;
	}
	
	/**
	 * Get the image directory associated with the host specified in the URL.
	 * If the host directory doesn't exist, it is created.
	 * @return A File handle to the directory.
	 */
	private File getNetworkOriginDir(URL url) {
		// For host h and path /a/b.png the file ends up at NetworkOrigin/h/a/b.png under the state
		// location.
		IPath path = PeoplePlugin.getDefault().getStateLocation();
		File parentDir = new File(path.toFile(), "NetworkOrigin");
		String host = url.getHost();
		File hostDir = new File(parentDir, host);
		if (!isWithin(parentDir, hostDir)) {
			return null;
		}
		if (!hostDir.exists()) {
			hostDir.mkdirs();
		}
		return hostDir;
	}
	
	/**
	 * Compares canonical paths, so '..' segments resolve first; the separator suffix stops a
	 * sibling such as base2 from counting as inside base. A path that cannot be resolved counts as
	 * outside.
	 */
	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private NetworkOriginConfig getNetworkOriginConfig(URL url) {
		String host = url.getHost();
		
		return NetworkOriginMgr.getInstance().getNetworkOriginConfig(host);
	}

}
