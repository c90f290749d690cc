/*
 * Stores playlists as files in a repository folder. The folder comes from the configuration-scope
 * preferences node, or from MediaPlayerConstants.PLAYLIST_REPOSITORY_PATH when the preference is
 * unset. Each method builds its path the same way: repository, File.separator, the name, then
 * ".pls" unless the name already ends with it in any case. save and open pass the item list
 * through PlaylistToByteConverter in opposite directions, while rename and playlistExists work on
 * the file alone. downloadContent starts background jobs that fetch non-local items and refresh
 * their icons in a viewer.
 */
package com.ibm.esupport.media.playlist;

import com.ibm.esupport.internal.media.ui.MediaUILogger;
import com.ibm.esupport.internal.media.ui.nls.Messages;
import com.ibm.esupport.media.source.DownloadJobChangeAdapter;
import com.ibm.esupport.media.source.IMediaSourceElement;
import com.ibm.esupport.media.ui.MediaPlayerConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.viewers.StructuredViewer;

public class PlaylistUtils {

	/**
	 * Logger and class name go to logp, so each warning names this class and the calling method.
	 */
	private static Logger logger = MediaUILogger.logger;

	private static String className = PlaylistUtils.class.getName();


	public static void save(String playlistName, List playlistItems) {

		String methodName = "save";

		// A null or blank name saves nothing and logs nothing.
		if (playlistName != null && playlistName.trim().length() > 0) {
			IEclipsePreferences prefs = new ConfigurationScope().getNode("com.ibm.esupport.media.ui");
			String repositoryPath = prefs.get("playlistRepositoryPath", MediaPlayerConstants.PLAYLIST_REPOSITORY_PATH);
			String filePath = new StringBuilder(String.valueOf(repositoryPath)).append(
					File.separator).append(playlistName).toString();
			// The check ignores case, so "Mix.PLS" is kept as is while "Mix" becomes "Mix.pls".
			if (!filePath.toLowerCase().endsWith(".pls")) {
				filePath = new StringBuilder(filePath).append(".pls").toString();
			}
			try {
				// Encode playlist to bytes and write to file
				RandomAccessFile insFile = new RandomAccessFile(new File(
						filePath), "rws");
				try {
					insFile.write(PlaylistToByteConverter.playlistToByte(
							playlistItems));
					// Cuts the file at the end of what was just written, so a shorter playlist
					// leaves no bytes of an older, longer one behind.
					insFile.setLength(insFile.getFilePointer());
				} finally {
					// Closed in finally so the handle is released even when the write throws.
					insFile.close();
				}
			} catch (FileNotFoundException exc) {
				// Write failures are only logged as warnings, and the caller gets no sign that the
				// save did not happen.
				if (logger.isLoggable(Level.WARNING)) {
					String msg = Messages.bind(Messages.FILE_WRITE_FAIL, filePath );
					logger.logp(Level.WARNING, className,methodName, msg, exc);
				}
				
			} catch (IOException exc) {
				if (logger.isLoggable(Level.WARNING)) {
					String msg = Messages.bind(Messages.FILE_WRITE_FAIL, filePath );
					logger.logp(Level.WARNING, className,methodName, msg, exc);
				}				
			}
		}
	}

	/**
	 * Reads the whole .pls file and decodes it. A missing file is logged at FINE, and it or any
	 * read error returns a new empty list instead of throwing.
	 */
	public static List open(String playlistName) {

		String methodName = "open";

		IEclipsePreferences prefs = new ConfigurationScope().getNode("com.ibm.esupport.media.ui");
		String repositoryPath = prefs.get("playlistRepositoryPath", MediaPlayerConstants.PLAYLIST_REPOSITORY_PATH);
		String filePath = new StringBuilder(String.valueOf(repositoryPath)).append(File.separator).append(playlistName).toString();
	
		List playlistItems;
		if (!filePath.toLowerCase().endsWith(".pls")) {
			filePath = new StringBuilder(filePath).append(".pls").toString();
		}
		byte[] bytes = (byte[]) null;
		
		try {
			File isFile = new File(filePath);
			FileInputStream isInput = new FileInputStream(isFile);
			try {
				// The buffer is sized from available() and filled by one read call; decoding
				// happens only after the stream is closed.
				bytes = new byte[isInput.available()];
				isInput.read(bytes);
			} finally {
				isInput.close();
			}

		} catch (FileNotFoundException exc) {
			String msg = Messages.bind(Messages.FILE_READ_FAIL, filePath);
			logger.logp(Level.FINE, className, methodName, msg, exc);
			return new ArrayList();
		} catch (IOException exc) {
			String msg = Messages.bind(Messages.FILE_READ_FAIL, filePath);
			logger.logp(Level.WARNING, className, methodName, msg, exc);
			return new ArrayList();
		} catch (Exception exc) {

			// Any other exception also yields an empty list, with nothing logged.
			return new ArrayList();
		}
		// Decoding sits outside the try, so an exception from byteToPlaylist reaches the caller.
		playlistItems = PlaylistToByteConverter.byteToPlaylist(bytes);

		return playlistItems;
	}

	/**
	 * Gives both names the .pls suffix as needed and returns File.renameTo's result, or false if
	 * an exception is thrown.
	 */
	public static boolean rename(String oldPlaylistName, String newPlaylistName) {
		boolean returnValue = false;
		IEclipsePreferences prefs = new ConfigurationScope().getNode("com.ibm.esupport.media.ui");
		String repositoryPath = prefs.get("playlistRepositoryPath", MediaPlayerConstants.PLAYLIST_REPOSITORY_PATH);
		String oldPlaylistPath = new StringBuilder(String.valueOf(repositoryPath)).append(File.separator).append(oldPlaylistName).toString();

		if (!oldPlaylistPath.toLowerCase().endsWith(".pls")) {
			oldPlaylistPath = new StringBuilder(oldPlaylistPath).append(".pls").toString();
		}

		// Build the new playlist path
		String newPlaylistPath = new StringBuilder(String.valueOf(repositoryPath)).append(File.separator).append(newPlaylistName).toString();
		if (!newPlaylistPath.toLowerCase().endsWith(".pls")) {
			newPlaylistPath = new StringBuilder(newPlaylistPath).append(".pls").toString();
		}

		try {
			// Create object and rename
			File oldPlaylist = new File(oldPlaylistPath);
			File newPlaylist = new File(newPlaylistPath);
			returnValue = oldPlaylist.renameTo(newPlaylist);

		} catch (Exception e) {
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * An exception while checking counts as the playlist not existing.
	 */
	public static boolean playlistExists(String playlistName) {
		boolean returnValue = false;
		IEclipsePreferences prefs = new ConfigurationScope().getNode("com.ibm.esupport.media.ui");
		String repositoryPath = prefs.get("playlistRepositoryPath", MediaPlayerConstants.PLAYLIST_REPOSITORY_PATH);
		String playlistPath = new StringBuilder(String.valueOf(repositoryPath)).append(File.separator).append(playlistName).toString();

		if (!playlistPath.toLowerCase().endsWith(".pls")) {
			playlistPath = new StringBuilder(playlistPath).append(".pls").toString();
		}

		try {
			File oOut = new File(playlistPath);
			returnValue = oOut.exists();
		} catch (Exception e) {
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Queues items that are not yet local for download and returns at once for a null or empty
	 * list, or when nothing is left to fetch. Types "html" and "htm" are skipped by a
	 * case-sensitive match, so a type of "HTML" would still be queued.
	 */
	public static void downloadContent(List<PlaylistMediaSource> files, final StructuredViewer viewer) {
		ArrayList<PlaylistMediaSource> localFiles = new ArrayList<PlaylistMediaSource>();
		// Collect files that are not local yet
		if (files != null && files.size() > 0) {
			for (PlaylistMediaSource file : files) {
				if (file != null && file.isLocal() == false) {
					// HTML viewer can only access local files
					String extension = file.getFileType();
					if (extension.equals(IMediaSourceElement.HTML_TYPE) || extension.equals(IMediaSourceElement.HTML_TYPE2)) {
						continue;
					}

					// Update synchronizing icons
					file.setSynchronizing(true);
					// Each queued item is flagged as synchronizing before either job is scheduled,
					// so the icon job can show it while the download runs.
					localFiles.add(file);
				}

			}

			// If there are no web files, exit method
			if (localFiles.size() == 0) {
				return;
			}
		} else {
			return;
		}

		// Run background job on files
		DownloadJob downloadJob = new DownloadJob(localFiles);
		// Either outcome clears the synchronizing flag. On success the item is also marked local
		// and its path is replaced by the URL the job supplies.
		downloadJob.addDownloadChangeListener(new DownloadJobChangeAdapter(){

			@Override
			public void failed(IMediaSourceElement element) {
				element.setSynchronizing(false);
			}

			@Override
			public void success(IMediaSourceElement element, String newUrl) {
				element.setSynchronizing(false);
				element.setLocal(true);
				element.setPath(newUrl);
			}
		});
		downloadJob.schedule();

		// Update synchronizing icons
		PlaylistImageSyncJob dJob = new PlaylistImageSyncJob(viewer, localFiles);
		dJob.schedule();
	}
}
