package com.ibm.esupport.media.source;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for downloading content from a media source element.
 * 
 * @see IMediaSourceElement
 * 
 */
public interface IMediaSourceDownload {
	/**
	 * Download content from MediaSource Element.
	 * 
	 * @param downloadJobListener
	 *            DownloadJobChangeAdapter
	 * @param monitor
	 *            IProgressMonitor
	 */
	public void download(DownloadJobChangeAdapter downloadJobListener,
			IProgressMonitor monitor);

	/**
	 * Adds a child element to this media source.
	 * 
	 * @param child
	 *            IMediaSourceElement
	 */
	public void addElement(IMediaSourceElement child);
}
